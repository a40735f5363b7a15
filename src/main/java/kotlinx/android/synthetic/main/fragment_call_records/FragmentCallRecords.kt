/*
 * Gives a Fragment its tab_layout; throws when the fragment has no view.
 */
package kotlinx.android.synthetic.main.fragment_call_records

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import net.branovio.ticket.R

val Fragment.tab_layout: TabLayout get() = view!!.findViewById<TabLayout>(R.id.tab_layout)!!
