package net.branovio.ticket.view.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of sign types; the type given as selectedType is shown selected.
 */
public class SignTypeAdapter extends OptionAdapter<String> {
    private String selectedType;

    public SignTypeAdapter(Context context, List<String> data, String selectedType) {
        super(context, data);
        this.selectedType = selectedType;
    }

    @Override
    protected String label(String type) {
        return type;
    }

    @Override
    protected boolean isSelected(String type) {
        return type.equals(selectedType);
    }
}
