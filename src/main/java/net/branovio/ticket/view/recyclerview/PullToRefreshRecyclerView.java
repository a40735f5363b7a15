/*
 * Adds pull-to-refresh and load-more to a RecyclerView by putting a WrapAdapter in front of the
 * caller's adapter. The wrapper puts the refresh header at position 0 and the caller's rows after
 * it, shifted by getHeaderCount. While load-more is on, it also puts the footer last. onTouchEvent
 * moves the header with the finger and starts a refresh when release accepts it.
 * onScrollStateChanged starts a load when scrolling stops with the last position in view. The
 * refreshing and loadingMore flags keep either from starting while the other runs, until
 * refreshComplete or loadMoreComplete clears them.
 */
package net.branovio.ticket.view.recyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import net.branovio.ticket.listener.RecordItemClickListener;
import net.branovio.ticket.view.recyclerview.base.BaseLoadMoreView;
import net.branovio.ticket.view.recyclerview.base.BasePullToRefreshView;

/**
 * RecyclerView that wraps its adapter with a DefaultArrowRefreshHeaderView as the first row and a
 * DefaultLoadMoreView as the last row: pulling the header down past its height refreshes, scrolling
 * to the footer loads more.
 */
public class PullToRefreshRecyclerView extends RecyclerView {

    /**
     * Both view types must differ from every type the wrapped adapter returns, or its rows would
     * be handled as header or footer.
     */
    private static final int TYPE_REFRESH_HEADER = -10001;
    private static final int TYPE_LOAD_MORE_FOOTER = -10002;
    private static final int FOOTER_LOADING = BaseLoadMoreView.STATE_LOADING;
    private static final int FOOTER_DONE = BaseLoadMoreView.STATE_NORMAL;
    private static final int FOOTER_NO_MORE = BaseLoadMoreView.STATE_END;
    // The header follows the finger at half its speed.
    private static final float DRAG_RATE = 2;

    private BasePullToRefreshView refreshHeader;
    private BaseLoadMoreView loadMoreView;
    private Adapter adapter;
    private WrapAdapter wrapAdapter;
    private View emptyView;
    private OnRefreshListener refreshListener;
    private RecordItemClickListener itemClickListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;
    /**
     * -1 means no touch position is held, as between gestures.
     */
    private float lastY = -1;

    /**
     * On a full data-set change of the wrapped adapter, the wrapper redraws all rows, and the
     * empty view shows exactly while the wrapped adapter has no rows.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            if (emptyView != null) {
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    };

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new DefaultArrowRefreshHeaderView(context);
        loadMoreView = new DefaultLoadMoreView(context);
        loadMoreView.setState(FOOTER_DONE);
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setRefreshAndLoadMoreListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setRecordItemClickListener(RecordItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        // This adds or removes the footer row, so the wrapper must count its rows again.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * The rows before the adapter's first item; the adapter's position of a row is its position
     * here minus this count.
     */
    public int getHeaderCount() {
        return 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        wrapAdapter = new WrapAdapter();
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(dataObserver);
    }

    /**
     * Shows the header as refreshing and asks the listener for the first page.
     */
    public void setAutoRefresh() {
        if (pullRefreshEnabled && refreshListener != null) {
            // The header is switched to refreshing directly here, since no pull and release
            // gesture put it into that state.
            refreshHeader.listener.onStateChanged(BasePullToRefreshView.STATE_REFRESHING);
            startRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        refreshHeader.finishRefresh();
    }

    /**
     * Hides the footer, or leaves the no-more-data text, and shows the rows added meanwhile.
     */
    public void loadMoreComplete() {
        loadingMore = false;
        // Example: setNoMoreData(true) during a load only records the flag, and the footer
        // switches to its end state here.
        loadMoreView.setState(noMoreData ? FOOTER_NO_MORE : FOOTER_DONE);
        wrapAdapter.notifyDataSetChanged();
    }

    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (!loadingMore) {
            loadMoreView.setState(noMore ? FOOTER_NO_MORE : FOOTER_DONE);
        }
    }

    private void startRefresh() {
        refreshing = true;
        // A refresh starts again from the first page, so later pages may load again.
        noMoreData = false;
        loadMoreView.setState(FOOTER_DONE);
        // refreshing stays true until the caller calls refreshComplete, so neither a pull nor a
        // scroll can start another refresh or a load in the meantime.
        refreshListener.onRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event set lastY for this gesture, the first event seen sets it, so that event
        // gives a delta of 0.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (canPullRefresh()) {
                    // Example: a finger move of 100 pixels moves the header by 100 / 2 = 50.
                    refreshHeader.moveHeader(deltaY / DRAG_RATE);
                    // While the header is pulled open the list itself does not scroll.
                    if (refreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            // Up, cancel and every other action end the gesture: lastY is cleared, and a true
            // result from release starts a refresh.
            default:
                lastY = -1;
                if (canPullRefresh() && refreshHeader.release()) {
                    startRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * No pull is tracked during a refresh or a load, so neither can start while the other runs.
     */
    private boolean canPullRefresh() {
        // The header is attached only while the list is scrolled to its top.
        return pullRefreshEnabled && refreshListener != null && !refreshing && !loadingMore
                && refreshHeader.getParent() != null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // An empty wrapped adapter never starts a load, so its first rows must come from a refresh
        // or from the caller.
        if (state != SCROLL_STATE_IDLE || refreshListener == null || !loadMoreEnabled || loadingMore
                || refreshing || noMoreData || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        // When load-more is on, the last wrapper position is the footer. Example: 20 rows give 1 +
        // 20 + 1 = 22 positions, so a load starts once position 21 is visible.
        if (layoutManager.findLastVisibleItemPosition() >= wrapAdapter.getItemCount() - 1) {
            loadingMore = true;
            loadMoreView.setState(FOOTER_LOADING);
            refreshListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (loadMoreEnabled && position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return adapter.getItemViewType(position - getHeaderCount());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new ViewHolder(refreshHeader) {
                };
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                return new ViewHolder(loadMoreView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOAD_MORE_FOOTER) {
                // Header and footer are the views this class already holds, so there is nothing to
                // bind.
                return;
            }
            final int dataPosition = position - getHeaderCount();
            // Set before the adapter binds, so an adapter that handles its rows' clicks itself
            // keeps its own listener.
            if (itemClickListener != null) {
                // viewType here is the wrapped adapter's own type, so the listener learns which
                // kind of row was tapped and where it sits in the wrapped data.
                holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(viewType, dataPosition, v));
            }
            adapter.onBindViewHolder(holder, dataPosition);
        }

        @Override
        public int getItemCount() {
            // Example: 5 rows with load-more on give 1 + 5 + 1 = 7.
            return getHeaderCount() + adapter.getItemCount() + (loadMoreEnabled ? 1 : 0);
        }
    }
}
