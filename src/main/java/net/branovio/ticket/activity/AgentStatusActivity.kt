package net.branovio.ticket.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import butterknife.BindView

import net.branovio.ticket.R
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.listener.RecordItemClickListener
import net.branovio.ticket.model.BusyTypeV0
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.util.ToastUtil
import net.branovio.ticket.view.adapter.BusyTypeAdapter

/**
 * Lets the agent set their state to ready or to one of the busy reasons fetched from the server.
 * loadStatusList fetches the busy reasons, and initList puts a local "ready" entry in front of
 * them and highlights the id saved under "call_busy_type". A tap at position 0 calls setIdleStatus
 * and any other position calls setBusyStatus. Both close at once if the tapped id matches the
 * saved one; otherwise they call the server and, on success, return the BusyTypeV0 as "result"
 * with RESULT_OK. This class only reads "call_busy_type" and never writes it.
 */
class AgentStatusActivity : StatusBarTintActivity(), RecordItemClickListener {

    @BindView(R.id.title) internal lateinit var tvTitle: TextView
    @BindView(R.id.rv_state_list) internal lateinit var rvStatusList: RecyclerView

    /**
     * Assigned only in initList, so it exists only after the busy reasons have loaded.
     */
    lateinit var listAdapter: BusyTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_status)
        tvTitle.text = "坐席闲忙"
        loadStatusList()
    }

    private fun loadStatusList() {
        showLoading("正在拉取数据")
        // The value saved under "company" is what getBusyTypes receives.
        val company = ObjectPrefs.getObject("company", "") as String
        ApiClient.getBusyTypes(company, object : ApiCallback<List<BusyTypeV0>> {
            override fun onSuccess(result: List<BusyTypeV0>?) {
                hideLoading()
                // Copied into a mutable list so initList can insert the ready entry at the front.
                initList(result!!.toMutableList())
            }

            override fun onError(error: ApiError) {
                hideLoading()
                // On failure initList never runs, so the list stays empty and no clicks can reach
                // listAdapter.
                ToastUtil.showShortApp(error.msg)
            }
        })
    }

    private fun initList(stateList: MutableList<BusyTypeV0>) {
        // Stored as a string; it is parsed to Long when the selection is applied below.
        val startId = ObjectPrefs.getObject("call_busy_type", "") as String
        // The "ready" state always sits at position 0
        val idle = BusyTypeV0()
        // Id 0 stands for ready: if "0" is saved, tapping this entry only closes the screen.
        idle.id = 0L
        idle.ag_stat = 0
        idle.stat_reason = "就绪"
        // Inserting here shifts every server entry down by one, so server item i appears at
        // position i+1.
        stateList.add(0, idle)
        listAdapter = BusyTypeAdapter(this, stateList)
        listAdapter.setOnItemClickListener(this)
        rvStatusList.layoutManager = LinearLayoutManager(this)
        rvStatusList.adapter = listAdapter
        // The saved value must be a numeric string such as "3", because it is passed through
        // toLong.
        if (!TextUtils.isEmpty(startId)) listAdapter.setSelectedId(startId.toLong())
    }

    override fun onItemClick(eventType: Int, itemPosition: Int, itemView: View?) {
        val busyTypeV0 = listAdapter.getItem(itemPosition)
        // The position, not the id, decides the request, so only the inserted entry at position 0
        // sends setAgentReady.
        if (itemPosition == 0) setIdleStatus(busyTypeV0) else setBusyStatus(busyTypeV0)
    }

    fun setIdleStatus(busyTypeV0: BusyTypeV0) {
        // Compares the id as text against the saved string; for example, id 5 becomes "5" and
        // matches a saved "5".
        if (busyTypeV0.id.toString() == ObjectPrefs.getObject("call_busy_type", "")) {
            finish()
            return
        }
        val workno = ObjectPrefs.getObject("work", "") as String
        ApiClient.setAgentReady(workno, object : ApiCallback<Any> {
            override fun onSuccess(result: Any?) {
                listAdapter.setSelectedId(busyTypeV0.id)
                val intent = Intent()
                intent.putExtra("result", busyTypeV0)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onError(error: ApiError) {
                // No loader is shown for this request; on failure the screen stays open with the
                // old selection.
                ToastUtil.showShortApp(error.msg)
            }
        })
    }

    fun setBusyStatus(busyTypeV0: BusyTypeV0) {
        if (busyTypeV0.id.toString() == ObjectPrefs.getObject("call_busy_type", "")) {
            finish()
            return
        }
        val workno = ObjectPrefs.getObject("work", "") as String
        // The Long id is narrowed with toInt for the busy request, which keeps only its low 32
        // bits.
        val busyType = busyTypeV0.id.toInt()
        val busyName = busyTypeV0.stat_reason
        ApiClient.setAgentBusy(workno, busyType, busyName, object : ApiCallback<Any> {
            override fun onSuccess(result: Any?) {
                listAdapter.setSelectedId(busyTypeV0.id)
                val intent = Intent()
                // The whole BusyTypeV0 is put in the Intent, so the receiving screen gets the id
                // and stat_reason together.
                intent.putExtra("result", busyTypeV0)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onError(error: ApiError) {
                ToastUtil.showShortApp(error.msg)
            }
        })
    }
}
