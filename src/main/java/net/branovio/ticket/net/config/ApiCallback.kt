/*
 * Outcome of an ApiClient request: the converted payload, possibly null, or an ApiError.
 */
package net.branovio.ticket.net.config

interface ApiCallback<T> {

  fun onSuccess(data: T?)

  fun onError(error: ApiError)
}
