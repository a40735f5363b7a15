package net.branovio.ticket.util;

/**
 * Bus event kinds; only LOGIN and LOGOUT have a description of their own.
 */
public enum EventType {
    /**
     * 登录
     */
    LOGIN,
    RELOGIN,
    /**
     * 退出
     */
    LOGOUT,
    HANG_UP,
    CHANGE_USER_INFO,
    SWITCH_SIP_NUM

}
