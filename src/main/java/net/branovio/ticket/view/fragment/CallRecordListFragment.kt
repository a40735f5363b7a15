/*
 * Shows a paged list of call records in a pull-to-refresh recycler view, and dials the number or
 * opens the details when an item is tapped. initRecyclerView wires the layout manager, the refresh
 * and load-more listener and an adapter over the shared records list, then asks for an automatic
 * refresh. onRefresh resets pageIndex to 1, while onLoadMore keeps the current page. Both go
 * through loadRecords, whose success path updates records, advances pageIndex and ends the refresh
 * or load-more state through finishRefreshState. The adapter holds the same list instance, so
 * changes made here are exactly what it displays.
 */
package net.branovio.ticket.view.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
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

class CallRecordListFragment : BaseFragment(), RecordItemClickListener,
    PullToRefreshRecyclerView.OnRefreshListener {

    /**
     * This is the 1-based number of the next page to request, and it advances only when a page
     * comes back with rows.
     */
    private var pageIndex = 1
    private val pageSize = 20
    /**
     * The adapter receives this same instance, so clear and addAll here change the displayed data
     * directly.
     */
    private val records: MutableList<CallRecordItemInfo> = mutableListOf()
    private lateinit var listAdapter: CallRecordListAdapter

    override fun getLayoutId(): Int
        = R.layout.fragment_call_record_sub

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .layoutManager = linearLayoutManager
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .setPullRefreshEnabled(true)
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .setRefreshAndLoadMoreListener(this)
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .setLoadMoreEnabled(true)
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .setRecordItemClickListener(this)

        listAdapter = CallRecordListAdapter(
            context!!, records,
            requireView().findViewById(R.id.ptrRecyclerView)
        )
        listAdapter.setRecordItemClickListener(this)
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .adapter = listAdapter

        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .setAutoRefresh()
    }

    private fun loadRecords() {
        ApiClient.getCallRecords(
            pageIndex, pageSize,
            object : ApiCallback<CallRecordListInfo> {
                override fun onSuccess(data: CallRecordListInfo?) {
                    // The screen may be gone by the time the answer comes.
                    if (view == null) return
                    data?.let {
                        // When the total is below one page size, everything fits on page 1, so
                        // load-more is switched off. For example, a total of 15 is less than 20.
                        if (pageSize > data.total) {
                            requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                                .setLoadMoreEnabled(false)
                        }

                        // This check uses pageIndex before it is incremented. On page 2 with a
                        // total of 35, 20 * 2 = 40 >= 35, so the list is marked as having no more
                        // data.
                        if (pageSize * pageIndex >= data.total) {
                            requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                                .setNoMoreData(true)
                        }

                        // Only a first-page response replaces the list, even when it comes back
                        // with no rows.
                        if (pageIndex == 1) {
                            records.clear()
                        }
                        // An empty page leaves pageIndex unchanged, so the next load-more asks for
                        // the same page again.
                        if (data.rows.isNotEmpty()) {
                            records.addAll(data.rows)
                            ++pageIndex
                        }

                        // This runs for empty pages as well, so the active indicator is stopped in
                        // both cases.
                        finishRefreshState()
                    }
                }

                // On failure, records and pageIndex are left as they were, so a retry requests the
                // same page. The code stops whichever indicator is active and shows the error
                // message.
                override fun onError(error: ApiError) {
                    if (view == null) return
                    if (requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                            .isRefreshing
                    ) {
                        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                            .refreshComplete()
                    }
                    if (requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                            .isLoadingMore
                    ) {
                        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                            .loadMoreComplete()
                    }

                    ActiveCallHelper.getInstance().showMessage(error.msg)
                }
            }
        )
    }


    override fun onRefresh() {
        pageIndex = 1
        // Load-more may have been switched off by a short earlier list.
        requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
            .setLoadMoreEnabled(true)
        loadRecords()
    }

    override fun onLoadMore() {
        loadRecords()
    }

    private fun finishRefreshState() {
        ActiveCallHelper.getInstance()
            .showMessage("开始刷新 数据源长度 --> ${records.size}")
        ActiveCallHelper.getInstance().showMessage("当前页数 --> $pageIndex")
        // Only the refresh branch calls notifyDataSetChanged. The load-more branch calls
        // loadMoreComplete alone.
        if (requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                .isLoadingMore
        ) {
            requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                .loadMoreComplete()
        } else {
            if (requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                    .isRefreshing
            ) {
                requireView().findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)
                    .refreshComplete()
                listAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClick(eventType: Int, position: Int, view: View?) {
        ActiveCallHelper.getInstance().showMessage("当前点击index -->  $position")
        // eventType 0 dials the record's cus_phone through the parent, which must be a
        // CallRecordsTabFragment or the cast throws ClassCastException. eventType 1 opens the
        // details screen, and any other value does nothing.
        when (eventType) {
            0 -> (parentFragment as CallRecordsTabFragment).checkAgentStatusAndDial(
                records[position].cus_phone
            )

            1 -> {
                //开始跳转到详情页面
                // The record travels as the "content" extra.
                startActivity(
                    Intent(context, CallDetailsActivity::class.java).apply {
                        putExtra(
                            "content", records[position]
                        )
                    })
            }
        }
    }

    /**
     * This only defers to the superclass and adds no cleanup of its own.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
