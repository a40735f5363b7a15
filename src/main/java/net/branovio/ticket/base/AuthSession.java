/*
 * Keeps the login session (access token, absolute expiry time, user profile) and the saved login
 * credentials for the app. Strings go to PrefsStore and objects go to ObjectPrefs, and restore
 * reads both back when the singleton is first built. The handler runs a ten-minute loop: each
 * message 0 calls refreshToken and then schedules the next one. refreshToken uses getLoginParams
 * to fetch a new token on a worker thread and writes the result back through persist. setPushMe
 * and logout bind or unbind a push alias made from the saved company and work values.
 */
package net.branovio.ticket.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.branovio.ticket.config.Constants;
import net.branovio.ticket.model.TokenVO;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.api.AuthApi;
import net.branovio.ticket.util.Crypto;
import net.branovio.ticket.util.EventType;
import net.branovio.ticket.util.MessageEvent;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.util.PrefsStore;

public class AuthSession {

    public String accessToken;
    public Date expiresAt;
    public UserVO user;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Refreshing and then rescheduling keeps the chain alive, so each tick queues
                    // the next tick ten minutes later.
                    refreshToken();
                    scheduleTokenRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    private PrefsStore prefs;
    public Boolean rememberMe;
    private Boolean pushMe;

    public void setPushMe(Boolean pushMe) {
        // updateAlias may set pushMe back to false when binding fails. After this call the field
        // can therefore differ from the argument, and nothing here persists it.
        this.pushMe = pushMe;
        updateAlias(pushMe);
    }

    public Boolean getPushMe() {
        return pushMe;
    }

    public static AuthSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AuthSession() {
        // These defaults survive only when restore finds no stored Boolean for the key.
        rememberMe = false;
        pushMe = true;
        prefs = new PrefsStore(APP.getInstance().getApplicationContext());
        restore();
        // Starts the refresh chain once per process, because the constructor runs only once
        // through SingletonHolder.
        scheduleTokenRefresh();
    }

    public boolean isRememberMe() {
        return rememberMe != null && rememberMe;
    }

    public void savePassword(String password) {
        prefs.put("password", password);
    }

    public void saveLogin(String company, String work, String password) {
        // The remember-me flag is persisted before the credentials are written. getLoginParams and
        // updateAlias read those credentials back.
        rememberMe = true;
        persist();
        prefs.put("company", company);
        prefs.put("work", work);
        prefs.put("password", password);
    }

    public void saveLastLogin(String company, String work, String password) {
        // The last_* keys are separate from the remembered credentials, so saving here leaves
        // getLoginParams unaffected.
        prefs.put("last_company", company);
        prefs.put("last_work", work);
        prefs.put("last_password", password);
    }

    public Map<String, String> getLastLoginParams() {
        String company = prefs.get("last_company");
        String work = prefs.get("last_work");
        String password = prefs.get("last_password");
        Map<String, String> params = new HashMap<>();
        params.put("company", company);
        params.put("work", work);
        params.put("password", password);
        return params;
    }

    public Map<String, String> getLoginParams() {
        String company = prefs.get("company");
        String work = prefs.get("work");
        String password = prefs.get("password");
        Map<String, String> params = new HashMap<>();
        // With company "c1" and work "w9", client_id becomes "c1-w9-agent". The secret is
        // Crypto.md5 of the stored password, and refreshToken and TokenRefreshInterceptor both use
        // this map.
        params.put("client_id", company + "-" + work + "-agent");
        params.put("client_secret", Crypto.md5(password));
        return params;
    }

    public void persist() {
        // The token goes to PrefsStore and the other fields go to ObjectPrefs. The "expires_in"
        // key holds an absolute Date, not a lifetime in seconds.
        prefs.put("access_token", accessToken);
        ObjectPrefs.put("rememberMe", rememberMe);
        ObjectPrefs.put("pushMe", pushMe);
        ObjectPrefs.put("expires_in", expiresAt);
        ObjectPrefs.put("user", user);
    }

    public void logout() {
        // Unbinding comes first, while company and work are still stored. Remember-me stays on but
        // the token is cleared, so isTokenValid is false and refreshToken does nothing until a new
        // token is stored.
        updateAlias(false);
        prefs.put("access_token", null);
        rememberMe = true;
        accessToken = null;
        expiresAt = null;
        user = null;
        persist();
    }

