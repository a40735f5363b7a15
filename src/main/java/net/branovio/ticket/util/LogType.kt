/*
 * Defines log categories, each carrying its name as a type string.
 */
package net.branovio.ticket.util

/**
 * 日志类型
 */
enum class LogType(val type: String) {
    HTTP("HTTP"),
    SIP("SIP")
}
