/*
 * Exposes agent, call and account requests behind one ApiCallback type. Agent and call endpoints
 * return RxJava observables of BaseResult. request subscribes to these on the io scheduler,
 * delivers them on the main thread and splits them on the code. Account calls go through
 * AccountService, and forward adapts its ResultCallback to ApiCallback. Many methods pass the
 * server payload through unchanged, while login, fetchUser, the busy-type list and the
 * outgoing-number list map it to app models first.
 */
package net.branovio.ticket.net.config

import java.io.File
import net.branovio.ticket.base.APP
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.model.AgentStatus
import net.branovio.ticket.model.BaseResult
import net.branovio.ticket.model.BaseResultVO
import net.branovio.ticket.model.BusyTypeV0
import net.branovio.ticket.model.CallRecordListInfo
import net.branovio.ticket.model.SipConfigInfo
import net.branovio.ticket.model.Token
import net.branovio.ticket.model.TokenVO
import net.branovio.ticket.model.User
import net.branovio.ticket.model.UserVO
import net.branovio.ticket.net.BaseError
import net.branovio.ticket.net.ProgressListener
import net.branovio.ticket.net.ResultCallback
import net.branovio.ticket.net.api.ApiService
import net.branovio.ticket.net.api.TicketApi
import net.branovio.ticket.service.AccountService
import net.branovio.ticket.util.EventType
import net.branovio.ticket.util.MessageEvent
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 接口请求：账号与上传交给 AccountService，坐席接口走 TicketApi 的 ApiService（应答 BaseResult，code 0 为成功）
 */
object ApiClient {

    /**
     * Created on first use, then shared by every account call.
     */
    private val account by lazy { AccountService() }

    /**
     * Read from TicketApi on each access rather than cached here.
     */
    private val api: ApiService
        get() = TicketApi.getInstance().apiService

    /**
     * Identity conversion: the payload reaches the callback as the server sent it, null included.
     */
    private fun <T> request(observable: Observable<BaseResult<T>>, callback: ApiCallback<in T>) = request(observable, callback) { it }

