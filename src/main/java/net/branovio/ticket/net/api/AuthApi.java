/*
 * Fetches a client-credentials token from the auth host, either asynchronously through RxJava with
 * a callback or synchronously as a Retrofit Response. One lazily built instance holds the Retrofit
 * service, and both static methods reach it through getInstance().
 */
package net.branovio.ticket.net.api;

import java.io.IOException;
import java.util.Map;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.TokenVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;

import rx.Subscriber;
import rx.Subscription;

public class AuthApi extends BaseApi {
    /**
     * Read once, when BaseApi's constructor builds Retrofit, so the auth URL of the environment at
     * the first getInstance() stays in use.
     */
    @Override
    public String getBaseUrl() {
        return AuthSession.getInstance().getEnv().getAuthUrl();
    }

    private static class SingletonHolder {
        private static final AuthApi INSTANCE = new AuthApi();
    }

    public static AuthApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AuthApi() {
    }

    /**
     * 请求token
     */
    public static Subscription requestToken(Map<String, String> params, final ResultCallback<TokenVO> callback) {
        // A missing map key passes null, and grant_type is always client_credentials. The request
        // runs on the io scheduler and the callback fires on the Android main thread, with code 0
        // and "success" on a token, or a BaseError carrying the exception message.
        return getInstance().getApiService().requestAccessToken(params.get("client_id"), params.get("client_secret"), "client_credentials")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TokenVO>() {
                    @Override
                    public void onCompleted() {
                        System.out.println("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.orhanobut.logger.Logger.w(e.toString());
                        callback.onError(new BaseError(e.getMessage()));
                    }

                    @Override
                    public void onNext(TokenVO vo) {
                        com.orhanobut.logger.Logger.w(vo.toString());
                        callback.onSuccess(vo, 0, "success");
                    }
                });
    }

    /**
     * 同步请求token
     */
    public static retrofit2.Response<TokenVO> requestTokenSync(Map<String, String> params) throws IOException {
        // Blocks the calling thread; execute() throws IOException on network failure and otherwise
        // returns the Response even for HTTP errors, so callers check isSuccessful().
        return getInstance().getApiService().requestAccessTokenCall(params.get("client_id"), params.get("client_secret"), "client_credentials").execute();
    }
}
