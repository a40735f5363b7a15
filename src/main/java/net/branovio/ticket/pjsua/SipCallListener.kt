/*
 * onSuccess follows a 200 OK registration response; onFailure follows any other status.
 */
package net.branovio.ticket.pjsua

/**
 * SIP 注册结果回调（主线程）
 */
interface SipCallListener {
    fun onSuccess()

    fun onFailure()
}
