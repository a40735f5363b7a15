/*
 * Pushes a fixed set of client-identification cookies, plus the current access token, into the
 * given cookie store for one URL. The client values are captured once, when the single shared
 * instance is built, so setCookies repeats the same client fields on every call and only the token
 * can change between calls.
 */
package net.branovio.ticket.util;

import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;

import net.branovio.ticket.base.AuthSession;

public class CookieHelper {

    String appVersion = "1.1";
    String clientType = "android";
    String version = "v1";
    /**
     * Device model, SDK level and release joined with commas; for example, model M on SDK 28,
     * release 9, gives "M,28,9". This is evaluated once, at construction.
     */
    String systemVersion = Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
    String model = Build.MODEL;
    String build = "1801291833";

    /**
     * Holder idiom: class initialization creates the instance on the first call.
     */
    public static CookieHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setCookies(String url, CookieManager cookieManager) {
        // The token is read at call time, and a null token yields the literal cookie
        // "access_token=null".
        String cookie = "access_token=" + AuthSession.getInstance().accessToken;
        cookieManager.setCookie(url, cookie);

        cookie = "app_version=" + appVersion;
        cookieManager.setCookie(url, cookie);

        cookie = "client_type=" + clientType;
        cookieManager.setCookie(url, cookie);

        cookie = "version=" + version;
        cookieManager.setCookie(url, cookie);

        cookie = "system_version=" + systemVersion;
        cookieManager.setCookie(url, cookie);

        cookie = "guid=" + model;
        cookieManager.setCookie(url, cookie);

        cookie = "build=" + build;
        cookieManager.setCookie(url, cookie);
    }

    @Override
    public String toString() {
        return "TrackUtil{" +
                "appVersion='" + appVersion + '\'' +
                ", clientType='" + clientType + '\'' +
                ", version='" + version + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", guid='" + model + '\'' +
                ", build='" + build + '\'' +
                '}';
    }

    private static class SingletonHolder {
        private static final CookieHelper INSTANCE = new CookieHelper();
    }
}
