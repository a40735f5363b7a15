/*
 * Abstract footer for a list's "load more" indicator, whose subclasses supply the content, the
 * state handling and the load action. The constructor makes the view full width and as tall as its
 * content, then calls init, which runs before any subclass field initializers, so init must not
 * rely on them.
 */
package net.branovio.ticket.view.recyclerview.base;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class BaseLoadMoreView extends LinearLayout {

    public static final int STATE_NORMAL = 0; // 正常
    public static final int STATE_LOADING = 1; // 加载中...
    public static final int STATE_END = 2; // 没有更多内容了哦~

    /**
     * Starts as STATE_LOADING rather than STATE_NORMAL; getState returns this field, and only
     * subclasses, through setState, are expected to change it.
     */
    public int state = STATE_LOADING;
    public View contentView;

    public BaseLoadMoreView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init(context);
    }

    public abstract void init(Context context);

    public abstract void setState(int state);

    public int getState(){return state;}

    public abstract void loadMore();
}