    /**
     * Both success and failure arrive on the main thread, and convert also runs there. A non-zero
     * code becomes an ApiError carrying the server's message and code. Errors raised by the
     * observable itself go through the throwable branch and ApiError.from.
     */
    private fun <T, R> request(observable: Observable<BaseResult<T>>, callback: ApiCallback<in R>, convert: (T?) -> R?) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.code == 0) callback.onSuccess(convert(result.data)) else callback.onError(ApiError(result.message, result.code))
                }, { e -> callback.onError(ApiError.from(e)) })
    }

    /**
     * The result is converted before onSuccess, and the code and msg given on success are dropped.
     * The BaseError's message and code are copied into an ApiError.
     */
    private fun <T, R> forward(callback: ApiCallback<in R>, convert: (T) -> R?) = object : ResultCallback<T> {
        override fun onSuccess(result: T, code: Int, msg: String?) = callback.onSuccess(convert(result))

        override fun onError(error: BaseError) = callback.onError(ApiError(error.msg, error.code))
    }

    /**
     * Copies the server user fields positionally, so their order must match User's constructor.
     */
    private fun UserVO.toUser() = User(avatar, user_id, user_num, user_name, user_email, ag_nickname, user_sms_phone)

    /**
     * The token type, lifetime and access token are copied from TokenVO into Token; nothing here
     * stores the token.
     */
    fun login(company: String, work: String, password: String, callback: ApiCallback<in Token>) =
            account.login(company, work, password, forward(callback) { vo: TokenVO -> Token(vo.token_type, vo.expires_in, vo.access_token) })

    fun fetchUser(callback: ApiCallback<in User>) = account.fetchUser(forward(callback) { vo: UserVO -> vo.toUser() })

    fun logout() = account.logout()

    /**
     * The response body is ignored. On success the callback gets the session's current user as a
     * User, or null when the session holds no user.
     */
    fun changePassword(oldPwd: String, newPwd: String, callback: ApiCallback<in User>) =
            account.changePassword(oldPwd, newPwd, forward(callback) { _: BaseResultVO -> AuthSession.getInstance().user?.toUser() })

    fun updateUser(name: String, nickname: String, phone: String, email: String, avatar: String, callback: ApiCallback<in User>) {
        val user = AuthSession.getInstance().user
        // Session fields change only after the server accepts the update, so a failed call leaves
        // the session as it was. On success the new values are written, the session is persisted,
        // CHANGE_USER_INFO is posted and the updated user is returned.
        TicketApi.updateUserInfo(avatar, name, nickname, phone, email, user.user_id, forward(callback) { _: BaseResultVO ->
            user.avatar = avatar
            user.user_name = name
            user.ag_nickname = nickname
            user.user_sms_phone = phone
            user.user_email = email
            AuthSession.getInstance().persist()
            EventBus.getDefault().post(MessageEvent(EventType.CHANGE_USER_INFO))
            user.toUser()
        })
    }

    // OSS 在后台线程回调，结果交回主线程
    fun uploadFile(file: File, callback: ApiCallback<in String>) {
        // The whole file is read into memory and sent with no progress listener. On success the
        // callback receives account.imageUrl, not the result argument.
        account.uploadImage(file.readBytes(), null, object : ResultCallback<String> {
            override fun onSuccess(result: String?, code: Int, msg: String?) {
                APP.getMainHandler().post { callback.onSuccess(account.imageUrl) }
            }

            override fun onError(error: BaseError) {
                APP.getMainHandler().post { callback.onError(ApiError(error.msg, error.code)) }
            }
        })
    }

    /**
     * Unlike uploadFile, the caller's ResultCallback is passed straight through, with no hop to
     * the main thread here.
     */
    fun uploadImage(data: ByteArray, progressListener: ProgressListener, callback: ResultCallback<String>) =
            account.uploadImage(data, progressListener, callback)

    fun getAgentStatus(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.getAgentStatus(work), callback)

    fun signIn(work: String?, phone: String?, callback: ApiCallback<in AgentStatus>) = request(api.signIn(work, phone), callback)

    fun signInWithType(work: String?, type: Int, phone: String?, callback: ApiCallback<in AgentStatus>) =
            request(api.signInWithType(work, type, phone), callback)

    fun signOut(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.signOut(work), callback)

    /**
     * The payload wraps the list, so its data field is unwrapped; a null payload yields null.
     */
    fun getBusyTypes(company: String?, callback: ApiCallback<in List<BusyTypeV0>>) = request(api.getBusyTypes(company), callback) { it?.data }

    fun setAgentReady(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.setAgentReady(work), callback)

    /**
     * The busy type is sent as its decimal string, so 3 becomes "3".
     */
    fun setAgentBusy(work: String?, busyType: Int, busyName: String?, callback: ApiCallback<in AgentStatus>) =
            request(api.setAgentBusy(work, busyType.toString(), busyName), callback)

    fun switchSignType(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.switchSignType(work), callback)

    /**
     * Each number entry is reduced to its phone string, in server order. A null payload or list
     * yields null.
     */
    fun getOutgoingNumbers(callback: ApiCallback<in MutableList<String>>) =
            request(api.getOutgoingNumbers(), callback) { it?.data?.map { num -> num.phone }?.toMutableList() }

    fun callOut(work: String?, phone: String?, callerNum: String?, sipNum: String?, callback: ApiCallback<in String>) =
            request(api.callOut(work, phone, callerNum, sipNum), callback)

    // 取消等待中的外呼，坐席回到就绪
    fun setWorkStatus(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.cancelCall(work), callback)

    fun updateWorkStatus(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.updateWorkStatus(work), callback)

    fun setSipNum(sipNum: String?, callback: ApiCallback<in SipConfigInfo>) = request(api.setSipNum(sipNum), callback)

    fun holdCall(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.holdCall(work), callback)

    fun retrieveCall(work: String?, callback: ApiCallback<in AgentStatus>) = request(api.retrieveCall(work), callback)

    fun getCallRecords(page: Int, pageSize: Int, callback: ApiCallback<in CallRecordListInfo>) = request(api.getCallRecords(page, pageSize), callback)

    fun getMissedCalls(page: Int, pageSize: Int, callback: ApiCallback<in CallRecordListInfo>) = request(api.getMissedCalls(page, pageSize), callback)
}
