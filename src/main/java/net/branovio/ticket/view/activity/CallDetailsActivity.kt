/*
 * Shows one call record passed in through the launching intent, and lets the agent replay its
 * recording, copy the phone number or call ID, and call the customer back. onCreate hands the
 * record to showCallRecord, which fills the views and wires four nested listener classes; each
 * listener holds the record and a reference back to this activity. Calling back is a chain of
 * asynchronous steps: checkStatusAndCall asks for the agent status, chooseCallerNumber fetches the
 * outgoing numbers and picks one, and startOutboundCall places the call through SIP or opens a
 * waiting screen. Playback state is split between the isPlaying field and the record button's
 * pauseOrPlay value, and the player is released in onDestroy.
 */
package net.branovio.ticket.view.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Date

import net.branovio.ticket.R
import net.branovio.ticket.navigator.CallWaitingNavigator
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.model.AgentSignType
import net.branovio.ticket.model.AgentStatus
import net.branovio.ticket.model.CallRecordItemInfo
import net.branovio.ticket.model.CallType
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.pjsua.SipAccountManager
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.util.MediaPlayerHelper
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.util.ToastUtil
import net.branovio.ticket.view.custom.ProgressButton

class CallDetailsActivity : StatusBarTintActivity() {
    /**
     * Read and written only by PlayRecordListener and its completion callback, together with the
     * button's pauseOrPlay value, to decide between starting and pausing playback.
     */
    private var isPlaying = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_call_details)
        findViewById<TextView>(R.id.title).text = ""
        // The extra is cast to a nullable type, so a missing extra yields null; in that case no
        // view is filled or wired and the layout keeps its defaults.
        val callRecordItemInfo = intent.getSerializableExtra("content") as CallRecordItemInfo?
        if (callRecordItemInfo != null) {
            showCallRecord(callRecordItemInfo)
        }

    }

    private fun showCallRecord(callRecordItemInfo: CallRecordItemInfo) {
        // The recording URL is handed to ActiveCallHelper before any view is touched, even when it
        // is null or empty.
        ActiveCallHelper.getInstance().setRecordUrl(callRecordItemInfo.record_url)
        findViewById<TextView>(R.id.phoneNum).text = callRecordItemInfo.cus_phone
        if (callRecordItemInfo.cle_name.isNullOrEmpty()) {
            findViewById<TextView>(R.id.nickName).text = ""
        } else {
            findViewById<TextView>(R.id.nickName).text = callRecordItemInfo.cle_name
        }
        if (!callRecordItemInfo.cle_url.isNullOrEmpty()) {
            // The avatar is loaded only when a URL is present; otherwise the ImageView keeps
            // whatever the layout gives it.
            Glide.with(getActivity())
                    .load(callRecordItemInfo.cle_url)
                    .into(findViewById<ImageView>(R.id.avatar))
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // start_time holds seconds, while Date expects milliseconds, hence the multiplication; for
        // example 1,700,000,000 becomes 1,700,000,000,000 ms. The formatter uses the device's
        // default time zone and locale.
        val dateStr = sdf.format(Date(callRecordItemInfo.start_time.toLong() * 1000))
        findViewById<TextView>(R.id.beginTimeTv).text = dateStr
        findViewById<TextView>(R.id.callDurationTv).text = formatDuration(callRecordItemInfo.conn_secs)

        // Matches the record's call_type against each CallType's type; when nothing matches, the
        // call type text is left unchanged.
        val callType = CallType.values().firstOrNull { callRecordItemInfo.call_type == it.type }
        callType?.let {
            findViewById<TextView>(R.id.callTypeTv).text = callType.desc
        }

        if (callRecordItemInfo.result == 0) {
            findViewById<TextView>(R.id.callResultTv).text = ""
        } else {
            findViewById<TextView>(R.id.callResultTv).text = ""
        }
        findViewById<TextView>(R.id.mobileLocationTv).text = callRecordItemInfo.attribution
        findViewById<TextView>(R.id.transferNumTv).text = callRecordItemInfo.server_num
        findViewById<TextView>(R.id.callerIdTv).text = callRecordItemInfo.call_id
        // The listener is attached before the visibility check, so it is still attached when the
        // button is hidden.
        findViewById<ProgressButton>(R.id.recordPlayerBtn).setOnClickListener(PlayRecordListener(callRecordItemInfo, this))
        // A recording needs both a URL and a nonzero connected time; for example a record with a
        // URL but conn_secs of 0 hides the play button.
        if (callRecordItemInfo.record_url.isNullOrEmpty() || callRecordItemInfo.conn_secs == 0L) {
            findViewById<ProgressButton>(R.id.recordPlayerBtn).visibility = View.GONE

        }
        findViewById<TextView>(R.id.btnCall).setOnClickListener(CallClickListener(callRecordItemInfo, this))

        findViewById<TextView>(R.id.phoneNum).setOnLongClickListener(PhoneLongClickListener(callRecordItemInfo, this))

        findViewById<TextView>(R.id.callerIdTv).setOnLongClickListener(CallIdLongClickListener(callRecordItemInfo, this))


    }


    /**
     * Returns true so that the long click counts as consumed.
     */
    private fun showCopyPopup(text: String, view: View): Boolean {
        val copyPopupView = inflater.inflate(R.layout.layout_popwindow_copy_board, null)
        // 创建PopupWindow对象
        val copyPopWindow = PopupWindow(copyPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        // 需要先测量PopupWindow还未绘制的问题
        copyPopupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // 获取需要在其上方显示的控件的位置信息
        val location = IntArray(2)
        // 获取在整个屏幕内的绝对坐标
        view.getLocationOnScreen(location)
        val popupViewWidth = copyPopupView.measuredWidth
        val popupViewHeight = copyPopupView.measuredHeight
        // The click handler captures both the text and the popup, so a tap copies the value into
        // the system clipboard and closes the popup.
        copyPopupView.findViewById<TextView>(R.id.copy).setOnClickListener {
            val cm = getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = ClipData.newPlainText("content", text)
            // 把数据集设置（复制）到剪贴板
            cm.setPrimaryClip(clipData)
            ToastUtil.showShortApp("已复制到剪贴板")
            copyPopWindow.dismiss()
        }

        // 设置点击外部区域可触摸
        copyPopWindow.isOutsideTouchable = true
        // 设置背景，点击外部的时候可以关闭popWindow
        copyPopWindow.setBackgroundDrawable(BitmapDrawable())
        // 计算弹出窗口的位置以确保它在控件之上显示
        copyPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] - popupViewHeight)
        return true
    }


    /**
     * When pauseOrPlay is 1, a click switches the button to 2, and then starts playback if
     * isPlaying is false or pauses if it is true. Any other pauseOrPlay value stops the player,
     * sets isPlaying to true and puts the button back to 1.
     */
    class PlayRecordListener(private val callRecordItemInfo: CallRecordItemInfo, private val activity: CallDetailsActivity) : View.OnClickListener {
        override fun onClick(v: View) {

            if (activity.findViewById<ProgressButton>(R.id.recordPlayerBtn).pauseOrPlay == 1) {
                activity.findViewById<ProgressButton>(R.id.recordPlayerBtn).pauseOrPlay = 2
                if (!activity.isPlaying) {
                    MediaPlayerHelper.play(callRecordItemInfo.record_url,
                            activity.findViewById<ProgressButton>(R.id.recordPlayerBtn),
                            MediaPlayer.OnCompletionListener {
                                activity.findViewById<ProgressButton>(R.id.recordPlayerBtn).isEnabled = true
                                activity.findViewById<ProgressButton>(R.id.recordPlayerBtn).pauseOrPlay = 1
                                activity.findViewById<ProgressButton>(R.id.recordPlayerBtn).setProgressValue(activity.findViewById<ProgressButton>(R.id.recordPlayerBtn).progressMax)
                                activity.isPlaying = false
                            }
                    )
                } else {
                    MediaPlayerHelper.pause()
                    activity.isPlaying = false
                }
            } else {
                MediaPlayerHelper.stop()
                activity.isPlaying = true
                activity.findViewById<ProgressButton>(R.id.recordPlayerBtn).pauseOrPlay = 1
            }
        }
    }

    class CallClickListener(private val callRecordItemInfo: CallRecordItemInfo, private val activity: CallDetailsActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Only the customer's number is passed on; the caller number is chosen later in
            // chooseCallerNumber.
            activity.checkStatusAndCall(callRecordItemInfo.cus_phone)
        }
    }

    class PhoneLongClickListener(private val callRecordItemInfo: CallRecordItemInfo, private val activity: CallDetailsActivity) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return activity.showCopyPopup(callRecordItemInfo.cus_phone, v)

        }

    }

    class CallIdLongClickListener(private val callRecordItemInfo: CallRecordItemInfo, private val activity: CallDetailsActivity) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return activity.showCopyPopup(callRecordItemInfo.call_id, v)
        }

    }

    private fun checkStatusAndCall(phoneNum: String) {
        val btnCall = findViewById<TextView>(R.id.btnCall)
        // The button stays disabled while the status request is in flight, so repeated taps cannot
        // start a second check. It is enabled again in both callbacks.
        btnCall.isEnabled = false

        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.getAgentStatus(work, object : ApiCallback<AgentStatus> {
            override fun onSuccess(responseEntity: AgentStatus?) {
                if (responseEntity?.agSta != null) {
                    // Only states "1" and "2" continue to the call; every other value, including
                    // null, ends with a message to the agent.
                    when (responseEntity.agSta) {
                        "0", "10" -> showMessage("请进行签入后，再进行操作")
                        "1", "2" -> chooseCallerNumber(phoneNum)
                        "4" -> showMessage("当前线路正忙，请稍后再试")
                        "5" -> showMessage("当前为事后处理时间，请稍后再试")
                        else -> showMessage("当前坐席状态异常，请稍后再试")
                    }
                } else {
                    showMessage("当前坐席状态异常，请稍后再试")
                }
                // This runs right after chooseCallerNumber has only dispatched its request, so the
                // button is enabled again before the call is placed.
                btnCall.isEnabled = true
            }

            override fun onError(error: ApiError) {
                ToastUtil.showShortApp(error.msg)
                btnCall.isEnabled = true
            }
        })
    }

    private fun startOutboundCall(phoneNum: String, callerId: String) {
        showLoading()
        val extNum = ObjectPrefs.getObject("", "") as String
        // The sign type decides the call path here and is read again in onSuccess.
        val signType = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type)

        var extNumForCall = ""
        // An extension is sent with the call only for SIP sign-ins; for phone sign-ins the request
        // carries an empty extension.
        if (!extNum.isNullOrBlank() && signType == AgentSignType.SIP.type) {
            extNumForCall = extNum
        }
        // A SIP sign-in with an extension but no registered SIP account cannot take the call, so
        // the flow hides loading, navigates, logs the session out and returns before any request
        // is sent.
        if (extNum.isNotEmpty() && signType == AgentSignType.SIP.type && !SipAccountManager.isRegistered()) {
            hideLoading()
            CallWaitingNavigator.navigate(getContext()!!, "")
            AuthSession.getInstance().logout()
            return
        }
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.callOut(work, phoneNum, callerId, extNumForCall, object : ApiCallback<String> {
            override fun onSuccess(responseEntity: String?) {
                hideLoading()
                // With a SIP sign-in the call is dialed locally through the SIP account; otherwise
                // the waiting screen is opened.
                if (ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) == AgentSignType.SIP.type) {
                    SipAccountManager.instance.makeCall(phoneNum)
                } else {
                    startActivity(Intent(getContext(), CallWaitingActivity::class.java))
                }
            }

            override fun onError(error: ApiError) {
                hideLoading()
                // Error code 4 gets its own permission message; every other error shows the
                // server's message.
                if (error.code == 4) {
                    showMessage("您没有外呼权限，请联系管理员开通")
                } else {
                    showMessage(error.msg)
                }
            }
        })
    }

    private fun chooseCallerNumber(phoneNum: String) {
        ApiClient.getOutgoingNumbers(object : ApiCallback<List<String>> {
            override fun onSuccess(responseEntity: List<String>?) {
                hideLoading()
                // The !! operator throws a NullPointerException if the success callback delivers a
                // null list.
                val callerNum = selectOutgoingNumber(responseEntity!!)
                startOutboundCall(phoneNum, callerNum)
            }

            override fun onError(error: ApiError) {
                hideLoading()
                ToastUtil.showShortApp(error.msg)
            }
        })
    }

    /**
     * 优先使用已保存的外呼号码，否则取列表第一个并保存
     */
    private fun selectOutgoingNumber(numbers: List<String>): String {
        // Two examples: saved "B" with list [A, B] returns B; with list [A, C] it returns A and
        // stores A. An empty list returns the saved value unchanged, without storing anything.
        var callerNum = ObjectPrefs.getObject("outgoint_num", "") as String
        if (containsNumber(numbers, callerNum)) {
            return callerNum
        }
        if (numbers.isNotEmpty()) {
            callerNum = numbers[0]
            ObjectPrefs.put("outgoint_num", callerNum)
        }
        return callerNum
    }

    /**
     * Scans the list in order with string equality and stops at the first match, so duplicates in
     * the list do not matter.
     */
    private fun containsNumber(numbers: List<String>, number: String): Boolean {
        for (num in numbers) {
            if (number == num) {
                return true
            }
        }
        return false
    }

    /**
     * 格式化时长
     */
    private fun formatDuration(duration: Long): String {
        // Splits the seconds into hours, minutes and seconds; for example 3725 gives 1 hour, 2
        // minutes and 5 seconds. Parts equal to zero are skipped, so a duration of 0 produces an
        // empty string.
        val hour = duration / 3600
        val minute = (duration - hour * 3600) / 60
        val second = duration - hour * 3600 - minute * 60
        val builder = StringBuffer()
        if (hour > 0) {
            builder.append(hour).append("")
        }
        if (minute > 0) {
            builder.append(minute).append("")
        }
        if (second > 0) {
            builder.append(second).append("")
        }
        return builder.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback started from this screen's button is released through MediaPlayerHelper after
        // the activity's own teardown.
        MediaPlayerHelper.release()
    }
}
