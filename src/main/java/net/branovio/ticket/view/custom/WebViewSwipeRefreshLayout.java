/*
 * Swipe-to-refresh container whose pull gesture works only while a separately supplied scrolling
 * view sits at its top, so dragging down inside scrolled content scrolls it instead of refreshing.
 */
package net.branovio.ticket.view.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class WebViewSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * onTouchEvent reads this view's scroll offset on every touch, so it has to be set through
     * setViewGroup before touches arrive.
     */
    private ViewGroup scrollTarget;

    public WebViewSwipeRefreshLayout(Context context) {
        super(context);
    }

    public WebViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup getViewGroup() {
        return this.scrollTarget;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.scrollTarget = viewGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The refresh gesture is only handled while the content is scrolled to the top
        boolean canRefresh = scrollTarget.getScrollY() <= 1;
        // One pixel of tolerance: scrollY 0 or 1 passes the event on, while 2 returns false
        // without reaching the base class.
        return canRefresh && super.onTouchEvent(event);
    }
}
