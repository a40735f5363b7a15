/*
 * Load-more footer that inflates a layout holding a loading container and a no-data label, and
 * chooses which to show from the state. loadMore does nothing here. setState drives all display:
 * LOADING shows the container, END shows the no-data label, and NORMAL hides the whole footer. The
 * given state is then stored.
 */
package net.branovio.ticket.view.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.branovio.ticket.R;
import net.branovio.ticket.view.recyclerview.base.BaseLoadMoreView;

public class DefaultLoadMoreView extends BaseLoadMoreView {

    private TextView noDataView;
    private LinearLayout loadMoreContainer;

    public DefaultLoadMoreView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_default_loading_more, null);
        addView(contentView);
        this.setGravity(Gravity.CENTER);
        noDataView = (TextView) contentView.findViewById(R.id.no_data);
        loadMoreContainer = (LinearLayout) contentView.findViewById(R.id.loadMore_Ll);
    }

    @Override
    public void loadMore() {
    }

    @Override
    public void setState(int state) {
        // The footer is made visible first so that loading and end show it again after normal hid
        // it.
        setVisibility(View.VISIBLE);
        switch (state) {
            case STATE_LOADING:
                loadMoreContainer.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the label's space while loading, whereas END removes the loading
                // container with GONE.
                noDataView.setVisibility(View.INVISIBLE);
                break;
            case STATE_NORMAL:
                setVisibility(View.GONE);
                break;
            case STATE_END:
                loadMoreContainer.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The state is stored even for values the switch does not handle, and those values leave
        // the footer visible with its children unchanged.
        this.state = state;
    }
}
