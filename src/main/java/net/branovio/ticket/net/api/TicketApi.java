package net.branovio.ticket.net.api;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseResultSubscriber;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.net.ResultSubscriber;

import rx.l;

/**
 * User account endpoints. The base URL comes from the environment's user URL and is captured once
 * when the singleton is built.
 */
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

    /**
     * ResultSubscriber handles the ResultVO wrapper that carries a payload. The update calls below
     * use BaseResultSubscriber for results without one.
     */
    public static l getUserInfo(ResultCallback<UserVO> callback) {
        return getInstance().getApiService().getUserInfo()
                .d(rx.e.c.e())
                .a(rx.a.b.a_2.a())
                .b(new ResultSubscriber(callback));
    }

    public static l updateUserInfo(String avatar,
                                   String user_name,// 昵称
                                   String ag_nickname,// 昵称
                                   String user_sms_phone,// 电话
                                   String user_email,// 邮箱
                                   String user_id, ResultCallback<BaseResultVO> callback) {
        // All six arguments are plain strings passed by position, so their order must match
        // ApiService.updateUserInfo exactly; a swap still compiles.
        return getInstance().getApiService().updateUserInfo(avatar, user_name, ag_nickname, user_sms_phone, user_email, user_id)
                .d(rx.e.c.e())
                .a(rx.a.b.a_2.a())
                .b(new BaseResultSubscriber(callback));
    }

    public static l resetPassword(String oldPass, String newPass, String userId, ResultCallback<BaseResultVO> callback) {
        return getInstance().getApiService().resetPassword(oldPass, newPass, userId)
                .d(rx.e.c.e())
                .a(rx.a.b.a_2.a())
                .b(new BaseResultSubscriber(callback));
    }

}
