/*
 * Shows number strings as option rows labelled with the strings themselves. setSelectedNum stores
 * one number and redraws every row, so only rows equal to it appear selected.
 */
package net.branovio.ticket.view.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of caller numbers; the number set with setSelectedNum is shown selected.
 */
public class NumListAdapter extends OptionAdapter<String> {
    private String selectedNum;

    public NumListAdapter(Context context, List<String> data) {
        super(context, data);
    }

    public void setSelectedNum(String selectedNum) {
        this.selectedNum = selectedNum;
        notifyDataSetChanged();
    }

    @Override
    protected String label(String num) {
        return num;
    }

    @Override
    protected boolean isSelected(String num) {
        // While selectedNum is null, no row is selected.
        return num.equals(selectedNum);
    }
}
