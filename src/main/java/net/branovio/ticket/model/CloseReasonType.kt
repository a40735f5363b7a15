/*
 * Maps each reason a call ended to an integer code and a Chinese label, in two separate numbered
 * ranges.
 */
package net.branovio.ticket.model

/**
 * 结束呼叫的类型枚举

 */

enum class CloseReasonType(val type: Int, val desc: String) {
    IVR(1, "IVR挂机"),
    FEEDBACK(2, "留言"),
    UNCONNECT(3, "未接通"),
    UNCONNECT_FEEDBACK(4, "未接通留言"),
    QUEUE_OVERFLOW(5, "排队溢出"),

    /**
     * The second range starts at 101, so the codes 6 to 100 belong to no reason.
     */
    IVR_OVERFLOW(101, "IVR超限"),
    NOT_ACTIVED(102, "企业未启用"),
    EXPIRED(103, "企业已过期"),
    NO_BALANCE(104, "余额不足"),
    ERROR_TIME(105, "不在接通时间内"),
    NO_SET_SCHEDULE(106, "未设置日程"),
    UNKONW_ENTERPRISE(107, "企业不存在"),
    BALCK_LIST(108, "黑名单"),
    NOT_WHITE_LIST(109, "非白名单号码")
}
