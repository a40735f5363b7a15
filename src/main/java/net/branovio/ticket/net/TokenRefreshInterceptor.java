/*
 * OkHttp interceptor that reads every response body as a BaseResultVO envelope. When the server
 * answers code 301 and remember-me is on, it asks for a new token with the stored credentials. It
 * then updates and persists AuthSession, posts a LOGIN event and replays the original request once
 * with the new token in the access-token-id header. In every other case the original response is
 * returned, with its body still readable.
 */
package net.branovio.ticket.net;

import com.orhanobut.logger.Logger;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.TokenVO;
import net.branovio.ticket.net.api.AuthApi;
import net.branovio.ticket.util.EventType;
import net.branovio.ticket.util.MessageEvent;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class TokenRefreshInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        Response response = chain.proceed(request);

        ResponseBody responseBody = response.body();

        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            // Reading from a clone of the buffer leaves the buffered bytes in place, so the caller
            // still receives the full body.
            source.request(Long.MAX_VALUE); // Buffer the entire body
            Buffer buffer = source.buffer();
            Charset charset = UTF8;// Default to UTF-8
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                // Uses the charset from the Content-Type header and falls back to UTF-8 when none
                // is given.
                charset = contentType.charset(UTF8);
            }
            if (charset == null) {
                charset = UTF8;
            }
            String body = buffer.clone().readString(charset);
            Logger.d("body---------->" + body);
            BaseResultVO resultVO = null;
            try {
                // JSON lacking a code field parses with code 0, so only envelopes that explicitly
                // carry 301 can start a refresh.
                resultVO = JSONObject.parseObject(body, BaseResultVO.class);
            } catch (JSONException e) {
                Logger.d("not a JSON answer");
            }
            // An empty or non-JSON body (an error page, a file) is handed on unchanged.
            if (resultVO != null && resultVO.code == 301 && AuthSession.getInstance().isRememberMe()) {
                // Synchronous token request on the OkHttp calling thread. An IOException here
                // propagates out of intercept to the original call.
                TokenVO responseBean = AuthApi.requestTokenSync(AuthSession.getInstance().getLoginParams()).body();
                if (responseBean != null && responseBean.isValidated()) {
                    AuthSession.getInstance().accessToken = responseBean.access_token;
                    AuthSession.getInstance().expiresAt = new Date(System.currentTimeMillis() + responseBean.expires_in * 1000);
                    Logger.w(AuthSession.getInstance().expiresAt.toString());
                    AuthSession.getInstance().persist();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(EventType.LOGIN));
                    // The first response must be closed before proceeding again. The replayed
                    // response is returned unchecked, even if it again reports 301, so the retry
                    // happens only once.
                    response.close();
                    // header() replaces any access-token-id value already present on the request.
                    return chain.proceed(request.newBuilder().header("access-token-id", responseBean.access_token).build());
                } else {
                    // On failure the original 301 response is returned, and the subscribers then
                    // open the login screen.
                    Logger.e("自动登录失败");
                }
            }
        }
        return response;
    }
}
