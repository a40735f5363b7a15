/*
 * Hosts a TicketFragment that receives this activity's intent extras. On each resume it loads the
 * decoded "url" from the intent JSON in the fragment's web view, or shows an error toast and
 * closes if the url is absent or empty. Back always leaves to the main screen or to login,
 * depending on the session token.
 */
package net.branovio.ticket.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import net.branovio.core.router.RouterMap;
import net.branovio.ticket.R;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.base.BaseActivity;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.util.ToastUtil;
import net.branovio.ticket.view.fragment.TicketFragment;

@RouterMap(host = "web")
public class WebViewActivity extends BaseActivity {
  TicketFragment ticketFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    if (findViewById(R.id.fragment_container) != null) {
      // After a restore, the fragment manager re-adds the fragment itself, and returning here
      // avoids a second copy. ticketFragment then stays null, so onResume skips loading.
      if (savedInstanceState != null) {
        return;
      }
      ticketFragment = new TicketFragment();
      ticketFragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, ticketFragment).commit();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Skipped when the fragment has no web view yet; nothing is shown and the activity stays open.
    if (ticketFragment != null && ticketFragment.webView != null) {
      JSONObject intentJson = getIntentJson();
      if (intentJson != null && !TextUtils.isEmpty(intentJson.getString("url"))) {
        final String url = intentJson.getString("url");
        ticketFragment.webView.loadUrl(Uri.decode(url));
      } else {
        ToastUtil.showShort(this, "链接错误");
        finish();
      }
    }
  }

  /**
   * Does not call super, so back never pops fragments or closes without routing first.
   */
  @Override public void onBackPressed() {
    if (AuthSession.getInstance().isTokenValid()) {
      RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.MAIN.getHost()));
      finish();
    } else {
      RouterManager.getInstance().routeUrl(RouterUtils.buildUrl(Constants.Host.LOGIN.getHost()));
      finish();
    }
  }
}
