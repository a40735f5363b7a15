/*
 * Pull-to-refresh header that shows an arrow, a status text, a loading spinner and the last
 * refresh time, and redraws them on each state change. The constructor registers the header as its
 * own state listener, so state changes reach onStateChanged. init inflates the layout, prepares
 * two arrow rotations and records refreshHeight from a measure pass. onStateChanged reads or saves
 * the last refresh time through RefreshTimeHelper under refreshTag. destroy cancels and drops the
 * animations.
 */
package net.branovio.ticket.view.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.branovio.ticket.R;
import net.branovio.ticket.view.custom.IOSLoadingView;
import net.branovio.ticket.view.recyclerview.base.BasePullToRefreshView;

/**
 * 基本的刷新头
 *
 */
public class DefaultArrowRefreshHeaderView extends BasePullToRefreshView implements BasePullToRefreshView.StateListener {

    private ImageView arrowView;

    private TextView statusView;
    private IOSLoadingView loadingView;
    //最后刷新时间
    private TextView lastRefreshTimeView;
    //最后刷新的容器
    private LinearLayout refreshTimeContainer;

    private Animation flipUpAnimation;
    private Animation flipDownAnimation;

    private Context context;

    private static final int ROTATE_DURATION = 180;

    public DefaultArrowRefreshHeaderView(Context context) {
        super(context);
        // Without this assignment the base class would have no listener, and onStateChanged would
        // never update the arrow or texts.
        this.listener = this;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_default_arrow_refresh, null);
        refreshTimeContainer = (LinearLayout) headerView.findViewById(R.id.refresh_time_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        this.setLayoutParams(params);
        this.setPadding(0, 0, 0, 0);
        // The inflated header is added with zero height, so it stays hidden until its height is
        // changed. Bottom gravity keeps the content pinned to the lower edge as the height grows.
        this.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        this.setGravity(Gravity.BOTTOM);
        arrowView = (ImageView) headerView.findViewById(R.id.refresh_arrow);
        statusView = (TextView) headerView.findViewById(R.id.refresh_status_tv);
        loadingView = (IOSLoadingView) headerView.findViewById(R.id.av_progressbar);
        lastRefreshTimeView = (TextView) headerView.findViewById(R.id.last_refresh_time);

        // Both rotations pivot on the arrow's centre and last ROTATE_DURATION (180 ms). flipUp
        // turns 0 to -180 degrees and flipDown turns -180 back to 0, and fillAfter keeps the arrow
        // in its end pose between states.
        flipUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(ROTATE_DURATION);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                .RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setDuration(ROTATE_DURATION);
        flipDownAnimation.setFillAfter(true);
        // refreshHeight is the height that onStateChanged animates the header to when refreshing
        // starts.
        measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        refreshHeight = getMeasuredHeight();
    }

    /**
     * 是否显示最后刷新时间的标签
     *
     * @param visible
     */
    @Override
    public void setRefreshTimeVisible(boolean visible) {
        // Does nothing if the container has not been found yet.
        if (refreshTimeContainer != null) {
            refreshTimeContainer.setVisibility(visible ? View.VISIBLE : GONE);
        }
    }

    @Override
    public void destroy() {
        if (loadingView != null) {
            // Only the reference is dropped here. The null checks on loadingView in onStateChanged
            // let state changes still run after destroy.
            loadingView = null;
        }
        if (flipUpAnimation != null) {
            flipUpAnimation.cancel();
            flipUpAnimation = null;
        }
        if (flipDownAnimation != null) {
            flipDownAnimation.cancel();
            flipDownAnimation = null;
        }
    }

    @Override
    public void onStateChanged(int newState) {
        // Repeating the current state is ignored, so a pull that stays in one state does not
        // restart the flip animation.
        if (newState == state) {
            return;
        }
        // REFRESHING hides the arrow, shows the spinner and grows the header to refreshHeight.
        // DONE hides both. Every other state shows the arrow without the spinner.
        if (newState == STATE_REFRESHING) {
            arrowView.clearAnimation();
            arrowView.setVisibility(INVISIBLE);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            animateHeight(refreshHeight);
        } else if (newState == STATE_DONE) {
            arrowView.setVisibility(View.INVISIBLE);
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        } else {
            arrowView.setVisibility(View.VISIBLE);
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }
        switch (newState) {
            case STATE_NORMAL:
                // NORMAL and RELEASE_TO_REFRESH both show the stored time. NORMAL flips the arrow
                // back down and RELEASE flips it up.
                long normalTime = RefreshTimeHelper.getLastRefreshTime(context, refreshTag);
                lastRefreshTimeView.setText(RefreshTimeHelper.formatRefreshTime(normalTime));
                arrowView.clearAnimation();
                arrowView.startAnimation(flipDownAnimation);
                statusView.setText(R.string.ptr_pull_to_refresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                long readyTime = RefreshTimeHelper.getLastRefreshTime(context, refreshTag);
                lastRefreshTimeView.setText(RefreshTimeHelper.formatRefreshTime(readyTime));
                arrowView.clearAnimation();
                arrowView.startAnimation(flipUpAnimation);
                statusView.setText(R.string.ptr_release_refresh);
                break;
            case STATE_REFRESHING:
                long refreshHeaderTime = RefreshTimeHelper.getLastRefreshTime(context, refreshTag);
                lastRefreshTimeView.setText(RefreshTimeHelper.formatRefreshTime(refreshHeaderTime));
                statusView.setText(R.string.ptr_refreshing);
                break;
            case STATE_DONE:
                // Saving the current time on DONE is what the next NORMAL, RELEASE or REFRESHING
                // state reads back for the time label.
                RefreshTimeHelper.saveRefreshTime(context, System.currentTimeMillis(), refreshTag);
                statusView.setText(R.string.ptr_refresh_done);
                break;
            default:
        }
        // The state is stored only after all updates, because the equality check at the top
        // compares against the previous state.
        state = newState;
    }
}
