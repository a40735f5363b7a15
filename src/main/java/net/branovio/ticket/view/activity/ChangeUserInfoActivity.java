/*
 * Profile editing screen. It fills name, nickname, phone and email from the cached signed-in user
 * and submits the edited text fields to the account service. Avatar changes take their own path: a
 * permission check opens the camera or the gallery picker, and onActivityResult decodes the
 * returned image, shows it in the head view and uploads it as JPEG bytes, with progress shown in
 * the loading indicator. One click handler serves both the save button and the avatar row and
 * tells them apart by view id. The last picked bitmap is held until onDestroy recycles it.
 */
package net.branovio.ticket.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.baoyz.actionsheet.ActionSheet;
import com.xw.repo.XEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.branovio.ticket.R;
import net.branovio.ticket.service.AccountService;
import net.branovio.ticket.base.BaseActivity;
import net.branovio.ticket.base.GlideUtil;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.util.CameraUtils;

import ru.alexbykov.nopermission.PermissionHelper;

/**
 * 修改用户信息
 */

public class ChangeUserInfoActivity extends BaseActivity {
    @BindView(R.id.riv_head)
    ImageView mRivHead;
    @BindView(R.id.iv_choose)
    ImageView mIvChoose;
    @BindView(R.id.cell_change_avatar)
    LinearLayout mCellChangeAvatar;
    @BindView(R.id.xet_name)
    XEditText mXetName;
    @BindView(R.id.xet_nickname)
    XEditText mXetNickname;
    @BindView(R.id.xet_phone)
    XEditText mXetPhone;
    @BindView(R.id.xet_email)
    XEditText mXetEmail;
    @BindView(R.id.button)
    Button mButton;

