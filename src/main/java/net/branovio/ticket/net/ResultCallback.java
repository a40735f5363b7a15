/*
 * Outcome of a request: either the unwrapped payload with its code and message, or a BaseError.
 */
package net.branovio.ticket.net;

public interface ResultCallback<T> {

    void onSuccess(T result, int code, String msg);

    void onError(BaseError error);
}
