/*
 * Base for web-content fragments: it inflates the subclass layout, finds a DWebView with id
 * webview, copies session cookies into the web engine before loading and again on login or
 * reconnect events, and answers the page's file-input requests. A file request stores the engine's
 * callback, shows a camera-or-gallery sheet, checks the matching permission and starts the chosen
 * activity; onActivityResult, a cancel or a denial then hands a Uri, an array of Uris or null to
 * that callback and clears it. EventBus registration spans onCreate to onDestroy.
 */
package net.branovio.ticket.view.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import net.branovio.ticket.R;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.net.NetworkStateReceiver;
import net.branovio.ticket.util.CameraUtils;
import net.branovio.ticket.util.CookieHelper;
import net.branovio.ticket.util.EventType;
import net.branovio.ticket.util.MessageEvent;
import net.branovio.ticket.util.NetworkStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.alexbykov.nopermission.PermissionHelper;

import wendu.dsbridge.DWebView;

public abstract class WebFragment extends Fragment {


    /**
     * Public so subclasses can set bridges, load pages and call handlers on it.
     */
    public DWebView webView;
    /**
     * Its checks complete through onRequestPermissionsResult, which forwards the results to it.
     */
    private PermissionHelper permissionRequester = new PermissionHelper(this);

    /**
     * Pending callback from openFileChooser, which takes one Uri; nulled once answered.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser, which takes an array of Uris; nulled once answered.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Where the camera was asked to write the photo; handed to the page when the camera returns.
     */
    private Uri cameraUri;

    public void syncCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Enabled first so the cookies written next are sent with the ticket domain's requests.
        cookieManager.setAcceptCookie(true);
        CookieHelper.getInstance().setCookies(AuthSession.getInstance().getEnv().getTicketUrlDomain(), cookieManager);
    }

    @Subscribe
    public void onEvent(MessageEvent message) {
        if (message.getType() == EventType.LOGIN) {
            syncCookies();
            // LOGIN reloads the page with the new cookies on the UI thread; RELOGIN below only
            // refreshes cookies for later requests.
            getActivity().runOnUiThread(() -> webView.reload());
        }
        if (message.getType() == EventType.RELOGIN) {
            syncCookies();
        }
    }

    @Subscribe
    public void onEvent(NetworkStatusEvent message) {
        // Only a reconnect acts; a disconnect leaves the page alone.
        if (NetworkStateReceiver.isConnected() == true) {
            syncCookies();
            getActivity().runOnUiThread(() -> webView.reload());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Done before inflating and loading so the first request already carries session cookies.
        syncCookies();

        // Inflated without a parent; the fragment's container attaches the returned view.
        View view = inflater.inflate(getLayoutId(), null, false);
        this.webView = (DWebView) view.findViewById(R.id.webview);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                // A new request clears any earlier photo Uri so a stale one is not delivered.
                WebFragment.this.cameraUri = null;
                WebFragment.this.filePathCallback = filePathCallback;
                showPickerDialog();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                WebFragment.this.cameraUri = null;
                WebFragment.this.filePathCallbacks = filePathCallback;
                showPickerDialog();
                // Returning true tells the engine the app will answer the callback itself.
                return true;
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Loads every link in this same view; super's return value decides whether the
                // engine also handles it.
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        return view;
    }

    @LayoutRes
    public abstract int getLayoutId();

    public void showPickerDialog() {
        String[] titles = new String[]{
                "拍照", "图片库"
        };
        ActionSheet.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(titles)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        // Picking an option also dismisses the sheet, with isCancel false, and
                        // that case is answered later by the permission and activity flow.
                        if (isCancel) {
                            // Picks the callback by SDK level: Lollipop and later use the array
                            // callback, older versions the single one; null tells the page nothing
                            // was chosen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                filePathCallbacks.onReceiveValue(null);
                                filePathCallbacks = null;

                            } else {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            }
                            cameraUri = null;
                        }
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        switch (index) {
                            case 0:
                                // Index 0 is the camera, index 1 the gallery; each needs its
                                // permission before launchPicker runs, and a denial answers the
                                // page with null.
                                permissionRequester
                                        .check(Manifest.permission.CAMERA)
                                        .onSuccess(() -> launchPicker(Constants.Camera.TAKE_PHOTO))
                                        .onDenied(() -> showPermissionDenied(Constants.Camera.TAKE_PHOTO))
                                        .run();
                                break;

                            case 1:
                                permissionRequester
                                        .check(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .onSuccess(() -> launchPicker(Constants.Camera.PICK_IMAGE))
                                        .onDenied(() -> showPermissionDenied(Constants.Camera.PICK_IMAGE))
                                        .run();
                                break;
                        }
                    }
                })
                .show();
    }

    private void showPermissionDenied(Constants.Camera checkType) {
        String message = "";
        switch (checkType) {
            case TAKE_PHOTO:
                message = "拒绝使用相机";
                break;

            case PICK_IMAGE:
                message = "拒绝访问相册";
                break;
        }
        // Same null answer as a cancel, so the page's file input is released before the toast
        // shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        } else {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void launchPicker(Constants.Camera pickType) {
        switch (pickType) {
            case TAKE_PHOTO:
                // Keeps the Uri CameraUtils returns so onActivityResult can hand it to the page.
                this.cameraUri = CameraUtils.takePhoto(this);
                break;

            case PICK_IMAGE:
                Intent in = new Intent(Intent.ACTION_GET_CONTENT);
                in.addCategory(Intent.CATEGORY_OPENABLE);
                in.setType("image/*");
                // The request code is PICK_IMAGE's code, which onActivityResult maps back through
                // valueOf.
                startActivityForResult(Intent.createChooser(in, "Image Chooser"), Constants.Camera.PICK_IMAGE.getCode());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch returns early when no callback is pending, such as when a result arrives
        // after the request was already answered.
        if (Constants.Camera.valueOf(requestCode) == Constants.Camera.TAKE_PHOTO) {
            if (filePathCallback == null && filePathCallbacks == null)
                return;
            Uri uri = this.cameraUri;
            // Any result code other than RESULT_CANCELED delivers cameraUri; the array callback is
            // preferred when both are set.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (filePathCallbacks != null) {
                    filePathCallbacks.onReceiveValue(null);
                    filePathCallbacks = null;
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                return;
            }
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(new Uri[]{uri});
                filePathCallbacks = null;
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            }
        }

        if (Constants.Camera.valueOf(requestCode) == Constants.Camera.PICK_IMAGE) {
            if (filePathCallback == null && filePathCallbacks == null)
                return;
            // The array path goes through handleMultiResult; the single path gets data.getData()
            // only on RESULT_OK, otherwise null.
            if (filePathCallbacks != null) {
                handleMultiResult(requestCode, resultCode, data);
            } else {
                Uri results = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    results = data.getData();
                }
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleMultiResult(int requestCode, int resultCode, Intent data) {
        if (filePathCallbacks != null) {
            Uri[] results = null;
            // A non-OK result or a missing intent leaves results null, which the page reads as no
            // selection.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multi-select answers arrive as ClipData; three picked images give an array of
                // three Uris.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A data string, when present, replaces the ClipData array with one Uri, so if
                // both are set only that single Uri reaches the page.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
        }
    }
}
