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
 * Rows of sign types; the type given as selectedType is shown selected.
 */
public class SignTypeAdapter extends RecyclerView.Adapter<SignTypeAdapter.ViewHolder> {
    private Context context;
    private List<String> data;
    private String selectedType;
    private RecordItemClickListener listener;

    public SignTypeAdapter(Context context, List<String> data, String selectedType) {
        this.context = context;
        this.data = data;
        this.selectedType = selectedType;
    }

    public void setOnItemClickListener(RecordItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String type = data.get(position);
        holder.tvType.setText(type);
        holder.itemView.setSelected(type.equals(selectedType));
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
        TextView tvType;

        ViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_option);
        }
    }
}
