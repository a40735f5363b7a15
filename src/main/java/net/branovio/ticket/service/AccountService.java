/*
 * Handles account operations against the ticket backend: login, fetching and updating the user
 * profile, changing the password, logging out and uploading an avatar image. Each asynchronous
 * call forwards its outcome to the caller's callback, and login and fetchUser first store their
 * results in the shared AuthSession singleton and persist it. Because the class extends
 * UploadClient, uploadImage reuses its OSS upload path, and the resulting URL is kept in an
 * instance field that updateUserInfo later sends. updateUserInfo and changePassword read the user
 * id from AuthSession, so a user must have been fetched before either is called.
 */
package net.branovio.ticket.service;

import com.orhanobut.logger.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.TokenVO;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ProgressListener;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.net.api.AuthApi;
import net.branovio.ticket.net.api.TicketApi;
import net.branovio.ticket.util.Crypto;
import net.branovio.ticket.util.EventType;
import net.branovio.ticket.util.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccountService extends UploadClient {
    public String imageUrl;

    /**
     * Requests a token with the company, work number and password credentials; the caller sees
     * success only when the returned token validates, and only after the session has been saved
     * and a LOGIN event posted.
     */
    public void login(String company, String work, String password, final ResultCallback<TokenVO> callback) {
        // 密码加密后作为client_secret
        Map<String, String> fields = new HashMap<>();
        // The client id joins company, work number and the literal "agent" with hyphens, e.g.
        // "acme-bob-agent".
        fields.put("client_id", company + "-" + work + "-agent");
        // The password is sent only as its MD5 hash.
        fields.put("client_secret", Crypto.md5(password));
        AuthApi.requestToken(fields, new ResultCallback<TokenVO>() {
            @Override
            public void onSuccess(TokenVO response, int code, String msg) {
                if (response.isValidated()) {
                    AuthSession.getInstance().accessToken = response.access_token;
                    // expires_in is in seconds, and multiplying by 1000L in long arithmetic gives
                    // milliseconds, so a value of 7200 puts expiresAt two hours from now.
                    AuthSession.getInstance().expiresAt = new Date(System.currentTimeMillis() + response.expires_in * 1000L);
                    Logger.w(AuthSession.getInstance().expiresAt.toString());
                    // Persisting before posting LOGIN and calling back means both the event
                    // listeners and the callback run after the token is saved.
                    AuthSession.getInstance().persist();
                    EventBus.getDefault().post(new MessageEvent(EventType.LOGIN));
                    callback.onSuccess(response, code, msg);
                } else {
                    // A response that fails validation is turned into an error rather than passed
                    // on as a success.
                    callback.onError(new BaseError("您输入的信息有误，请重新输入"));
                }
            }

            @Override
            public void onError(BaseError e) {
                callback.onError(e);
            }
        });
    }

    public void fetchUser(final ResultCallback<UserVO> callback) {
        TicketApi.getUserInfo(new ResultCallback<UserVO>() {
            @Override
            public void onSuccess(UserVO response, int code, String msg) {
                // The fetched user replaces the session's user and is persisted; the user id
                // lookups in updateUserInfo and changePassword depend on it.
                AuthSession.getInstance().user = response;
                AuthSession.getInstance().persist();
                callback.onSuccess(response, code, msg);
            }

            @Override
            public void onError(BaseError e) {
                callback.onError(e);
            }
        });
    }

    public void logout() {
        AuthSession.getInstance().setPushMe(false);
        AuthSession.getInstance().logout();
    }

    /**
     * Uploads the bytes as an image; on failure imageUrl keeps whatever value it held before.
     */
    public void uploadImage(@NotNull byte[] data, final ProgressListener progressListener, final ResultCallback<String> callback) {
        uploadBytes(Constants.Mime.IMAGE, data, progressListener, new ResultCallback<String>() {
            @Override
            public void onSuccess(String response, int code, String msg) {
                Logger.w(response);
                // Only the object key is passed to the callback; the full URL is kept in imageUrl
                // for updateUserInfo.
                imageUrl = "https://files.example/" + response;
                callback.onSuccess(response, code, msg);
            }

            @Override
            public void onError(BaseError e) {
                callback.onError(e);
            }
        });
    }

    public void updateUserInfo(@Nullable String name, @Nullable String nickname, @Nullable String phone, @Nullable String email, final ResultCallback<BaseResultVO> callback) {
        // updateUserInfo reads imageUrl from the last successful uploadImage on this instance; it
        // stays null if no upload has succeeded. It also requires AuthSession's user to be set,
        // e.g. by fetchUser.
        TicketApi.updateUserInfo(imageUrl, name, nickname, phone, email, AuthSession.getInstance().user.user_id, new ResultCallback<BaseResultVO>() {
            @Override
            public void onSuccess(BaseResultVO response, int code, String msg) {
                callback.onSuccess(response, code, msg);
            }

            @Override
            public void onError(BaseError e) {
                callback.onError(e);
            }
        });
    }

    public void changePassword(final String oldPassword, final String newPassword, final ResultCallback<BaseResultVO> callback) {
        // Both the old and the new password are sent as MD5 hashes, as login does with its secret,
        // while savePassword afterwards receives the plain new password.
        TicketApi.resetPassword(Crypto.md5(oldPassword), Crypto.md5(newPassword), AuthSession.getInstance().user.user_id, new ResultCallback<BaseResultVO>() {
            @Override
            public void onSuccess(BaseResultVO response, int code, String msg) {
                // After a successful change, the new password is saved through savePassword.
                AuthSession.getInstance().savePassword(newPassword);
                callback.onSuccess(response, code, msg);
            }

            @Override
            public void onError(BaseError e) {
                callback.onError(e);
            }
        });
    }
}
