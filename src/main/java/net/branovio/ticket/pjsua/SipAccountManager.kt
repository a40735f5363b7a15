/*
 * Wraps a pjsua2 SIP stack in companion-level state: one Endpoint, at most one SipAccount and the
 * current Call. register builds the endpoint on first use and replaces the account. Registration
 * results and hang-ups arrive as pjsua2 callbacks and are posted to the main thread, while
 * incoming calls open SipCallActivity. Outgoing and incoming calls both overwrite call, and only
 * that call's disconnect posts HANG_UP. release tears everything down, after which register starts
 * from scratch.
 */
package net.branovio.ticket.pjsua

import android.content.Intent
import net.branovio.ticket.activity.SipCallActivity
import net.branovio.ticket.base.APP
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.util.EventType
import net.branovio.ticket.util.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.Endpoint
import org.pjsip.pjsua2.EpConfig
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.OnIncomingCallParam
import org.pjsip.pjsua2.OnRegStateParam
import org.pjsip.pjsua2.TransportConfig
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsip_status_code
import org.pjsip.pjsua2.pjsip_transport_type_e

/**
 * SIP 分机账号：注册、外呼、来电（打开 SipCallActivity）与挂断通知
 */
class SipAccountManager {

    fun makeCall(number: String) {
        // With no account, the error is logged and nothing is dialled.
        val registered = account ?: return ActiveCallHelper.getInstance().logError("SIP 账号未注册，不能外呼 $number")
        try {
            val outgoing = SipCall(registered)
            // Stored before dialling so that onCallState recognises this call as the current one.
            call = outgoing
            // The target reuses the account's domain, so number 2001 on account sip:1001@pbx dials
            // sip:2001@pbx.
            outgoing.makeCall("sip:$number@${domain(registered.info.uri)}", CallOpParam())
        } catch (e: Exception) {
            ActiveCallHelper.getInstance().logError("SIP 外呼失败: $e")
        }
    }

    private class SipAccount(private val listener: SipCallListener) : Account() {
        override fun onRegState(prm: OnRegStateParam) {
            // Only a 200 OK response counts as registered; every other status code reports
            // failure.
            val registered = prm.code == pjsip_status_code.PJSIP_SC_OK
            APP.getMainHandler().post { if (registered) listener.onSuccess() else listener.onFailure() }
        }

        override fun onIncomingCall(prm: OnIncomingCallParam) {
            val incoming = SipCall(this, prm.callId)
            call = incoming
            // Keeps the caller's user part, so remote URI <sip:2001@pbx> gives 2001.
            val number = incoming.info.remoteUri.substringAfter("sip:").substringBefore("@")
            val context = APP.getInstance()
            // Started from the application context, which requires the new-task flag.
            context.startActivity(Intent(context, SipCallActivity::class.java).putExtra("result", number).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * The default id -1 creates a new outgoing call; incoming calls pass the id pjsua2 supplied.
     */
    private class SipCall(account: Account, callId: Int = -1) : Call(account, callId) {
        override fun onCallState(prm: OnCallStateParam) {
            // Disconnects of any call other than the current one are ignored.
            if (this === call && info.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                APP.getMainHandler().post { EventBus.getDefault().post(MessageEvent(EventType.HANG_UP)) }
            }
        }
    }

    companion object {
        @JvmStatic
        val instance = SipAccountManager()

        @JvmStatic
        var call: Call? = null

        private var endpoint: Endpoint? = null
        private var account: SipAccount? = null

        /**
         * Host part of a SIP URI, for example "<sip:1001@pbx;transport=udp>" →
         * "pbx;transport=udp>" → "pbx;transport=udp" → "pbx".
         */
        private fun domain(uri: String) = uri.substringAfter("@").substringBefore(">").substringBefore(";")

        /**
         * False when no account exists or its registration is not active.
         */
        @JvmStatic
        fun isRegistered() = account?.info?.regIsActive == true

        /**
         * For example, ("pbx", "1001") gives "sip:1001@pbx".
         */
        @JvmStatic
        fun buildSipAddress(vccAccount: String, agentId: String) = "sip:$agentId@$vccAccount"

        @JvmStatic
        fun register(sipAddress: String, password: String?, registrar: String, listener: SipCallListener) {
            // Created once until release; pjsua2 needs create, init, a transport and start in this
            // order before accounts can be added.
            if (endpoint == null) {
                endpoint = Endpoint().apply {
                    libCreate()
                    libInit(EpConfig())
                    transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, TransportConfig())
                    libStart()
                }
            }
            // The previous account is deleted before its replacement is created.
            account?.delete()
            val config = AccountConfig()
            config.idUri = sipAddress
            config.regConfig.registrarUri = "sip:$registrar"
            // The auth user name is the user part of the address, so sip:1001@pbx gives 1001.
            // Realm "*" matches any realm, and data type 0 marks the password as plain text.
            config.sipConfig.authCreds.add(AuthCredInfo("digest", "*", sipAddress.substringAfter("sip:").substringBefore("@"), 0, password))
            account = SipAccount(listener).also { it.create(config) }
        }

        /**
         * Re-sends registration for the existing account; without one, only an error is logged.
         */
        @JvmStatic
        fun renewRegistration() {
            account?.setRegistration(true) ?: ActiveCallHelper.getInstance().logError("没有可注册的 SIP 账号")
        }

        @JvmStatic
        fun release() {
            // The call and the account are deleted before the library is destroyed. Every field is
            // cleared, so the next register builds a new endpoint.
            call?.delete()
            call = null
            account?.delete()
            account = null
            endpoint?.libDestroy()
            endpoint = null
        }
    }
}
