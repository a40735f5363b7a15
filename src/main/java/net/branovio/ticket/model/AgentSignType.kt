/*
 * Two agent sign-in modes, each paired with a display label.
 */
package net.branovio.ticket.model

//坐席登录类型 手机模式和sip分机模式
enum class AgentSignType(val type: String) {
    PHONE("转手机模式"),
    SIP("SIP分机模式")
}