    /**
     * All permission requests go through this helper; onRequestPermissionsResult forwards results
     * to it and onDestroy unsubscribes it.
     */
    private PermissionHelper permissionHelper = new PermissionHelper(this);
    private AccountService apiClient = new AccountService();
    /**
     * Uri returned by CameraUtils.takePhoto when the camera starts. The TAKE_PHOTO branch of
     * onActivityResult reads the image from it rather than from the result intent.
     */
    private Uri photoUri;
    // The avatar view may still draw the picked bitmap, so it is recycled only with the screen.
    private Bitmap avatarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);
        loadUserInfo();
    }

    /**
     * Does nothing when no user is cached, which leaves all fields empty.
     */
    private void loadUserInfo() {
        if (AuthSession.getInstance().user != null) {
            // The client's imageUrl starts as the current avatar URL.
            apiClient.imageUrl = AuthSession.getInstance().user.avatar;
            UserVO user = AuthSession.getInstance().user;
            // A processing query string is appended to the avatar URL before loading, and the
            // bundled avatar icon serves as the placeholder.
            GlideUtil.withActivity(this).load(user.avatar + "?x-oss-process=image/resize,m_lfit,240,w_240/circle,r_120/format,png").placeholder(R.mipmap.ic_avatar).into(mRivHead);
            mXetName.setText(user.user_name);
            mXetNickname.setText(user.ag_nickname);
            mXetPhone.setText(user.user_sms_phone);
            mXetEmail.setText(user.user_email);
        }
    }

    /**
     * Dispatches on the clicked view's id. The save button validates and submits the text fields;
     * the avatar row opens a two-choice action sheet.
     */
    @OnClick({R.id.button, R.id.cell_change_avatar})
    protected void showActionSheet(View view) {
        switch (view.getId()) {
            case R.id.button:
                // All four values are trimmed, so a name made only of spaces counts as empty.
                String name = mXetName.getText().toString().trim();
                String nickname = mXetNickname.getText().toString().trim();
                String phone = mXetPhone.getText().toString().trim();
                String email = mXetEmail.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showError("姓名不能为空");
                    break;
                }
                if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
                    showError("邮箱格式错误");
                    break;
                }
                showLoading();
                // Only the name and email format are checked; nickname and phone go out as typed,
                // after trimming, and may be empty.
                apiClient.updateUserInfo(name, nickname, phone, email, new ResultCallback<BaseResultVO>() {
                    @Override
                    public void onSuccess(BaseResultVO data, int code, String message) {
                        showSuccess("修改成功");
                        new Handler().postDelayed(() -> finish(), 500);
                    }

                    @Override
                    public void onError(BaseError error) {
                        showError(error.getMsg());
                    }
                });
                break;
            case R.id.cell_change_avatar:
                // The sheet lists the two choices after the cancel button, and their indexes 0
                // (camera) and 1 (gallery) drive the switch below.
                ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("拍照", "图片库").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int i) {
                        switch (i) {
                            case 0:
                                // The camera opens only once CAMERA permission is granted; a
                                // denial shows a toast instead.
                                permissionHelper.check(Manifest.permission.CAMERA).onSuccess(() -> openImageSource(Constants.Camera.TAKE_PHOTO)).onDenied(() -> showPermissionDenied(Constants.Camera.TAKE_PHOTO)).run();
                                break;
                            case 1:
                                // The gallery picker likewise waits for READ_EXTERNAL_STORAGE.
                                permissionHelper.check(Manifest.permission.READ_EXTERNAL_STORAGE).onSuccess(() -> openImageSource(Constants.Camera.PICK_IMAGE)).onDenied(() -> showPermissionDenied(Constants.Camera.PICK_IMAGE)).run();
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
                break;
            default:
                break;

        }

    }

    private boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Maps the denied source to a toast text; any other enum value leaves the message empty.
     */
    private void showPermissionDenied(Constants.Camera cameraCode) {
        String message = "";
        switch (cameraCode) {
            case TAKE_PHOTO:
                message = "拒绝使用相机";
                break;
            case PICK_IMAGE:
                message = "拒绝访问相册";
                break;
            default:
                break;
        }
        Toast.makeText(getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The camera path stores the returned Uri in photoUri. The gallery path launches ACTION_PICK
     * for any image type with PICK_IMAGE's request code. Both results come back through
     * onActivityResult.
     */
    private void openImageSource(Constants.Camera source) {
        switch (source) {
            case TAKE_PHOTO:
                photoUri = CameraUtils.takePhoto(this);
                break;
            case PICK_IMAGE:
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                //设置文件类型
                pickIntent.setType("image/*");
                startActivityForResult(pickIntent, Constants.Camera.PICK_IMAGE.getCode());
                break;
            default:
                break;
        }
    }

    /**
     * The helper learns the outcome only through this forward; without it, its success and denied
     * callbacks would not run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        // The request code is mapped back to the Camera enum. Both branches decode, show and
        // upload the image in the same way and differ only in the source Uri: the saved photoUri
        // or the item in the result intent.
        switch (Constants.Camera.valueOf(requestCode)) {
            case TAKE_PHOTO:
                // A cancelled or failed result only logs and leaves the current avatar shown.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = CameraUtils.resolveImage(this, photoUri);
                    bitmap = CameraUtils.decodeBitmap(uri);
                    GlideUtil.withActivity(this).load(bitmap).placeholder(R.mipmap.ic_avatar).into(mRivHead);
                    uploadAvatar(bitmap);
                } else {
                    com.orhanobut.logger.Logger.e("失败");
                }
                break;
            case PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = CameraUtils.resolveImage(this, data.getData());
                    bitmap = CameraUtils.decodeBitmap(uri);
                    GlideUtil.withActivity(this).load(bitmap).placeholder(R.mipmap.ic_avatar).into(mRivHead);
                    uploadAvatar(bitmap);
                } else {
                    com.orhanobut.logger.Logger.e("失败");
                }
                break;
            default:
                break;
        }
        // The base class still receives every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory and uploads the bytes. The progress,
     * success and error callbacks post to the UI thread before touching the loading view.
     */
    private void uploadAvatar(Bitmap bitmap) {
        byte[] pictureBytes = new byte[0];
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            pictureBytes = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showLoading();
        // Stored for onDestroy to recycle; only the latest picked bitmap is referenced.
        avatarBitmap = bitmap;
        apiClient.uploadImage(pictureBytes, (written, totalLength) -> {
            // The percent is truncated toward zero: 512 of 2048 bytes gives 25, and 2047 of 2048
            // gives 99, not 100.
            long percent = (long) (written * 100.0 / totalLength);
            com.orhanobut.logger.Logger.w("percent:" + percent + " transferred:" + written + " totalLength:" + totalLength);
            // The label update is posted to the UI thread because the loading view must be changed
            // there.
            runOnUiThread(() -> showLoading(percent + "%"));
        }, new ResultCallback<String>() {
            @Override
            public void onSuccess(String data, int code, String message) {
                // Upload success shows a message only; it neither closes the screen nor submits
                // the text fields.
                runOnUiThread(() -> showSuccess("上传成功"));
            }

            @Override
            public void onError(BaseError error) {
                runOnUiThread(() -> showError("上传失败, 请重试"));
                com.orhanobut.logger.Logger.e(error.getMsg());
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Detaches the permission helper before the base teardown.
        permissionHelper.unsubscribe();
        // Null until an image has been picked on this screen.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
        }
        super.onDestroy();
    }

}
