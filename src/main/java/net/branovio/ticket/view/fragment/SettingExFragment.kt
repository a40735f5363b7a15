/*
 * Drives a settings screen for the signed-in agent. It fills the profile fields, the notification
 * switch and the stored extension number from AuthSession and ObjectPrefs, and links each settings
 * row to a dialog, an activity or an action sheet. Changing the extension goes through a dialog, a
 * server request and a local save. For agents whose stored sign type is SIP, it then uploads the
 * work status, which ends by posting SWITCH_SIP_NUM on EventBus. Login and profile events redraw
 * the screen through refreshUi.
 */
package net.branovio.ticket.view.fragment

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.baoyz.actionsheet.ActionSheet
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import net.branovio.ticket.R
import net.branovio.ticket.navigator.CallWaitingNavigator
import net.branovio.ticket.activity.ChangePwdActivity
import net.branovio.ticket.activity.ChangeUserInfoActivity
import net.branovio.ticket.base.APP
import net.branovio.ticket.base.BaseFragment
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.config.Constants
import net.branovio.ticket.model.AgentSignType
import net.branovio.ticket.model.SipConfigInfo
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.pjsua.SipAccountManager
import net.branovio.ticket.router.RouterManager
import net.branovio.ticket.router.RouterUtils
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.util.EventType
import net.branovio.ticket.util.MessageEvent
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.util.ToastUtil
import net.branovio.ticket.view.activity.MainActivity
import net.branovio.ticket.view.custom.InputDialogBuilder

import org.greenrobot.eventbus.EventBus

class SettingExFragment : BaseFragment() {

    // set while a notification switch change is being throttled
    private var switchBusy = false

    /**
     * Listeners are bound before the first refresh. So the isChecked assignment in refreshViews
     * reaches the notification listener whenever it actually changes the switch state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        refreshViews()

    }

    /**
     * Rereads every displayed value from its source each time. It is reused by refreshUi, so the
     * screen never keeps a cached copy. It needs a live view, since it dereferences it with !!.
     */
    private fun
            refreshViews() {

        //消息通知开关
        val notificationSwitch = view!!.findViewById<Switch>(R.id.setting_notification_switch)
        notificationSwitch.isChecked = AuthSession.getInstance().pushMe

        //读取用户信息
        val user = AuthSession.getInstance().user
        //用户名
        val usernameView = view!!.findViewById<TextView>(R.id.username)
        usernameView.text = user.user_name

        //工号
        val siteNumView = view!!.findViewById<TextView>(R.id.site_num)
        siteNumView.text = user.user_num
        //加载头像
        Glide.with(context!!)
                .load(user.avatar)
                .placeholder(R.mipmap.ic_avatar)
                .into(view!!.findViewById<View>(R.id.avatar_image) as RoundedImageView)

        val sipNumView = view!!.findViewById<TextView>(R.id.tv_sip_num)

        // The extension is held in ObjectPrefs under "sip_num" with an empty-string default, so a
        // never-set extension shows as blank.
        sipNumView.text = ObjectPrefs.getObject("sip_num", "") as String

    }

    private fun bindClickListeners() {
        //分机号码
        view!!.findViewById<RelativeLayout>(R.id.setting_sip_num_cell).visibility = View.VISIBLE // the shared layout hides it for the main settings screen
        view!!.findViewById<RelativeLayout>(R.id.setting_sip_num_cell).setOnClickListener {

            InputDialogBuilder.InputDialogBuilderImpl(activity!!)
                    .setWidthRatio(0.7F).setTitle("设置分机号码")
                    .setMessage("请填写您要设置的分机号码")
                    .setInput("请填写分机号", ObjectPrefs.getObject("sip_num", "") as String, InputType.TYPE_CLASS_PHONE)
                    .setConfirmTextColor(CallWaitingNavigator.getColor(context!!, R.color.submit_btn_highlight))
                    .setCancelTextColor(CallWaitingNavigator.getColor(context!!, R.color.submit_btn_highlight))
                    .setCancelText("取消").setConfirmButton("确定", object : InputDialogBuilder.InputCallback {
                override fun onConfirm(content: String) {
                    // The entry is trimmed before both checks. Example: " 8001 " becomes "8001".
                    // If "8001" is already stored, no request is sent and nothing changes.
                    val newNum = content.trim()
                    ActiveCallHelper.getInstance().log("当前填写分机号为 --->" + newNum)
                    // A blank entry only shows a toast. An entry equal to the stored value falls
                    // through silently.
                    if (newNum.isBlank()) {
                        ToastUtil.showShortApp("填写的分机号不能为空,此次修改无效")
                    } else if (newNum != ObjectPrefs.getObject("sip_num", "") as String) {
                        requestSipNumUpdate(newNum)
                    }
                }
            })
                    .create()
                    .show()
        }

        //头像
        view!!.findViewById<RelativeLayout>(R.id.setting_head_cell).setOnClickListener {
            startActivity(Intent(activity, ChangeUserInfoActivity::class.java))
        }

        //修改密码
        view!!.findViewById<RelativeLayout>(R.id.setting_password_cell).setOnClickListener {
            startActivity(Intent(activity, ChangePwdActivity::class.java))
        }
        //退出登录
        view!!.findViewById<RelativeLayout>(R.id.setting_logout_cell).setOnClickListener { showLogoutSheet() }
        //消息通知
        view!!.findViewById<Switch>(R.id.setting_notification_switch).setOnCheckedChangeListener { _, isChecked ->
            APP.getMainHandler().postDelayed({ switchBusy = false }, 1000)
            // While busy, the switch is flipped back and a toast is shown, so pushMe keeps its old
            // value. Each change, including the flip back, schedules a reset of switchBusy 1000 ms
            // later.
            if (switchBusy) {
                view!!.findViewById<Switch>(R.id.setting_notification_switch).isChecked = !isChecked
                ToastUtil.showShort(activity, "操作过于频繁，请稍后再试")
            } else {
                switchBusy = true
                // The switch's current state is read back rather than using isChecked, and stored
                // as the push preference.
                AuthSession.getInstance().pushMe = view!!.findViewById<Switch>(R.id.setting_notification_switch).isChecked
            }
        }
    }

