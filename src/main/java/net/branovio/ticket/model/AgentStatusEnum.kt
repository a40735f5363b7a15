/*
 * Pairs agent status code strings with display labels; the codes skip 3.
 */
package net.branovio.ticket.model

//坐席状态
enum class AgentStatusEnum(val state: String, val status: String) {
    LOGOUT("0", "已签出"),
    READY("1", "就绪"),
    BUZY("2", "示忙"),
    ALREADY_USED("4", "占用"),
    PROCESSING("5", "事后处理"),
    NEED_INIT("10", "已签出")
}
