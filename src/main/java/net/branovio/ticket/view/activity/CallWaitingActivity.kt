/*
 * Shows a dialing screen with two rings spinning in opposite directions, and closes it after five
 * seconds or once a cancel request succeeds. onCreate sets the layout and calls initViews, which
 * starts the animations, schedules the automatic close on a lazily created Handler and wires the
 * cancel button. Both exits go through stopAnimationsAndFinish, which clears the animations and
 * drops every pending handler callback before finishing. The cancel button stays disabled while
 * its request is in flight, and either callback enables it again.
 */
package net.branovio.ticket.view.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import net.branovio.ticket.R
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.util.ToastUtil

class CallWaitingActivity : StatusBarTintActivity() {
    /**
     * The no-argument Handler binds to the Looper of the thread that first touches it, which is
     * the main thread, because handler is first read in initViews.
     */
    private val handler: Handler by lazy {
        Handler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_waiting)
        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.title).text = "正在拨号"
        findViewById<LinearLayout>(R.id.back).visibility = View.GONE

        startRotateAnimations()
        // Leave the dialing screen automatically after 5 seconds
        handler.postDelayed({
            mActivity!!.runOnUiThread {
                stopAnimationsAndFinish()
            }
        }, 5000)

        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            requestCancel()
            // This is disabled right after the request is sent, so further taps send nothing until
            // onSuccess or onError enables it again.
            findViewById<ImageView>(R.id.iv_cancel).isEnabled = false
        }
    }

    private fun startRotateAnimations() {
        // 小圆：360 -> 0 逆时针，周期 2.5 秒
        val inner =
            RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 2500
                repeatCount = Animation.INFINITE
                // fillAfter keeps the last rotation applied once an animation stops, rather than
                // snapping the ring back to its starting angle.
                fillAfter = true
                interpolator = LinearInterpolator()
            }
        // 大圆：0 -> 360 顺时针，周期 2.0 秒
        val outer =
            RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 2000
                repeatCount = Animation.INFINITE
                fillAfter = true
                interpolator = LinearInterpolator()
            }
        findViewById<ImageView>(R.id.iv_inner).startAnimation(inner)
        findViewById<ImageView>(R.id.iv_outer).startAnimation(outer)
    }

    private fun stopAnimationsAndFinish() {
        findViewById<ImageView>(R.id.iv_inner).clearAnimation()
        findViewById<ImageView>(R.id.iv_outer).clearAnimation()
        // The null token removes every pending callback, including the 5000 ms close, so finish is
        // not reached a second time after a successful cancel.
        handler.removeCallbacksAndMessages(null)
        finish()
    }

    private fun requestCancel() {
        // The stored "work" value is passed to setWorkStatus as it is.
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.setWorkStatus(work, object : ApiCallback<Any> {
            override fun onSuccess(data: Any?) {
                findViewById<ImageView>(R.id.iv_cancel).isEnabled = true
                stopAnimationsAndFinish()
            }

            override fun onError(error: ApiError) {
                ToastUtil.showShortApp(error.msg)
                findViewById<ImageView>(R.id.iv_cancel).isEnabled = true
            }
        })
    }
}
