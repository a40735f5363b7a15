/*
 * Client for the user endpoints on the user host of the current environment: fetching and updating
 * the profile and resetting the password. It adds a TokenRefreshInterceptor to the chain BaseApi
 * builds. Each static method subscribes on the io scheduler, delivers on the Android main thread
 * and hands the reply to a subscriber built around the caller's ResultCallback.
 */
package net.branovio.ticket.net.api;

import java.util.List;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseResultSubscriber;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.net.ResultSubscriber;
import net.branovio.ticket.net.TokenRefreshInterceptor;

import okhttp3.Interceptor;

import rx.Subscription;

public class TicketApi extends BaseApi {
    @Override
    public String getBaseUrl() {
        return AuthSession.getInstance().getEnv().getUserUrl();
    }

    private static class SingletonHolder {
        private static final TicketApi INSTANCE = new TicketApi();
    }

    public static TicketApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TicketApi() {
    }

    // This API answers code 301 for an expired token; the interceptor logs in again and retries.
    @Override
    protected List<Interceptor> createInterceptors() {
        // Called from BaseApi's constructor, so this interceptor sits after the header interceptor
        // and sees requests with the common headers already set.
        List<Interceptor> interceptors = super.createInterceptors();
        interceptors.add(new TokenRefreshInterceptor());
        return interceptors;
    }

    /**
     * The returned Subscription lets the caller unsubscribe, which stops delivery to the callback.
     */
    public static Subscription getUserInfo(ResultCallback<UserVO> callback) {
        return getInstance().getApiService().getUserInfo()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(callback));
    }

    public static Subscription updateUserInfo(String avatar,
                                   String user_name,// 昵称
                                   String ag_nickname,// 昵称
                                   String user_sms_phone,// 电话
                                   String user_email,// 邮箱
                                   String user_id, ResultCallback<BaseResultVO> callback) {
        // Arguments are positional and must keep ApiService's order; user_name and ag_nickname are
        // both strings, so the compiler would not catch a swap.
        return getInstance().getApiService().updateUserInfo(avatar, user_name, ag_nickname, user_sms_phone, user_email, user_id)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseResultSubscriber(callback));
    }

    public static Subscription resetPassword(String oldPass, String newPass, String userId, ResultCallback<BaseResultVO> callback) {
        return getInstance().getApiService().resetPassword(oldPass, newPass, userId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseResultSubscriber(callback));
    }

}
