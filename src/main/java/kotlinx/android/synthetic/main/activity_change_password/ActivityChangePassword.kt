/*
 * Extension properties that look up the password-change views by id on every read; a view missing
 * from the current layout throws.
 */
package kotlinx.android.synthetic.main.activity_change_password

import android.app.Activity
import android.widget.Button
import com.xw.repo.XEditText
import net.branovio.ticket.R

val Activity.xet_old_pwd: XEditText get() = findViewById<XEditText>(R.id.xet_old_pwd)!!

val Activity.xet_new_pwd: XEditText get() = findViewById<XEditText>(R.id.xet_new_pwd)!!

val Activity.xet_confirm_pwd: XEditText get() = findViewById<XEditText>(R.id.xet_confirm_pwd)!!

val Activity.btn_confirm: Button get() = findViewById<Button>(R.id.btn_confirm)!!
