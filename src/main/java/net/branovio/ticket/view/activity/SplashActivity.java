/*
 * Runs the startup screen. It saves the screen size, checks the storage and phone-state
 * permissions and requests them if needed, starts the push SDK and registers its intent service.
 * Navigation goes through a main-thread Handler: a message is posted with a 1.5 s delay, and its
 * handler routes to the main screen when the session token is valid or to login otherwise, then
 * closes this activity. With the permissions already held, the message is posted from onCreate.
 * Otherwise it is posted from the permission result callback after the SDK starts.
 */
package net.branovio.ticket.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;

import com.orhanobut.logger.Logger;
import com.igexin.sdk.PushManager;

import net.branovio.core.router.RouterMap;
import net.branovio.ticket.R;
import net.branovio.ticket.base.APP;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.base.BaseActivity;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.push.DemoIntentService;
import net.branovio.ticket.push.DemoPushService;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.router.RouterUtils;

@RouterMap(host = "splash")
public class SplashActivity extends BaseActivity {
  private static final int WHAT_NAVIGATE = 0x0000;

  private Class pushServiceClass = DemoPushService.class;
  /**
   * Created with the no-argument constructor while the activity is built on the main thread, so
   * handleMessage runs there even when the message is sent from a worker thread.
   */
  @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case WHAT_NAVIGATE:
          if (AuthSession.getInstance().isTokenValid()) {
            RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.MAIN.getHost()));
            // Both branches finish, so the splash is removed once the next screen has been routed
            // to.
            finish();
          } else {
            RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.LOGIN.getHost()));
            finish();
          }
          break;
      }
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    initScreenSize();
    PackageManager pkgManager = getPackageManager();
    boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    boolean phoneSatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;

    // Storage is only checked from API 23 on, while phone state is checked on every version.
    // Example: on API 22 with phone state granted, no request is made even without storage.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !sdCardWritePermission) || !phoneSatePermission) {
      requestStartupPermissions();
    } else {
      // The thread only enqueues the delayed message; the routing itself still runs on the main
      // thread through the handler.
      new Thread(() -> handler.sendEmptyMessageDelayed(WHAT_NAVIGATE, 1500)).start();
      // 初始化个推
      PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
    }

    // 注册接收推送数据的 DemoIntentService
    PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
    Logger.w("getClientid:" + PushManager.getInstance().getClientid(getApplicationContext()));
  }

  /**
   * 保存屏幕宽高
   */
  private void initScreenSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    int screenWidth = dm.widthPixels;
    APP.getInstance().setScreenWidth(screenWidth);
    APP.getInstance().setScreenHeight(dm.heightPixels);
  }

  /**
   * 请求启动时可能要用到的权限
   */
  private void requestStartupPermissions() {
    ActivityCompat.requestPermissions(this, new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
    }, 0x0000);
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case 0x0000:
        // Only both permissions granted passes this check. A cancelled dialog gives an empty array
        // and falls to the else branch, which still initializes the SDK.
        if(grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
          PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
        } else {
          Logger.e(className, "We highly recommend that you need to grant the special permissions before initializing the SDK, otherwise some "
              + "functions will not work");
          PushManager.getInstance().initialize(this.getApplicationContext(), pushServiceClass);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
    // Runs for every request code, so navigation is always scheduled after a permission result.
    new Thread(() -> handler.sendEmptyMessageDelayed(WHAT_NAVIGATE, 1500)).start();
  }
}
