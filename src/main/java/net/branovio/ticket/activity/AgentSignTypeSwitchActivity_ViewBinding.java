/*
 * Fills the title and recyclerView fields of AgentSignTypeSwitchActivity from required views found
 * under a root view, and sets them back to null in unbind. this.target is cleared before the
 * fields, so a repeated unbind fails fast with IllegalStateException.
 */
package net.branovio.ticket.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.branovio.ticket.R;

public final class AgentSignTypeSwitchActivity_ViewBinding implements Unbinder {
    private AgentSignTypeSwitchActivity target;

    @UiThread
    public AgentSignTypeSwitchActivity_ViewBinding(AgentSignTypeSwitchActivity target) {
        // Delegates with the decor view as the root, so call it only after the activity's content
        // view is in place.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AgentSignTypeSwitchActivity_ViewBinding(AgentSignTypeSwitchActivity target, View source) {
        this.target = target;

        // Throws if R.id.title is absent or is not a TextView; the quoted field name goes into
        // that error message.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        AgentSignTypeSwitchActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.recyclerView = null;
    }
}
