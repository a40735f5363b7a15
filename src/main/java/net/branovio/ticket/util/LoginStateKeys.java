/*
 * Holds two action-name constants for login-state changes; each value is its field name without
 * the ACTION_ prefix.
 */
package net.branovio.ticket.util;

public class LoginStateKeys {
    /**
     * 登录状态修改
     */
    public static final String ACTION_LOGIN_STATE_CHANGED = "LOGIN_STATE_CHANGED";

    /**
     * 账号状态修改
     */
    public static final String ACTION_LOGIN_STATE_CHANGED_100 = "LOGIN_STATE_CHANGED_100";
}