    protected void restore() {
        accessToken = prefs.get("access_token");
        Object rememberMeValue = ObjectPrefs.getObject("rememberMe", null);
        // A value replaces its field only when the stored object has the expected type; otherwise
        // the constructor default stays.
        if (rememberMeValue != null && rememberMeValue instanceof Boolean) {
            rememberMe = (Boolean) rememberMeValue;
        }
        Object pushMeValue = ObjectPrefs.getObject("pushMe", null);
        if (pushMeValue != null && pushMeValue instanceof Boolean) {
            pushMe = (Boolean) pushMeValue;
        }
        Object expiresValue = ObjectPrefs.getObject("expires_in", null);
        if (expiresValue != null && expiresValue instanceof Date) {
            expiresAt = (Date) expiresValue;
        }
        Object userValue = ObjectPrefs.getObject("user", null);
        if (userValue != null && userValue instanceof UserVO) {
            user = (UserVO) userValue;
        }
    }

    private static class SingletonHolder {
        /**
         * Class initialisation of the holder creates the single instance on the first getInstance
         * call.
         */
        private static final AuthSession INSTANCE = new AuthSession();
    }

    public Constants.Env getEnv() {
        // LOCAL wins whenever the ticket.backend system property is set; otherwise a beta build
        // gets TEST and any other build gets PROD.
        return Constants.Env.LOCAL.getAuthUrl() != null ? Constants.Env.LOCAL : APP.isBetaBuild() ? Constants.Env.TEST : Constants.Env.PROD;
    }

    public boolean isTokenValid() {
        // A null or empty token returns false before expiresAt is read.
        return accessToken != null && accessToken.length() > 0 && new Date(System.currentTimeMillis()).before(expiresAt);
    }

    private void updateAlias(boolean newOn) {
        // For company "c1" and work "w9" the alias is "ticket_c1_w9".
        String alias = "ticket_" + prefs.get("company") + "_" + prefs.get("work");
        if (!newOn) {
            // When turning push off, the alias is unbound only if one was recorded. On success the
            // record is cleared and pushMe becomes false.
            if (!TextUtils.isEmpty(prefs.get("last_alias"))) {
                if (PushManager.getInstance().unBindAlias(APP.getInstance().getApplicationContext(), prefs.get("last_alias"), true)) {
                    pushMe = false;
                    prefs.put("last_alias", null);
                }
            }
        } else if (!alias.equals(prefs.get("last_alias"))) {
            // Binding happens only when the alias differs from the recorded one, so a repeat call
            // for the same login does nothing.
            boolean result = PushManager.getInstance().bindAlias(APP.getInstance().getApplicationContext(), alias);
            com.orhanobut.logger.Logger.e("bindAlias alias %s result %s", alias, result);
            if (result) {
                prefs.put("last_alias", alias);
            } else {
                pushMe = false;
            }
        }
    }

    public void scheduleTokenRefresh() {
        // The delay is 10 * 60 * 1000 = 600000 ms. The message is still handled on the handler's
        // own Looper, not on this short-lived thread.
        new Thread(() -> handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000)).start();
    }

    public void refreshToken() {
        // The token is renewed only while it is still valid and remember-me is on; an expired
        // token is not renewed here.
        if (isTokenValid() && isRememberMe()) {
            new Thread(() -> {
                try {
                    // Blocking request on the worker thread. An IOException is only printed, and
                    // the session stays unchanged.
                    TokenVO responseBean = AuthApi.requestTokenSync(getLoginParams()).body();
                    if (responseBean != null && responseBean.isValidated()) {
                        AuthSession.getInstance().accessToken = responseBean.access_token;
                        // expires_in is in seconds, so 7200 gives now plus 7,200,000 ms.
                        AuthSession.getInstance().expiresAt = new Date(System.currentTimeMillis() + responseBean.expires_in * 1000);
                        com.orhanobut.logger.Logger.w(AuthSession.getInstance().expiresAt.toString());
                        AuthSession.getInstance().persist();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.RELOGIN));
                    } else {
                        com.orhanobut.logger.Logger.e("自动登录失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }
}
