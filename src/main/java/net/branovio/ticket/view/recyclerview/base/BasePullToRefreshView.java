/*
 * Abstract pull-to-refresh header whose visible size is the layout-params height of headerView. A
 * drag feeds moveHeader, finger-up calls release, and finishRefresh ends a refresh, with each step
 * reporting state changes through listener. This class never writes state itself, so state changes
 * only if the listener or a subclass updates it. init must assign headerView with LinearLayout
 * params, and listener must be set before any drag.
 */
package net.branovio.ticket.view.recyclerview.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

public abstract class BasePullToRefreshView extends LinearLayout {

    public static final int STATE_NORMAL = 0; // 正常 或 下拉刷新先...

    public static final int STATE_RELEASE_TO_REFRESH = 1; // 松开刷新

    public static final int STATE_REFRESHING = 2; // 加载中

    public static final int STATE_DONE = 3; // 加载完成

    public View headerView;

    public int state = STATE_NORMAL;

    /**
     * Threshold height: pulling past it arms a refresh, and during a refresh the header rests at
     * this height.
     */
    public int refreshHeight;

    public StateListener listener;

    public String refreshTag = "REFRESH_TIME_KEY";

    public BasePullToRefreshView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init(context);
    }

    public abstract void init(Context context);

    public abstract void destroy();

    public abstract void setRefreshTimeVisible(boolean show);

    public void moveHeader(float deltaY) {
        // Acts only when the header is already showing or the drag goes downward. For example,
        // with refreshHeight 100, a visible height of 80 and deltaY 30, the height becomes 110,
        // and the state reported is STATE_RELEASE_TO_REFRESH.
        if (getVisibleHeight() > 0 || deltaY > 0) {
            setVisibleHeight((int) deltaY + getVisibleHeight());
            // Skips state reports while a refresh is running or finishing.
            if (state <= STATE_RELEASE_TO_REFRESH) {// 未处于刷新状态
                if (getVisibleHeight() > refreshHeight) {
                    listener.onStateChanged(STATE_RELEASE_TO_REFRESH);
                } else {
                    listener.onStateChanged(STATE_NORMAL);
                }
            }
        }
    }

    public boolean release() {
        boolean isOnRefresh = false;
        final int height = getVisibleHeight();

        // Returns true only when this call starts a refresh.
        if (height > refreshHeight && state < STATE_REFRESHING) {
            isOnRefresh = true;
            listener.onStateChanged(STATE_REFRESHING);
        }

        // These checks run after the listener call so that they see a state the listener may just
        // have set: a refresh holds the header at refreshHeight, and anything else collapses it.
        if (state != STATE_REFRESHING) {
            animateHeight(0);
        }

        if (state == STATE_REFRESHING) {
            animateHeight(refreshHeight);
        }
        return isOnRefresh;
    }

    public interface StateListener {
        void onStateChanged(int newState);
    }

    public void finishRefresh() {
        listener.onStateChanged(STATE_DONE);
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                resetHeader();
            }
        }, 200);
    }

    public void resetHeader() {

        animateHeight(0);

        // The 500 ms delay outlasts the 300 ms collapse animation, so STATE_NORMAL is reported
        // after the header is hidden.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                listener.onStateChanged(STATE_NORMAL);
            }
        }, 500);

    }

    public int getState() {
        return state;
    }

    public void animateHeight(int height) {
        // Animates from the current height to the target over 300 ms, setting the height on each
        // frame.
        final ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setVisibleHeight((int) animator.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setVisibleHeight(int height) {
        // Negative heights are clamped: a height of 20 with deltaY -50 gives -30, which is stored
        // as 0.
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        return lp.height;
    }

    public void setRefreshTag(String refreshTag) {
        this.refreshTag = refreshTag;
    }

}
