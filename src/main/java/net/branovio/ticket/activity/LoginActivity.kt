package net.branovio.ticket.activity

import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.ToggleButton

import com.xw.repo.XEditText

import net.branovio.core.router.RouterMap
import net.branovio.ticket.R
import net.branovio.ticket.base.BaseActivity
import net.branovio.ticket.base.GlobalValue
import net.branovio.ticket.config.Constants
import net.branovio.ticket.model.Token
import net.branovio.ticket.model.User
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.router.RouteBuilder
import net.branovio.ticket.router.Router
import net.branovio.ticket.util.PreferenceUtil

/**
 * Login Page
 */
@RouterMap(host = "login")
class LoginActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_login)
		bindSavedCredentials()
	}

	private fun bindSavedCredentials() {
		val globalValue = GlobalValue.getInstance()
		val map = globalValue.getLoginInfo()
		(findViewById(R.id.xet_company_num) as XEditText).setText(map["company"])
		(findViewById(R.id.xed_work_num) as XEditText).setText(map["work"])
		(findViewById(R.id.xet_pwd) as XEditText).setText(map["password"])
		(findViewById(R.id.btn_login) as Button).setOnClickListener { attemptLogin() }
	}

	private fun attemptLogin() {
		val company = (findViewById(R.id.xet_company_num) as XEditText).text.toString()
		val work = (findViewById(R.id.xed_work_num) as XEditText).text.toString()
		val password = (findViewById(R.id.xet_pwd) as XEditText).text.toString()
		if (validateInputs(company, work, password)) {
			showLoading("登录中")
			ApiClient.login(company, work, password, object : ApiCallback<Token> {
				override fun onSuccess(token: Token?) {
					if ((findViewById(R.id.tb_remember) as ToggleButton).isChecked) {
						GlobalValue.getInstance().saveLoginInfo(company, work, password)
						GlobalValue.getInstance().saveRememberedAccount(company, work, password)
					} else {
						GlobalValue.getInstance().saveLoginInfo(company, work, null)
						GlobalValue.getInstance().rememberPassword = false
						GlobalValue.getInstance().save()
					}
					PreferenceUtil.putString("company", company)
					PreferenceUtil.putString("work", work)
					GlobalValue.getInstance().setLoggedIn(true)
					loadUserAndEnter()

				}

				override fun onFailure(error: ApiError) {
					showError(error.getMsg())

				}
			})
		}
	}

	private fun loadUserAndEnter() {
		ApiClient.fetchUser(object : ApiCallback<User> {
			override fun onSuccess(user: User?) {
				showSuccess("登录成功")
				Handler().postDelayed({ Router.getInstance().open(RouteBuilder.build(Constants.Host.MAIN.getHost())); finish() }, 500)
			}

			override fun onFailure(error: ApiError) {
				showError(error.getMsg())
			}
		})
	}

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
