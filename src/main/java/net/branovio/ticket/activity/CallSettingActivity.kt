/*
 * Shows and edits the agent's call settings. On create, loadSettings reads the outgoing number,
 * sign-in type, busy label and call state from ObjectPrefs and fills the bound views.
 * Tapping one of three rows opens a picker activity for a result, each under its own request code.
 * onActivityResult then updates only the views that match that code, using the "result" extra.
 * This class writes nothing back to preferences, so the screen reflects what is stored plus what
 * the pickers return while it stays open.
 */
package net.branovio.ticket.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import net.branovio.ticket.R
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.model.AgentSignType
import net.branovio.ticket.model.BusyTypeV0
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.util.ObjectPrefs

class CallSettingActivity : StatusBarTintActivity() {
    @BindView(R.id.title) lateinit var title: TextView
    @BindView(R.id.iv_status) lateinit var ivStatus: ImageView
    @BindView(R.id.tv_status) lateinit var tvStatus: TextView
    @BindView(R.id.tv_call_show_num) lateinit var tvCallShowNum: TextView
    @BindView(R.id.signInTypeTv) lateinit var signInTypeTv: TextView
    /**
     * These request codes keep the three picker results apart in onActivityResult, so they only
     * need to differ from one another.
     */
    private val showNumRequestCode = 100
    private val signTypeRequestCode = 200
    private val statusRequestCode = 300

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_setting)
        loadSettings()
    }

    private fun loadSettings() {
        title.setText(R.string.call_setting_title_text)
        var outgointNum = ObjectPrefs.getObject("outgoint_num", "") as String
        // Falls back to AgentSignType.PHONE.type when no sign-in type is stored.
        val agentSignTypeName = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
        val callBusyName = ObjectPrefs.getObject("call_busy_value", "") as String
        val callState = ObjectPrefs.getObject("call_state", "") as String
        signInTypeTv.text = agentSignTypeName
        // This text is always replaced by one of the callState branches below.
        tvStatus.text = callBusyName
        // "0" gives image level 0 with the ready label, and "1" gives level 1 with the stored busy
        // label. Any other value, including an empty one, gives level 2 with the not-signed-in
        // label.
        if ("0" == callState) {
            ivStatus.setImageLevel(0)
            tvStatus.text = "就绪"
        } else if ("1" == callState) {
            ivStatus.setImageLevel(1)
            tvStatus.text = callBusyName
        } else {
            ivStatus.setImageLevel(2)
            tvStatus.text = "未签入"
        }
        // A blank number shows the default label, and exactly "999999999" shows the automatic
        // label. Any other value, e.g. "4001234567", is shown as stored.
        if (outgointNum.isBlank()) {
            outgointNum = "默认"
        } else if (outgointNum == "999999999") {
            outgointNum = "自动"
        }
        tvCallShowNum.text = outgointNum
    }

    @OnClick(R.id.ll_container_show_num, R.id.agentSignInTypeContainer, R.id.ll_container_status)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.ll_container_show_num -> {
                startActivityForResult(Intent(this, AgentCalloutNumListActivity::class.java), showNumRequestCode)
            }
            R.id.agentSignInTypeContainer -> {
                ActiveCallHelper.getInstance().log("点击了")
                startActivityForResult(Intent(this, AgentSignTypeSwitchActivity::class.java), signTypeRequestCode)
            }
            R.id.ll_container_status -> {
                startActivityForResult(Intent(this, AgentStatusActivity::class.java), statusRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == signTypeRequestCode) {
            // A cancelled or empty result leaves the views unchanged. The other two branches do
            // the same.
            if (data == null || resultCode != Activity.RESULT_OK) return
            val typeName = data.getStringExtra("result")
            signInTypeTv.text = typeName
            // Choosing a sign-in type always resets the status display to level 2, not signed in,
            // whatever the previous call state was.
            ivStatus.setImageLevel(2)
            tvStatus.text = "未签入"
        } else if (requestCode == showNumRequestCode) {
            if (data == null || resultCode != Activity.RESULT_OK) return
            val showNum = data.getStringExtra("result")
            // Uses the same "999999999" mapping as loadSettings, but a blank result is shown as it
            // is rather than as the default label.
            tvCallShowNum.text = if (showNum == "999999999") "自动" else showNum
        } else if (requestCode == statusRequestCode) {
            if (data == null || resultCode != Activity.RESULT_OK) return
            // The status picker's result must be a BusyTypeV0 under "result". Its ag_stat is used
            // directly as the image level and stat_reason as the label.
            var busyTypeV0 = data.getSerializableExtra("result") as BusyTypeV0
            tvStatus.text = busyTypeV0.stat_reason
            ivStatus.setImageLevel(busyTypeV0.ag_stat)
        }
        // Super runs for every request code, including codes not handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

}
