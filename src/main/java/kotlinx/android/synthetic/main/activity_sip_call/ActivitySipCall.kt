/*
 * Extension properties that give any Activity the call screen's phoneNum and callStatus labels,
 * its operationContainer row, the btnCallKeep and btnSpeaker containers, and the dial pad with
 * boardHideBtn. Each read calls findViewById again and throws if the id is not in the current
 * layout.
 */
package kotlinx.android.synthetic.main.activity_sip_call

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import net.branovio.ticket.R

val Activity.phoneNum: TextView get() = findViewById<TextView>(R.id.phoneNum)!!

val Activity.callStatus: TextView get() = findViewById<TextView>(R.id.callStatus)!!

val Activity.operationContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.operationContainer)!!

val Activity.btnCallKeep: LinearLayout get() = findViewById<LinearLayout>(R.id.btnCallKeep)!!

val Activity.btnSpeaker: LinearLayout get() = findViewById<LinearLayout>(R.id.btnSpeaker)!!

val Activity.dialBoardContainer: LinearLayout get() = findViewById<LinearLayout>(R.id.dialBoardContainer)!!

val Activity.boardHideBtn: TextView get() = findViewById<TextView>(R.id.boardHideBtn)!!
