/*
 * Holds one log event's type, identifiers, time, account and device context.
 */
package net.branovio.ticket.model

/**
 * 日志事件类型数据

 */
data class LogInfo(
    val type: String,
    val vcc_id: String,
    val ag_num: String,
    val timestamp: String,
    val account: String,
    val app_info: String,
    val network_state: String
) {
    /**
     * These vars sit outside the constructor, so equals, hashCode, toString and copy ignore them.
     */
    var action: String = ""
    var msg: String = ""
    var acc_id: String = ""
    var options: String? = ""
}
