package net.branovio.ticket.net.api;

import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.ResultVO;
import net.branovio.ticket.model.TokenVO;
import net.branovio.ticket.model.UserVO;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.e_2;

/**
 * Endpoint paths start with "/", so they resolve against the host root of the base URL, and any
 * path in the base URL is dropped.
 */
public interface ApiService {

    /**
     * Same endpoint as requestAccessToken. This variant returns a call for synchronous execution
     * by requestTokenSync.
     */
    @FormUrlEncoded
    @POST("/ekt/access_token")
    retrofit2.b<TokenVO> requestAccessTokenCall(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("grant_type") String grant_type
    );

    /**
     * Fields are sent form-encoded. This is the asynchronous variant used by requestToken.
     */
    @FormUrlEncoded
    @POST("/ekt/access_token")
    e_2<TokenVO> requestAccessToken(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("grant_type") String grant_type
    );

    @GET("/ticket/v1/user/info?method_type=1")
    e_2<ResultVO<UserVO>> getUserInfo();

    //修改用户信息
    @FormUrlEncoded
    @POST("/ticket/v1/user/update/info?method_type=1")
    e_2<BaseResultVO> updateUserInfo(@Field("avatar") String avatar,// 头像
                                     @Field("user_name") String user_name,// 昵称
                                     @Field("ag_nickname") String ag_nickname,// 昵称
                                     @Field("user_sms_phone") String user_sms_phone,// 电话
                                     @Field("user_email") String user_email,// 邮箱
                                     @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/ticket/v1/user/reset/password?method_type=1")
    e_2<BaseResultVO> resetPassword(
            @Field("old_password") String old_password,
            @Field("new_password") String new_password,
            @Field("user_id") String user_id);
}
