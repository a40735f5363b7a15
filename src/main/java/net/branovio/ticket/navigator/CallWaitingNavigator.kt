/*
 * Opens CallWaitingActivity with the dialled number in the "result" extra, and resolves color
 * resources through ContextCompat.
 */
package net.branovio.ticket.navigator

import android.content.Context
import android.content.Intent
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import net.branovio.ticket.view.activity.CallWaitingActivity

object CallWaitingNavigator {

    fun navigate(context: Context, number: String) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so this start needs an Activity context.
        context.startActivity(Intent(context, CallWaitingActivity::class.java).putExtra("result", number))
    }

    fun getColor(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
