package net.branovio.ticket.view.adapter;

import android.content.Context;

import java.util.List;

import net.branovio.ticket.model.BusyTypeV0;

/**
 * Rows of agent states; the row whose id was set with setSelectedId is shown selected.
 */
public class BusyTypeAdapter extends OptionAdapter<BusyTypeV0> {
    private long selectedId = -1;

    public BusyTypeAdapter(Context context, List<BusyTypeV0> data) {
        super(context, data);
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    protected String label(BusyTypeV0 item) {
        return item.stat_reason;
    }

    @Override
    protected boolean isSelected(BusyTypeV0 item) {
        return item.id == selectedId;
    }
}
