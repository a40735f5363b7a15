/*
 * Declares the Retrofit endpoints the app calls: a form POST for an access token, user profile
 * calls, and agent telephony calls such as sign in and out, ready, busy, outgoing calls, hold,
 * retrieve and call record lists. BaseApi turns this interface into an implementation with
 * Retrofit.create, so the base URL of the subclass in use decides which host every path reaches.
 * Many agent operations appear twice on one path, one method reading the reply as BaseResult and
 * its V0 twin as ResultVO. Each Observable method sends its request when subscribed, and again for
 * each further subscription.
 */
package net.branovio.ticket.net.api;

import net.branovio.ticket.model.AgentStatus;
import net.branovio.ticket.model.AgentStatusV0;
import net.branovio.ticket.model.BaseListResult;
import net.branovio.ticket.model.BaseListV0;
import net.branovio.ticket.model.BaseResult;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.BusyTypeV0;
import net.branovio.ticket.model.CallRecordListInfo;
import net.branovio.ticket.model.CommonResultV0;
import net.branovio.ticket.model.OutGoingNumV0;
import net.branovio.ticket.model.ResultVO;
import net.branovio.ticket.model.SipConfigInfo;
import net.branovio.ticket.model.TokenVO;
import net.branovio.ticket.model.UserVO;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {

    /**
     * Returns a Retrofit Call instead of an Observable so AuthApi.requestTokenSync can fetch the
     * token synchronously with execute(). The path starts with a slash, so Retrofit resolves it
     * against the host root of the base URL and drops any path the base URL carries.
     */
    @FormUrlEncoded
    @POST("/ekt/access_token")
    retrofit2.Call<TokenVO> requestAccessTokenCall(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("grant_type") String grant_type
    );

    /**
     * Same form POST as the Call variant, wrapped in an Observable for AuthApi.requestToken.
     */
    @FormUrlEncoded
    @POST("/ekt/access_token")
    Observable<TokenVO> requestAccessToken(
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret,
            @Field("grant_type") String grant_type
    );

    @GET("/ticket/v1/user/info?method_type=1")
    Observable<ResultVO<UserVO>> getUserInfo();

    //修改用户信息
    @FormUrlEncoded
    @POST("/ticket/v1/user/update/info?method_type=1")
    Observable<BaseResultVO> updateUserInfo(@Field("avatar") String avatar,// 头像
                                     @Field("user_name") String user_name,// 昵称
                                     @Field("ag_nickname") String ag_nickname,// 昵称
                                     @Field("user_sms_phone") String user_sms_phone,// 电话
                                     @Field("user_email") String user_email,// 邮箱
                                     @Field("user_id") String user_id);

    @FormUrlEncoded
    @POST("/ticket/v1/user/reset/password?method_type=1")
    Observable<BaseResultVO> resetPassword(
            @Field("old_password") String old_password,
            @Field("new_password") String new_password,
            @Field("user_id") String user_id);

    //坐席接口：ApiClient 读 BaseResult，AgentService 读 ResultVO，同一路径同一应答
    @GET("/ticket/v1/agent/status?method_type=1")
    Observable<BaseResult<AgentStatus>> getAgentStatus(@Query("work_num") String work_num);

    /**
     * Same request as getAgentStatus; only the Gson target type differs, so both must keep the
     * same path and query name.
     */
    @GET("/ticket/v1/agent/status?method_type=1")
    Observable<ResultVO<AgentStatusV0>> getAgentStatusV0(@Query("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/sign/in?method_type=1")
    Observable<BaseResult<AgentStatus>> signIn(@Field("work_num") String work_num, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/sign/in?method_type=1")
    Observable<ResultVO<AgentStatusV0>> signInV0(@Field("work_num") String work_num, @Field("phone") String phone);

    /**
     * ag_type is an int, which Retrofit writes into the form body as its decimal string, so 2
     * becomes ag_type=2. Unlike signInV0, the V0 twin of this call reads a
     * ResultVO<CommonResultV0>, not an agent status.
     */
    @FormUrlEncoded
    @POST("/ticket/v1/agent/sign/in/type?method_type=1")
    Observable<BaseResult<AgentStatus>> signInWithType(@Field("work_num") String work_num, @Field("ag_type") int ag_type, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/sign/in/type?method_type=1")
    Observable<ResultVO<CommonResultV0>> signInWithTypeV0(@Field("work_num") String work_num, @Field("ag_type") int ag_type, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/sign/out?method_type=1")
    Observable<BaseResult<AgentStatus>> signOut(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/sign/out?method_type=1")
    Observable<ResultVO<CommonResultV0>> signOutV0(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/ready?method_type=1")
    Observable<BaseResult<AgentStatus>> setAgentReady(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/ready?method_type=1")
    Observable<ResultVO<CommonResultV0>> setAgentReadyV0(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/busy?method_type=1")
    Observable<BaseResult<AgentStatus>> setAgentBusy(@Field("work_num") String work_num, @Field("busy_type") String busy_type, @Field("busy_name") String busy_name);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/busy?method_type=1")
    Observable<ResultVO<CommonResultV0>> setAgentBusyV0(@Field("work_num") String work_num, @Field("busy_type") String busy_type, @Field("busy_name") String busy_name);

    /**
     * The reply nests a BaseListResult inside BaseResult, while the V0 twin nests BaseListV0
     * inside ResultVO.
     */
    @GET("/ticket/v1/agent/busy/types?method_type=1")
    Observable<BaseResult<BaseListResult<BusyTypeV0>>> getBusyTypes(@Query("company") String company);

    @GET("/ticket/v1/agent/busy/types?method_type=1")
    Observable<ResultVO<BaseListV0<BusyTypeV0>>> getBusyTypesV0(@Query("company") String company);

    /**
     * Unlike getOutgoingNumbersV0, this variant sends no company query, so only method_type=1
     * reaches the server.
     */
    @GET("/ticket/v1/agent/outgoing/numbers?method_type=1")
    Observable<BaseResult<BaseListResult<OutGoingNumV0>>> getOutgoingNumbers();

    @GET("/ticket/v1/agent/outgoing/numbers?method_type=1")
    Observable<ResultVO<BaseListV0<OutGoingNumV0>>> getOutgoingNumbersV0(@Query("company") String company);

    /**
     * Has no V0 twin and reads its payload as a plain String rather than an agent status.
     */
    @FormUrlEncoded
    @POST("/ticket/v1/agent/call/out?method_type=1")
    Observable<BaseResult<String>> callOut(@Field("work_num") String work_num, @Field("phone") String phone, @Field("caller_num") String caller_num, @Field("sip_num") String sip_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/call/cancel?method_type=1")
    Observable<BaseResult<AgentStatus>> cancelCall(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/call/cancel?method_type=1")
    Observable<ResultVO<CommonResultV0>> cancelCallV0(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/call/hold?method_type=1")
    Observable<BaseResult<AgentStatus>> holdCall(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/call/retrieve?method_type=1")
    Observable<BaseResult<AgentStatus>> retrieveCall(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/sign/type?method_type=1")
    Observable<BaseResult<AgentStatus>> switchSignType(@Field("work_num") String work_num);

    @FormUrlEncoded
    @POST("/ticket/v1/agent/work/status?method_type=1")
    Observable<BaseResult<AgentStatus>> updateWorkStatus(@Field("work_num") String work_num);

    /**
     * The only agent POST here without work_num; it sends sip_num alone and reads back a
     * SipConfigInfo.
     */
    @FormUrlEncoded
    @POST("/ticket/v1/agent/sip/num?method_type=1")
    Observable<BaseResult<SipConfigInfo>> setSipNum(@Field("sip_num") String sip_num);

    /**
     * page and page_size are appended after the fixed query, so page 2 with size 20 gives
     * ?method_type=1&page=2&page_size=20.
     */
    @GET("/ticket/v1/agent/call/records?method_type=1")
    Observable<BaseResult<CallRecordListInfo>> getCallRecords(@Query("page") int page, @Query("page_size") int page_size);

    /**
     * Same paging parameters and reply type as getCallRecords, on the missed-call path.
     */
    @GET("/ticket/v1/agent/call/missed?method_type=1")
    Observable<BaseResult<CallRecordListInfo>> getMissedCalls(@Query("page") int page, @Query("page_size") int page_size);
}
