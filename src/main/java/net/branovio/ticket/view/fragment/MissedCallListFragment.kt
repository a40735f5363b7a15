/*
 * Shows missed calls as a paged pull-to-refresh list of 20 rows per page. Refreshing resets the
 * page to 1 and replaces the list. Loading more requests the current pageIndex and appends to it.
 * Each success advances pageIndex only when rows come back. Tapping a row either dials through the
 * parent CallRecordsTabFragment or opens CallDetailsActivity.
 */
package net.branovio.ticket.view.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import kotlinx.android.synthetic.main.fragment_missed_call.*
import net.branovio.ticket.R
import net.branovio.ticket.listener.RecordItemClickListener
import net.branovio.ticket.base.BaseFragment
import net.branovio.ticket.model.CallRecordItemInfo
import net.branovio.ticket.model.CallRecordListInfo
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.util.ActiveCallHelper
import net.branovio.ticket.view.adapter.CallRecordListAdapter
import net.branovio.ticket.view.activity.CallDetailsActivity
import net.branovio.ticket.view.recyclerview.PullToRefreshRecyclerView

/**
 * 错过的来电(未接电话)
 */
class MissedCallListFragment : BaseFragment(), RecordItemClickListener, PullToRefreshRecyclerView.OnRefreshListener {
    
    private lateinit var mListAdapter: CallRecordListAdapter
    /**
     * The adapter is handed this same list, so it is changed in place and never reassigned.
     */
    private val records: MutableList<CallRecordItemInfo> = mutableListOf()
    private val pageSize = 20
    /**
     * The next page to request, starting at 1.
     */
    private var pageIndex = 1
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        initRecyclerView()
    }
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_missed_call
    }
    
    /**
     * 初始化列表
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context)
        ptrRecyclerView.layoutManager = layoutManager
        ptrRecyclerView.setPullRefreshEnabled(true)
        ptrRecyclerView.setRefreshAndLoadMoreListener(this)
        ptrRecyclerView.setLoadMoreEnabled(true)
        ptrRecyclerView.setEmptyView(emptyView)
        mListAdapter = CallRecordListAdapter(context!!,
                                             records,
                                             ptrRecyclerView)
        mListAdapter.setRecordItemClickListener(this)
        // Puts the shared adapter into its missed-call display mode.
        mListAdapter.setMissedCall(true)
        ptrRecyclerView.setAdapter(mListAdapter)
        ptrRecyclerView.setAutoRefresh()
    }
    
    /**
     * 获取通话记录数据列表
     */
    private fun loadRecords() {
        ApiClient.getMissedCalls(pageIndex, pageSize, object : ApiCallback<CallRecordListInfo> {
            override fun onSuccess(data: CallRecordListInfo?) {
                // The reply can arrive after the view is destroyed, and the synthetic
                // ptrRecyclerView would then be unavailable.
                if (view == null) return
                data?.let {
                    // A total below one page, for example 15 < 20, turns off load-more entirely.
                    if (pageSize > it.total) ptrRecyclerView.setLoadMoreEnabled(false)
                    
                    // For example, on page 2 with a total of 35, 20*2 = 40 >= 35, so the list is
                    // marked as having no more data.
                    if (pageSize * pageIndex >= it.total) ptrRecyclerView.setNoMoreData(true)
                    // Page 1 means a refresh, so old rows are dropped before the new ones are
                    // added.
                    if (pageIndex == 1) records.clear()
                    if (it.rows.isNotEmpty()) {
                        records.addAll(it.rows)
                        // An empty page leaves pageIndex unchanged, so the next load asks for the
                        // same page again.
                        pageIndex++
                    }
                    finishRefresh()
                }
            }
            
            override fun onError(error: ApiError) {
                if (view == null) return
                // On failure, both indicators are stopped and the records are left as they were,
                // and the error is only logged.
                if (ptrRecyclerView.isRefreshing()) ptrRecyclerView.refreshComplete()
                if (ptrRecyclerView.isLoadingMore()) ptrRecyclerView.loadMoreComplete()
                ActiveCallHelper.getInstance().log(error.msg)
            }
        })
    }
    
    /**
     * 自动刷新[onPull down to refresh]事件回调
     */
    override fun onRefresh() {
        pageIndex = 1
        // Turned back on because an earlier short result may have disabled it.
        ptrRecyclerView.setLoadMoreEnabled(true)
        loadRecords()
    }
    
    /**
     * 上拉加载更多[onPush up to load more]事件回调
     */
    override fun onLoadMore() {
        loadRecords()
    }
    
    /**
     * 结束刷新或加载更多状态
     */
    private fun finishRefresh() {
        ActiveCallHelper.getInstance().log("开始刷新 数据源长度 --> " + records.size)
        ActiveCallHelper.getInstance().log("${pageIndex}")
        // The adapter is notified here only on the refresh branch.
        if (ptrRecyclerView.isLoadingMore()) {
            ptrRecyclerView.loadMoreComplete()
        } else if (ptrRecyclerView.isRefreshing()) {
            ptrRecyclerView.refreshComplete()
            mListAdapter.notifyDataSetChanged()
        }
    }
    
    /**
     * adapter事件回调
     */
    override fun onItemClick(action: Int, position: Int, view: View?) {
        ActiveCallHelper.getInstance().log("$position")
        ActiveCallHelper.getInstance().log("$position")
        when (action) {
            0 -> {
                // Needs this fragment to be hosted inside CallRecordsTabFragment, or the cast
                // throws.
                val parentFragment = getParentFragment() as CallRecordsTabFragment
                parentFragment.checkAgentStatusAndDial(records[position].cus_phone)
            }
            1 -> {
                val info = records[position]
                val intent = Intent(context, CallDetailsActivity::class.java)
                // The whole record is passed to the details screen under the key "content", and
                // actions other than 0 and 1 are ignored.
                intent.putExtra("content", info)
                startActivity(intent)
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
}
