/*
 * Maps each call type to an integer code and a Chinese label; the codes run from 1 to 12 with no
 * gaps.
 */
package net.branovio.ticket.model

/**
 * 呼叫类型枚举

 */

enum class CallType(val type: Int, val desc: String) {
    CALL_OUT(1, "呼出"),
    CALL_IN(2, "呼入"),
    CALL_OUT_TRANSFER(3, "呼出转接"),
    CALL_IN_TRANSFER(4, "呼入转接"),
    CALL_OUT_INTERCEPT(5, "呼出拦截"),
    CALL_IN_INTERCEPT(6, "呼入拦截"),
    IS_CONSULTED(7, "被(咨询)"),
    THIRD(8, "被(三方)"),
    OBSERVER(9, "监听"),
    FORCE_IN(10, "强插"),
    TURN_IN(11, "转内线"),
    TURN_OUT(12, "转外线")
}
