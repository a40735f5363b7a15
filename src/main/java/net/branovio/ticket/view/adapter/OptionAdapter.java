/*
 * Base adapter for lists of tappable single-text options. Subclasses give each item's text through
 * label and its highlighted state through isSelected, and onBindViewHolder applies both to an
 * inflated item_option row. A tap goes to the RecordItemClickListener set here, always with event
 * 0 and the row's adapter position. getItem lets that listener turn the position back into the
 * item.
 */
package net.branovio.ticket.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.branovio.ticket.R;
import net.branovio.ticket.listener.RecordItemClickListener;

/**
 * Rows of one text option each; a tap reports event 0 and the row's position, and the selected
 * option is highlighted.
 */
public abstract class OptionAdapter<T> extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
    private Context context;
    private List<T> data;
    private RecordItemClickListener listener;

    OptionAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    protected abstract String label(T item);

    protected abstract boolean isSelected(T item);

    public void setOnItemClickListener(RecordItemClickListener listener) {
        this.listener = listener;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        T item = data.get(position);
        holder.tvOption.setText(label(item));
        holder.itemView.setSelected(isSelected(item));
        // The position is read from the holder when the row is tapped, not captured from position
        // at bind time, so it reflects where the row is at that moment. A tap before any listener
        // is set does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(0, holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOption;

        ViewHolder(View itemView) {
            super(itemView);
            tvOption = itemView.findViewById(R.id.tv_option);
        }
    }
}
