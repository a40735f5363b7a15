/*
 * Builds the push service permission name by appending the application id to a fixed prefix.
 */
package net.branovio.ticket;

/**
 * 个推推送配置
 */
public final class PushConfig {

    /**
     * 个推Permissions
     */
    public final static class Permissions {

        public static final String getuiPermission = "getui.permission.GetuiService." + BuildConfig.APPLICATION_ID;
    }
}
