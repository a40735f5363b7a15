/*
 * Lets the signed-in user edit their name, nickname, phone, email and avatar. The form is filled
 * from the AuthSession user. Tapping the avatar cell opens an action sheet, passes a permission
 * check, and then launches the camera or the gallery. The chosen image comes back through
 * onActivityResult, is saved to a file and uploaded, and the returned URL is kept in tmpAvatarUrl
 * and shown. submitProfile validates the fields and sends them with tmpAvatarUrl to updateUser,
 * closing the screen shortly after success.
 */
package net.branovio.ticket.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Patterns
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.orhanobut.logger.Logger
import com.baoyz.actionsheet.ActionSheet
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.xw.repo.XEditText

import java.io.ByteArrayOutputStream
import java.io.File

import net.branovio.ticket.R
import net.branovio.ticket.base.AuthSession
import net.branovio.ticket.base.StatusBarTintActivity
import net.branovio.ticket.config.Constants
import net.branovio.ticket.model.User
import net.branovio.ticket.net.BaseError
import net.branovio.ticket.net.ProgressListener
import net.branovio.ticket.net.ResultCallback
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.util.CameraUtils

import ru.alexbykov.nopermission.PermissionHelper

class ChangeUserInfoActivity : StatusBarTintActivity() {
	/**
	 * Set only by the camera branch of openCameraSource and read back by the TAKE_PHOTO branch of
	 * onActivityResult; it stays null until a photo is requested.
	 */
	private var tempPhotoUri: Uri? = null
	/**
	 * Lazy, so the helper is built on first use after the activity exists; the same instance must
	 * receive onRequestPermissionsResult.
	 */
	private val permissionHelper by lazy { PermissionHelper(getActivity()) }
	/**
	 * Avatar URL that submitProfile sends; it starts as the session avatar and is replaced only
	 * after a successful upload, so a cancelled pick keeps the old avatar.
	 */
	private lateinit var tmpAvatarUrl: String

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_change_user_info)
		(findViewById(R.id.title) as TextView).text = "个人设置"
		// Must be assigned before the submit button can be tapped, because submitProfile reads
		// this lateinit field.
		tmpAvatarUrl = AuthSession.getInstance().user.avatar
		populateForm()
	}

	private fun populateForm() {
		val user = AuthSession.getInstance().user
		(findViewById(R.id.xet_name) as XEditText).setText(user.user_name)
		(findViewById(R.id.xet_nickname) as XEditText).setText(user.ag_nickname)
		(findViewById(R.id.xet_phone) as XEditText).setText(user.user_sms_phone)
		(findViewById(R.id.xet_email) as XEditText).setText(user.user_email)

		// Uses the same query suffix as uploadAvatar, so the stored avatar and a newly uploaded
		// one render alike; the placeholder covers loading and failed loads.
		Glide.with(getContext())
				.load(user.avatar + "?x-oss-process=image/resize,m_lfit,240,w_240/circle,r_120/format,png")
				.placeholder(R.mipmap.ic_avatar)
				.into(findViewById(R.id.riv_head) as RoundedImageView)
		(findViewById(R.id.cell_change_avatar) as LinearLayout).setOnClickListener {
			ActionSheet.createBuilder(this, supportFragmentManager)
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "图片库")
					.setCancelableOnTouchOutside(true)
					.setListener(object : ActionSheet.ActionSheetListener {
						override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {
							// The index follows the order given to setOtherButtonTitles: 0 is the
							// camera entry and 1 is the gallery entry.
							when (index) {
								// run() starts the check; the camera opens only through onSuccess,
								// and a refusal only shows a toast.
								0 -> permissionHelper.check(Manifest.permission.CAMERA)
										.onSuccess(Runnable { openCameraSource(Constants.Camera.TAKE_PHOTO) })
										.onDenied(Runnable { showPermissionDenied(Constants.Camera.TAKE_PHOTO) })
										.run()
								1 -> permissionHelper.check(Manifest.permission.READ_EXTERNAL_STORAGE)
										.onSuccess(Runnable { openCameraSource(Constants.Camera.PICK_IMAGE) })
										.onDenied(Runnable { showPermissionDenied(Constants.Camera.PICK_IMAGE) })
										.run()
							}
						}

						// Dismissing or cancelling the sheet needs no handling.
						override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {

						}
					}).show()


		}
		(findViewById(R.id.button) as Button).setOnClickListener { submitProfile() }
	}

	private fun showPermissionDenied(camera: Constants.Camera) {
		when (camera) {
			Constants.Camera.TAKE_PHOTO -> Toast.makeText(getContext(), "拒绝使用相机", Toast.LENGTH_SHORT).show()
			Constants.Camera.PICK_IMAGE -> Toast.makeText(getContext(), "拒绝访问相册", Toast.LENGTH_SHORT).show()
		}
	}

	/**
	 * The request code passed here is mapped back to the enum by Constants.Camera.valueOf in
	 * onActivityResult, so the two must stay in agreement.
	 */
	private fun openCameraSource(camera: Constants.Camera) {
		when (camera) {
			Constants.Camera.TAKE_PHOTO -> tempPhotoUri = CameraUtils.takePhoto(this)
			Constants.Camera.PICK_IMAGE -> {
				val intent = Intent(Intent.ACTION_PICK)
				intent.type = "image/*"
				startActivityForResult(intent, Constants.Camera.PICK_IMAGE.code)
			}
		}
	}

	/**
	 * Hands the system's answer back to the helper that issued the request, so its onSuccess or
	 * onDenied runnables can run.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
	}

	override fun onActivityResult(req: Int, res: Int, data: Intent?) {
		// Both branches share one path: resolve the Uri, decode the bitmap, save it to a file,
		// then upload it. The camera branch uses the Uri stored earlier, while the gallery branch
		// needs a non-null result intent; any non-OK result only logs.
		when (Constants.Camera.valueOf(req)) {
			Constants.Camera.TAKE_PHOTO -> {
				if (res == Activity.RESULT_OK) {
					uploadAvatar(CameraUtils.saveBitmap2File(CameraUtils.decodeBitmap(CameraUtils.resolveImage(this, tempPhotoUri))))
				} else {
					Logger.e("失败")
				}
			}
			Constants.Camera.PICK_IMAGE -> {
				if (res == Activity.RESULT_OK && null != data) {
					val uri = data.data
					uploadAvatar(CameraUtils.saveBitmap2File(CameraUtils.decodeBitmap(CameraUtils.resolveImage(this, uri))))
				} else {
					Logger.e("失败")
				}
			}
		}
		super.onActivityResult(req, res, data)
	}

	/**
	 * Nothing is saved to the profile here; the new URL only reaches the server when submitProfile
	 * runs.
	 */
	private fun uploadAvatar(file: File) {
		ApiClient.uploadFile(file, object : ApiCallback<String> {
			override fun onSuccess(avatarUrl: String?) {
				// Storing the URL before redrawing means a later submit sends this avatar, even if
				// the image view fails to load.
				tmpAvatarUrl = avatarUrl!!

				Glide.with(getContext())
						.load(avatarUrl + "?x-oss-process=image/resize,m_lfit,240,w_240/circle,r_120/format,png")
						.placeholder(R.mipmap.ic_avatar)
						.into(findViewById(R.id.riv_head) as RoundedImageView)
				showSuccess("上传成功")
			}

			override fun onError(error: ApiError) {
				showError(error.msg)
			}
		})
	}

	private fun uploadBitmap(bitmap: Bitmap) {
		val baos = ByteArrayOutputStream()
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
		val bytes = baos.toByteArray()
		baos.close()
		showLoadingDialog()
		ApiClient.uploadImage(bytes, object : ProgressListener {
			override fun onProgress(progress: Long, totalLength: Long) {
				val percent = (progress.toDouble() * 100 / totalLength).toLong()
				Logger.w("percent:" + percent + " transferred:" + progress
						+ " totalLength:" + totalLength)
				runOnUiThread { showLoading(percent.toString() + "%") }
			}
		}, object : ResultCallback<String> {
			override fun onSuccess(data: String?, statusCode: Int, msg: String?) {
				runOnUiThread { showSuccess("上传成功") }
				bitmap.recycle()
			}

			override fun onError(e: BaseError?) {
				runOnUiThread { showError("上传失败, 请重试") }
				bitmap.recycle()
				Logger.e(e?.getMsg().toString())
			}
		})
	}

	/**
	 * Uses the platform's EMAIL_ADDRESS pattern, which must match the whole string.
	 */
	private fun isEmailValid(email: String): Boolean {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches()
	}

	private fun submitProfile() {
		val name = (findViewById(R.id.xet_name) as XEditText).text.toString()
		val nickname = (findViewById(R.id.xet_nickname) as XEditText).text.toString()
		val phone = (findViewById(R.id.xet_phone) as XEditText).text.toString()
		val email = (findViewById(R.id.xet_email) as XEditText).text.toString()

		// Falls back to the session avatar when the field is blank, for example when an upload
		// returned an empty URL.
		if (tmpAvatarUrl.isBlank()) {
			tmpAvatarUrl = AuthSession.getInstance().user.avatar

		}
		// Only the name is required; nickname and phone are sent without checks.
		if (name.isNullOrBlank()) {
			showError("姓名不能为空")
			return
		}

		// Email is optional: an empty email passes, while non-blank text must match the pattern.
		if (!email.isNullOrBlank() && !isEmailValid(email)) {
			showError("邮箱格式错误")
			return
		}
		// The loading dialog appears only after validation passes, so early returns leave no
		// dialog open.
		showLoadingDialog()
		ApiClient.updateUser(name, nickname, phone, email, tmpAvatarUrl, object : ApiCallback<User> {
			override fun onSuccess(user: User?) {
				showSuccess("修改成功")
				// Waits 500 ms so the success message is visible before the screen closes.
				Handler().postDelayed({ finish() }, 500)
			}

			override fun onError(error: ApiError) {
				showError(error.msg)
			}
		})
	}
}
