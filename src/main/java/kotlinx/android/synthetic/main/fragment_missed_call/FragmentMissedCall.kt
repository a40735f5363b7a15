/*
 * Gives a Fragment its pull-to-refresh list and empty-state view by id; either read throws when
 * the fragment has no view or lacks that id.
 */
package kotlinx.android.synthetic.main.fragment_missed_call

import android.support.v4.app.Fragment
import android.view.View
import net.branovio.ticket.R
import net.branovio.ticket.view.recyclerview.PullToRefreshRecyclerView

val Fragment.ptrRecyclerView: PullToRefreshRecyclerView get() = view!!.findViewById<PullToRefreshRecyclerView>(R.id.ptrRecyclerView)!!

val Fragment.emptyView: View get() = view!!.findViewById<View>(R.id.emptyView)!!