    override fun onEvent(event: MessageEvent) {
        // An event with a null type returns at once. Only profile changes, login and relogin cause
        // a redraw, and the redraw is posted to the UI thread because events may arrive on another
        // thread.
        when (event.type ?: return) {
            EventType.CHANGE_USER_INFO, EventType.LOGIN, EventType.RELOGIN -> {
                ActiveCallHelper.getInstance().log("刷新")
                activity!!.runOnUiThread { refreshUi() }
            }
            else -> {
            }
        }
    }

    override fun refreshUi() {
        refreshViews()
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_setting

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showLogoutSheet() {

        ActionSheet.createBuilder(activity, activity!!.supportFragmentManager)
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("退出登录")
                .setCancelableOnTouchOutside(true)
                .setListener(object : ActionSheet.ActionSheetListener {

                    // Only one other button title is set, so the index is not checked.
                    override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {

                        // These steps run in order: logout request, SIP account release,
                        // navigation to the login route, and then MainActivity.finishActivity.
                        ApiClient.logout()

                        SipAccountManager.release()

                        RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.LOGIN.getHost()))

                        (activity as MainActivity).finishActivity(true)
                    }

                    override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {}
                })
                .show()
    }

    /**
     * 修改分机号
     * */
    private fun requestSipNumUpdate(sipNum: String) {
        // The new number is shown and saved only after the server accepts it. On error only a
        // message is shown, and the stored extension stays as it was.
        ApiClient.setSipNum(sipNum, object : ApiCallback<SipConfigInfo?> {
            override fun onSuccess(info: SipConfigInfo?) {
                //画面改变
                view?.findViewById<TextView>(R.id.tv_sip_num)?.text = sipNum
                //存分机号
                ObjectPrefs.put("sip_num", sipNum)

                showSuccess("设置分机号成功")

                // With no stored sign type the default is the PHONE type, so the work-status
                // upload runs only for agents explicitly stored as SIP.
                val signType = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String

                if (signType == AgentSignType.SIP.type) {
                    //上传签入表态
                    uploadWorkStatus()
                }
            }

            override fun onError(apiError: ApiError) {
                showError(apiError.msg)
            }
        })
    }


    /**
     * 上传签入表态
     */
    private fun uploadWorkStatus() {
        //上传当前表态
        val work = ObjectPrefs.getObject("work", "") as String
        // The stored "work" value, empty if never set, is resent so the server can bind the
        // current status to the new extension.
        ApiClient.updateWorkStatus(work, SipNumSaveCallback())
    }


    /**
     * 修改工作表态
     * */
    private class SipNumSaveCallback : ApiCallback<Any> {

        override fun onSuccess(o: Any?) {
            ActiveCallHelper.getInstance().log("当前分机号修改完成")
            // Other components learn of the extension change only through this event, which is
            // posted after both the extension update and the status upload succeed.
            EventBus.getDefault().post(MessageEvent(EventType.SWITCH_SIP_NUM))
        }

        /**
         * A failed status upload is only logged. The new extension has already been saved locally
         * at this point, and the event is not posted.
         */
        override fun onError(apiError: ApiError) {
            ActiveCallHelper.getInstance().e(apiError.msg)
            ActiveCallHelper.getInstance().e("当前分机号修改失败")
        }
    }
}
