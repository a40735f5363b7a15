package net.branovio.ticket.listener;

import android.view.View;

/**
 * Click on a list row: the kind of click, the row's position and the clicked view.
 */
public interface RecordItemClickListener {

    void onItemClick(int eventType, int position, View view);
}
