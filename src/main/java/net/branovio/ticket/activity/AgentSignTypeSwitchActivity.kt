package net.branovio.ticket.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import butterknife.BindView

import net.branovio.ticket.R
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.listener.RecordItemClickListener
import net.branovio.ticket.model.AgentSignType
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.util.ToastUtil
import net.branovio.ticket.view.adapter.SignTypeAdapter

/**
 * Lets the agent switch between the two fixed sign types, PHONE and SIP, and returns the new type
 * to the screen that opened it. The adapter highlights the type saved under "agent_sign_type", or
 * PHONE if nothing is saved. Tapping the saved type only closes the screen. Tapping the other type
 * calls the server with the saved "work" value, and the type is saved and returned only after the
 * server confirms. On failure the screen stays open, shows the error and passes it to
 * ActiveCallHelper.
 */
class AgentSignTypeSwitchActivity : StatusBarTintActivity(), RecordItemClickListener {

    @BindView(R.id.title) internal lateinit var title: TextView
    @BindView(R.id.recyclerView) internal lateinit var recyclerView: RecyclerView

    private lateinit var signTypeAdapter: SignTypeAdapter
    /**
     * The order matters because onItemClick indexes this list by adapter position, so position 0
     * is PHONE and position 1 is SIP.
     */
    private val signTypes: List<String> = listOf(AgentSignType.PHONE.type, AgentSignType.SIP.type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_sign_type_switch)
        initViews()
    }

    private fun initViews() {
        title.text = "外呼模式"
        // Passing PHONE as the default means PHONE shows as selected when no type has been saved
        // yet.
        signTypeAdapter = SignTypeAdapter(this, signTypes, ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = signTypeAdapter
        signTypeAdapter.setOnItemClickListener(this)
    }

    override fun onItemClick(eventType: Int, position: Int, view: View?) {
        // Selecting the current type just closes the screen
        if (signTypes[position] == ObjectPrefs.getObject("agent_sign_type", "")) finish() else switchSignType(signTypes[position])
    }

    private fun switchSignType(signType: String) {
        showLoading()
        val workId = ObjectPrefs.getObject("work", "") as String
        // The request carries only workId; the chosen signType stays in this closure and is used
        // only after success.
        ApiClient.switchSignType(workId, object : ApiCallback<Any> {
            override fun onSuccess(result: Any?) {
                hideLoading()
                // Saved only here, so a failed switch leaves the stored type and the returned
                // result unchanged.
                ObjectPrefs.put("agent_sign_type", signType)
                setResult(Activity.RESULT_OK, Intent().putExtra("result", signType))
                finish()
            }

            override fun onError(error: ApiError) {
                hideLoading()
                ToastUtil.showShortApp(error.msg)
                // Besides the toast, the error message goes to ActiveCallHelper.handleError.
                ActiveCallHelper.getInstance().handleError(error.msg)
            }
        })
    }
}
