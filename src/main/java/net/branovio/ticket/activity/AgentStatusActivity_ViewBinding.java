/*
 * Binds the title text and the status list views of AgentStatusActivity from a root view into its
 * fields, and releases them in unbind. Both lookups are required, so a layout that lacks either id
 * stops the binding with an exception.
 */
package net.branovio.ticket.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public final class AgentStatusActivity_ViewBinding implements Unbinder {
    private AgentStatusActivity target;

    @UiThread
    public AgentStatusActivity_ViewBinding(AgentStatusActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AgentStatusActivity_ViewBinding(AgentStatusActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
        // Field rvStatusList reads from id rv_state_list, so the layout must keep that exact id.
        target.rvStatusList = Utils.findRequiredViewAsType(source, R.id.rv_state_list, "field 'rvStatusList'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AgentStatusActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind throw, so each binding is released only
        // once.
        this.target = null;

        target.tvTitle = null;
        target.rvStatusList = null;
    }
}
