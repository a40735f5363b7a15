/*
 * Shows the outbound caller numbers fetched from the server, highlights the one saved under
 * "outgoint_num", and hands the tapped number back to the screen that opened it. onCreate binds
 * the views and starts loadNumList. A successful fetch goes to initList, which builds the adapter
 * and marks the saved number. onItemClick saves the new choice and finishes with RESULT_OK and a
 * "result" extra. If the fetch fails, only the loader is hidden and the list stays empty.
 */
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
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.view.adapter.NumListAdapter

class AgentCalloutNumListActivity : StatusBarTintActivity(), RecordItemClickListener {

    @BindView(R.id.title) internal lateinit var tvTitle: TextView
    @BindView(R.id.rv_num_list) internal lateinit var rvNumList: RecyclerView

    /**
     * Assigned only in initList, after a successful fetch; onItemClick can use it because clicks
     * can only come from items this adapter shows.
     */
    lateinit var listAdapter: NumListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_show_num_list)

        tvTitle.setText(R.string.call_show_num)

        rvNumList.setHasFixedSize(true)

        loadNumList()
    }

    private fun loadNumList() {
        // The loader is hidden in both callbacks, so neither outcome leaves it on screen.
        showLoading("正在拉取数据")
        ApiClient.getOutgoingNumbers(object : ApiCallback<List<String>> {
            override fun onSuccess(result: List<String>?) {
                hideLoading()
                // Copied into a mutable list because NumListAdapter takes a MutableList.
                initList(result!!.toMutableList())
            }

            override fun onError(error: ApiError) {
                hideLoading()
            }
        })
    }

    private fun initList(numList: MutableList<String>) {
        // Read under the same key that onItemClick writes, so a number picked earlier is
        // highlighted when the screen opens again.
        val curNum = ObjectPrefs.getObject("outgoint_num", "") as String
        listAdapter = NumListAdapter(this, numList)
        listAdapter.setOnItemClickListener(this)
        rvNumList.layoutManager = LinearLayoutManager(this)
        rvNumList.adapter = listAdapter
        // Mark the previously chosen number, if any
        if (!TextUtils.isEmpty(curNum)) {
            listAdapter.setSelectedNum(curNum)
        }
    }

    override fun onItemClick(eventType: Int, itemPosition: Int, itemView: View?) {
        val number = listAdapter.getItem(itemPosition)
        listAdapter.setSelectedNum(number)
        // Saved before the screen finishes, so the next initList finds this number even if the
        // caller ignores the result.
        ObjectPrefs.put("outgoint_num", number)
        val intent = Intent()
        intent.putExtra("result", number)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
