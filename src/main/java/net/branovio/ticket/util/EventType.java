package net.branovio.ticket.util;

/**
 * Session event kinds; RELOGIN has no description of its own.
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
    LOGOUT

}
