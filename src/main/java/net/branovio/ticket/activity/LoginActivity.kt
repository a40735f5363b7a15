/*
 * Signs a user in with a company account, a work number and a password, prefilled from the
 * session's last-login values. The three fields are checked, then ApiClient.login runs. On
 * success, the credentials are stored according to the remember toggle, company and work are kept
 * in ObjectPrefs, and push is enabled. The user is then fetched, and only after that does the app
 * route to the main host and close the login screen.
 */
package net.branovio.ticket.activity

import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.ToggleButton

import com.xw.repo.XEditText

import net.branovio.core.router.RouterMap
import net.branovio.ticket.R
import net.branovio.ticket.base.BaseActivity
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.config.Constants
import net.branovio.ticket.model.Token
import net.branovio.ticket.model.User
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.router.RouterUtils
import net.branovio.ticket.router.RouterManager
import net.branovio.ticket.util.ObjectPrefs

/**
 * Login Page
 */
@RouterMap(host = ["login"])
class LoginActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)
		bindSavedCredentials()
	}

	private fun bindSavedCredentials() {
		val session = AuthSession.getInstance()
		// Reads the prefill values by the keys company, work and password.
		val lastLogin = session.getLastLoginParams()
		(findViewById(R.id.xet_company_num) as XEditText).setText(lastLogin["company"])
		(findViewById(R.id.xed_work_num) as XEditText).setText(lastLogin["work"])
		(findViewById(R.id.xet_pwd) as XEditText).setText(lastLogin["password"])
		(findViewById(R.id.btn_login) as Button).setOnClickListener { attemptLogin() }
	}

	private fun attemptLogin() {
		val company = (findViewById(R.id.xet_company_num) as XEditText).text.toString()
		val work = (findViewById(R.id.xed_work_num) as XEditText).text.toString()
		val password = (findViewById(R.id.xet_pwd) as XEditText).text.toString()
		// validateInputs already shows its own error, so a false result needs no further handling.
		if (validateInputs(company, work, password)) {
			showLoading("登录中")
			ApiClient.login(company, work, password, object : ApiCallback<Token> {
				override fun onSuccess(token: Token?) {
					// The toggle is read when the login succeeds, not when the button was pressed.
					if ((findViewById(R.id.tb_remember) as ToggleButton).isChecked) {
						AuthSession.getInstance().saveLastLogin(company, work, password)
						AuthSession.getInstance().saveLogin(company, work, password)
					} else {
						// Without remember, the last-login record keeps company and work but
						// receives a null password, and rememberMe is cleared and persisted.
						AuthSession.getInstance().saveLastLogin(company, work, null)
						AuthSession.getInstance().rememberMe = false
						AuthSession.getInstance().persist()
					}
					// These are stored whether or not remember is checked.
					ObjectPrefs.put("company", company)
					ObjectPrefs.put("work", work)
					AuthSession.getInstance().setPushMe(true)
					loadUserAndEnter()

				}

				override fun onError(error: ApiError) {
					showError(error.msg)

				}
			})
		}
	}

	private fun loadUserAndEnter() {
		ApiClient.fetchUser(object : ApiCallback<User> {
			override fun onSuccess(user: User?) {
				showSuccess("登录成功")
				// The 500 ms delay lets the success message show; finish then removes the login
				// screen from the back stack.
				Handler().postDelayed({ RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.MAIN.getHost())); finish() }, 500)
			}

			override fun onError(error: ApiError) {
				showError(error.msg)
			}
		})
	}

	/**
	 * Checks run in order and stop at the first blank field, so a blank company and a blank work
	 * number report only the company error.
	 */
	private fun validateInputs(company: String, work: String, password: String): Boolean {
		if (company.isNullOrBlank()) {
			showError("请输入企业账号")
			return false
		}
		if (work.isNullOrBlank()) {
			showError("请输入工号")
			return false
		}
		if (password.isNullOrBlank()) {
			showError("请输入密码")
			return false
		}
		return true
	}
}
