/*
 * Looks up two required views under a root view, the title text and the number list, and stores
 * them in fields of AgentCalloutNumListActivity, then clears those fields in unbind. The target
 * reference links to the activity and also marks the bindings as live, so one bind allows at most
 * one successful unbind.
 */
package net.branovio.ticket.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public final class AgentCalloutNumListActivity_ViewBinding implements Unbinder {
    private AgentCalloutNumListActivity target;

    @UiThread
    public AgentCalloutNumListActivity_ViewBinding(AgentCalloutNumListActivity target) {
        // Searches from the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AgentCalloutNumListActivity_ViewBinding(AgentCalloutNumListActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
        target.rvNumList = Utils.findRequiredViewAsType(source, R.id.rv_num_list, "field 'rvNumList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AgentCalloutNumListActivity target = this.target;
        // A second call finds target null and throws, so the bindings are never cleared twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.rvNumList = null;
    }
}
