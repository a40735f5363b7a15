/*
 * Lists OutGoingNumV0 entries as option rows labelled by their phone field. isSelected returns
 * false for every item, so no row is ever highlighted.
 */
package net.branovio.ticket.view.adapter;

import android.content.Context;

import java.util.List;

import net.branovio.ticket.model.OutGoingNumV0;

/**
 * Rows of outgoing caller numbers, each showing its phone.
 */
public class OutGoingNumAdapter extends OptionAdapter<OutGoingNumV0> {

    public OutGoingNumAdapter(Context context, List<OutGoingNumV0> data) {
        super(context, data);
    }

    @Override
    protected String label(OutGoingNumV0 item) {
        return item.phone;
    }

    @Override
    protected boolean isSelected(OutGoingNumV0 item) {
        return false;
    }
}
