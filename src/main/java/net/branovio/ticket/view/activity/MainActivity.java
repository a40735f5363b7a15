/*
 * Builds the main screen: a tab host with a ticket tab and a settings tab, each backed by a
 * fragment that receives a "key" argument naming its tab. Custom click listeners on the tab views
 * switch tabs themselves. A repeat tap on the ticket tab instead asks the showing TicketFragment
 * to sync cookies. finish() is gated, so the first call only shows a toast and a second call
 * within two seconds really closes the activity. finishActivity lets callers skip that gate.
 * A tab index that a route sends under "main" selects its tab, also when the screen is open.
 */
package net.branovio.ticket.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;

import net.branovio.core.router.RouterMap;
import net.branovio.ticket.R;
import net.branovio.ticket.base.APP;
import net.branovio.ticket.base.BaseActivity;
import net.branovio.ticket.config.Constants;
import net.branovio.ticket.util.ToastUtil;
import net.branovio.ticket.view.custom.FragmentTabHost;
import net.branovio.ticket.view.fragment.SettingFragment;
import net.branovio.ticket.view.fragment.TicketFragment;

@RouterMap(host = "main")
public class MainActivity extends BaseActivity {

  @BindView(android.R.id.tabhost) FragmentTabHost mTabHost;
  @BindView(R.id.tabbar) View mTabBar;

  /**
   * Index of the tab last tapped. It starts at 0, so a first tap on the ticket tab counts as a
   * repeat and triggers a cookie sync instead of a switch.
   */
  int lastClickedTab = 0;
  /**
   * Set by the first finish() call and cleared by a delayed task 2000 ms later. While it is set,
   * the next finish() really closes.
   */
  private boolean exitPending = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // Must run before any addTab call; the tab fragments are placed in the realtabcontent
    // container.
    mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

    View vticket = layoutInflater.inflate(R.layout.tab_item_ticket, null);
    ImageView itemImageViewticket = (ImageView) vticket.findViewById(R.id.imageview);
    TextView itemTextViewticket = (TextView) vticket.findViewById(R.id.textview);
    itemTextViewticket.setText("工单");
    Bundle bundleticket = new Bundle();
    bundleticket.putString("key", "ticket");
    //添加  选项  选项名字 选项图片 附加组件  附加的参数
    mTabHost.addTab(mTabHost.newTabSpec("ticket").setIndicator(vticket), TicketFragment.class, bundleticket);

    View vsetting = layoutInflater.inflate(R.layout.tab_item_setting, null);
    ImageView itemImageViewsetting = (ImageView) vsetting.findViewById(R.id.imageview);
    TextView itemTextViewsetting = (TextView) vsetting.findViewById(R.id.textview);
    itemTextViewsetting.setText("设置");
    Bundle bundlesetting = new Bundle();
    bundlesetting.putString("key", "setting");
    //添加  选项  选项名字 选项图片 附加组件  附加的参数
    mTabHost.addTab(mTabHost.newTabSpec("setting").setIndicator(vsetting), SettingFragment.class, bundlesetting);

    // When tab 0 is already the last tapped, the tap refreshes cookies on the ticket fragment. The
    // instanceof check skips the refresh if the current fragment is something else. Otherwise the
    // tap just switches to tab 0.
    mTabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(v1 -> {
      if (lastClickedTab == 0) {
        Logger.e("重复点击了ticket");
        Fragment currentFragment = mTabHost.getCurrentFragment();
        if (currentFragment instanceof TicketFragment) {
          ((TicketFragment) currentFragment).syncCookies();
        }
      } else {
        mTabHost.setCurrentTab(0);
      }
      lastClickedTab = 0;
    });

    mTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(v1 -> {
      lastClickedTab = 1;
      mTabHost.setCurrentTab(1);
    });
    showRoutedTab();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    showRoutedTab();
  }

  private void showRoutedTab() {
    JSONObject params = getIntentJson();
    if (params != null && params.containsKey(Constants.Host.MAIN.getHost())) {
      mTabHost.setCurrentTab(params.getIntValue(Constants.Host.MAIN.getHost()));
      lastClickedTab = mTabHost.getCurrentTab();
    }
  }

  public void setTabBarHidden(boolean hidden) {
    mTabBar.setVisibility(hidden ? View.GONE : View.VISIBLE);
  }

  @Override public void finish() {
    if (exitPending) {
      super.finish();
    } else {
      exitPending = true;
      ToastUtil.showShortApp("再按一次退出程序！");
      // Example: a finish() at t=0 shows the toast. Another at t=1.5 s closes the activity. At
      // t=2.5 s the flag has already reset, so that call only shows the toast again.
      APP.getMainHandler().postDelayed(() -> exitPending = false, 2000L);
    }
  }

  /**
   * true closes at once through the parent finish(); false goes through the two-call gate above.
   */
  public void finishActivity(boolean finish) {
    if (finish) {
      super.finish();
    } else {
      finish();
    }
  }
}
