/*
 * Lets the user change their password. The confirm button reads the old, new and confirm fields,
 * and validateInputs rejects blank or mismatched entries with one error message. Only valid input
 * reaches ApiClient.changePassword, which runs behind a loading indicator. On success the session
 * is logged out and the screen closes after a short delay. On failure the API error message is
 * shown and the form stays open for another try.
 */
package net.branovio.ticket.activity

import android.os.Bundle
import android.os.Handler
import android.widget.TextView

import kotlinx.android.synthetic.main.activity_change_password.*

import net.branovio.ticket.R
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.model.User
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError

class ChangePwdActivity : StatusBarTintActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        findViewById<TextView>(R.id.title).text = "修改密码"
        btn_confirm.setOnClickListener { this.changePassword() }
    }

    private fun changePassword() {
        val oldPwd = xet_old_pwd.text.toString()
        val newPwd = xet_new_pwd.text.toString()
        val confirmPwd = xet_confirm_pwd.text.toString()
        if (!validateInputs(oldPwd, newPwd, confirmPwd)) return
        showLoading()
        ApiClient.changePassword(oldPwd, newPwd, object : ApiCallback<User> {
            override fun onSuccess(user: User?) {
                showSuccess("修改成功")
                AuthSession.getInstance().logout()
                // Logout happens first, and the 500 ms delay keeps the success message visible
                // briefly before the activity finishes.
                Handler().postDelayed({ finish() }, 500)
            }

            override fun onError(error: ApiError) {
                showError(error.msg)
            }
        })
    }

    /**
     * Checks run in field order and stop at the first failure, so only one message appears. For
     * example, a filled old password with a blank new one reports the new-password error. Nothing
     * here compares the new password with the old one.
     */
    private fun validateInputs(oldPwd: String, newPwd: String, confirmPwd: String): Boolean {
        if (oldPwd.isBlank()) {
            showError("请输入旧密码")
            return false
        }
        if (newPwd.isBlank()) {
            showError("请输入新密码")
            return false
        }
        if (confirmPwd.isBlank()) {
            showError("请再次输入新密码")
            return false
        }
        if (newPwd != confirmPwd) {
            showError("新密码两次输入不一致，请重新输入")
            return false
        }
        return true
    }
}
