/*
 * Shows and runs an answered SIP call screen for the call that SipAccountManager currently holds.
 * onCreate puts the number from the launch bundle on screen and calls listenPhoneState, which
 * applies the speaker state, answers the call and starts a one-second duration timer. Clicks,
 * HANG_UP events and a ringing cellular call all end in hangUpCall followed by finish. Hold and
 * retrieve go through ApiClient requests rather than the SIP stack. While the activity is resumed,
 * a proximity sensor listener takes and releases a screen-off wake lock, and onDestroy releases
 * that lock, the sensor and call-state listeners and the timer.
 */
package net.branovio.ticket.activity

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.support.annotation.RequiresApi
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View

import butterknife.OnClick

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_sip_call.*

import net.branovio.core.router.RouterMap
import net.branovio.ticket.R
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.pjsua.SipAccountManager
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.util.EventType
import net.branovio.ticket.util.MessageEvent

import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.pjsip_status_code

/**
 * Registered with the router under the host "incoming_call", and it reads its number from the
 * "result" key of the bundle it is started with.
 */
@RouterMap(host = ["incoming_call"])
@SuppressLint("InvalidWakeLockTag")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class SipCallActivity : StatusBarTintActivity(), SensorEventListener,View.OnClickListener {

    /**
     * Back presses are swallowed, so the screen closes only through the hang-up paths, which
     * finish the activity.
     */
    override fun onBackPressed() {

    }

    /**
     * Set only when the hold or retrieve request succeeds, so it can lag behind the selected state
     * of btnCallKeep.
     */
    private var onHold: Boolean = false
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Seconds since the call was answered; the TimerTask increments it off the main thread.
     */
    private var callDuration=0
    /**
     * Created on first use by getSensorManager, so the system service is looked up once per
     * activity.
     */
    private val sensorManagerLazy: Lazy<SensorManager> = lazy {
         getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }
    /**
     * A PROXIMITY_SCREEN_OFF_WAKE_LOCK turns the screen off while it is held, which
     * onSensorChanged does when something is near the sensor.
     */
    private val localWakeLockLazy: Lazy<PowerManager.WakeLock> = lazy{
          (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower")
    }
    private var phoneStateListener: PhoneStateListener? = null
    private var phoneNumber: String?   = ""
    /**
     * Cleared when the dial board is hidden, so each opening of the board starts from an empty
     * string.
     */
    private var dialedDigits:String="" //拨打的号码片段

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sip_call)
        phoneNumber = getBundle().getString("result")
         if(!phoneNumber.isNullOrBlank()){
            phoneNum.text=phoneNumber
        }
        listenPhoneState()
    }


    /*-----------------电话状态监听------------------*/
    private fun listenPhoneState() {
        // Applies the speaker button's current selected state to the audio route before the call
        // is answered.
        setSpeakerphone(this,btnSpeaker.isSelected)

        answerCall()
        // onDestroy removes the listener again.
        val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        phoneStateListener = object : PhoneStateListener() {
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                when (state) {
                    TelephonyManager.CALL_STATE_IDLE -> {
                    } //手机空闲状态
                    TelephonyManager.CALL_STATE_OFFHOOK -> ActiveCallHelper.getInstance().log("正在与号码为：$incomingNumber 通话")

                    // An incoming cellular call ends the SIP call and closes this screen.
                    TelephonyManager.CALL_STATE_RINGING -> {
                        ActiveCallHelper.getInstance().log("来电号码：$incomingNumber")
                        hangUpCall()
                        finish()
                    }
                }
            }
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)//监听手机通话状态的类型

    }

    /**
     * ButterKnife routes every listed view's click to onClick below.
     */
    @OnClick(R.id.btnHangUp,R.id.btnDialBoard,R.id.btnCallKeep,R.id.btnSpeaker,R.id.boardHideBtn,
            R.id.num_0,R.id.num_1,R.id.num_2,R.id.num_3,R.id.num_4,R.id.num_5,R.id.num_6
    ,R.id.num_7,R.id.num_8,R.id.num_9,R.id.num_jing,R.id.num_mi)
    override fun onClick(v: View?) {
        when (v?.id) {
            //挂断
            R.id.btnHangUp -> {
                hangUpCall()
                finish()
            }
            //键盘
            R.id.btnDialBoard -> {
                setDialBoardVisible(true)

            }
            //隐藏键盘
            R.id.boardHideBtn -> {
                setDialBoardVisible(false)
            }
            //扬声器
            R.id.btnSpeaker-> {
                // The selected state of the button is the only record of whether the speaker is
                // on.
                btnSpeaker.isSelected= !btnSpeaker.isSelected
                setSpeakerphone(this,btnSpeaker.isSelected)

            }
            //保持
            R.id.btnCallKeep-> {
                // The selection flips at once, before the hold or retrieve request has an answer.
                btnCallKeep.isSelected= !btnCallKeep.isSelected
                setHold(btnCallKeep.isSelected)
            }
            //拨号盘按键
            R.id.num_0,R.id.num_1,R.id.num_2,R.id.num_3,R.id.num_4,R.id.num_5,R.id.num_6,
            R.id.num_7,R.id.num_8,R.id.num_9,R.id.num_mi,R.id.num_jing->{
                // Each keypad view carries its key character in its tag, and that string is sent
                // as DTMF and appended to the display.
                ActiveCallHelper.getInstance().log(v!!.tag as String)
                try {
                    val currentCall = SipAccountManager.call
                    // Without an active call no DTMF is sent, but the digit is still shown.
                    if(currentCall!=null){
                        currentCall.dialDtmf(v.tag as String )
                    }
                    appendDigit(v.tag as String)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun setDialBoardVisible(isShow:Boolean){
        if(isShow){
             dialBoardContainer.visibility= View.VISIBLE
             operationContainer.visibility=View.INVISIBLE
             boardHideBtn.visibility=View.VISIBLE
        }else{
             dialBoardContainer.visibility=View.INVISIBLE
             operationContainer.visibility=View.VISIBLE
             boardHideBtn.visibility=View.INVISIBLE
             // Hiding the board puts the original number back in place of the typed digits.
             phoneNum.text=phoneNumber
            dialedDigits=""
        }
    }

    private fun appendDigit(digit:String){
         dialedDigits+=digit
        phoneNum.text=dialedDigits
    }

    /**
     * A HANG_UP event posted from elsewhere closes the call the same way as the hang-up button.
     */
    override fun onEvent(event: MessageEvent) {
        when (event.type) {
            EventType.HANG_UP -> {
                hangUpCall()
                finish()
            }
            else -> {}
       }
    }

    private fun answerCall() {
        val prm = CallOpParam()
        // The answer is sent with status 200 OK.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK)
        try {
            val currentCall = SipAccountManager.call
            currentCall?.answer(prm)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        /*开始启动计时器*/
        timer = Timer()
        // The first tick comes one second after answering, then once a second; the label update is
        // posted to the UI thread because TimerTask runs on the timer's own thread.
        timerTask = object : TimerTask() {
            override fun run() {
                callDuration++
                runOnUiThread { callStatus.text=formatDuration(callDuration) }
            }
        }
        timer!!.schedule(timerTask, 1000, 1000)
    }

    /**
     * Pads minutes and seconds to two digits, so 125 gives 2 minutes and 5 seconds and is shown as
     * "02:05". 6000 seconds gives "100:00", because minutes are padded only below 10.
     */
    private fun formatDuration(totalSecs:Int):String{
        val minutes = totalSecs / 60
        val seconds = totalSecs % 60

        val minuteTxt=if(minutes<10)"0$minutes" else minutes.toString()
        val secondTxt=if(seconds<10)"0$seconds" else seconds.toString()
       return  "$minuteTxt:$secondTxt"
    }

    private fun hangUpCall() {
        // Returns at once when there is no call, so a second hang-up, for example a button press
        // followed by a HANG_UP event, does nothing.
        if (SipAccountManager.call == null)
            return
        val prm = CallOpParam()
        // The hangup is sent with status 603 Decline.
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE)
        try {
            val currentCall = SipAccountManager.call
            currentCall?.hangup(prm)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block deletes the native call object and clears the shared reference
            // even when hangup throws.
            SipAccountManager.call?.delete()
            SipAccountManager.call = null
        }
    }

   /*-----------------扬声器控制------------------*/

    private fun setSpeakerphone(context: Context,isSpeaker:Boolean) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The audio mode is set to in-communication (VoIP) before the speaker is switched on or off.
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = isSpeaker
    }

    private fun setHold(hold: Boolean) {
        when (hold) {
            //保持
            true  -> {
                // Hold and retrieve are requests to the server, keyed by the logged-in user's
                // user_num, and each callback updates onHold only when the request succeeds.
                val userNum = AuthSession.getInstance().user.user_num
                ApiClient.holdCall(userNum, object : ApiCallback<Any> {
                    override fun onSuccess(o: Any?) {
                        ActiveCallHelper.getInstance().log("保持成功")
                        onHold = true
                    }

                    override fun onError(error: ApiError) {
                        ActiveCallHelper.getInstance().error(error.msg)
                        btnCallKeep.isSelected = onHold
                    }
                })
            }
            //保持接回
            else -> {
                val userNum = AuthSession.getInstance().user.user_num
                ApiClient.retrieveCall(userNum, object : ApiCallback<Any> {
                    override fun onSuccess(o: Any?) {
                        ActiveCallHelper.getInstance().log("保持接回成功")
                        onHold = false
                    }

                    override fun onError(error: ApiError) {
                        ActiveCallHelper.getInstance().error(error.msg)
                        btnCallKeep.isSelected = onHold
                    }
                })
            }
        }
    }

       override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onResume() {
        super.onResume()
        // Proximity readings begin only after the activity resumes; onPause removes the listener.
        getSensorManager().registerListener(this, getSensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL)
     }

    override fun onPause() {
        super.onPause()
        getSensorManager().unregisterListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turning off reference counting makes this single release free the lock however many
        // times it was acquired.
        getLocalWakeLock().setReferenceCounted(false)
        getLocalWakeLock().release()
        getSensorManager().unregisterListener(this)
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode = AudioManager.MODE_NORMAL
        // Stops the duration timer so its task no longer updates callDuration or the status text.
        timer?.cancel()
        timerTask?.cancel()
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.values != null && event.sensor.type == Sensor.TYPE_PROXIMITY) {
            // A reading of exactly 0 counts as near; any other value counts as away.
            if (event.values[0] == 0.0f) {
                ActiveCallHelper.getInstance().log("贴近手机")
                if (getLocalWakeLock().isHeld) {
                    return
                } else {
                    // The lock is acquired only if it is not already held, and the ten-minute
                    // timeout releases it even if no "away" reading arrives.
                    getLocalWakeLock().acquire(10 * 60 * 1000L /*10 minutes*/)
                }
            } else {
                ActiveCallHelper.getInstance().log("离开手机")
                if (!getLocalWakeLock().isHeld) {
                    return
                } else {
                    // With reference counting off, one release frees the lock even if it was
                    // acquired more than once.
                    getLocalWakeLock().setReferenceCounted(false)
                    getLocalWakeLock().release()
                }
            }
        }
    }

    /**
     * These getters return the lazy instances, so the service and the lock are each created once
     * and then reused.
     */
    private fun getSensorManager() = sensorManagerLazy.value
    private fun getLocalWakeLock() = localWakeLockLazy.value

 }
