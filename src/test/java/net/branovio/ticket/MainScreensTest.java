/*
 * Starts MainActivity and LoginActivity for real against a server that answers every request with
 * the same user body. Covers the ticket web tab and its script bridge, the settings tab's user
 * details, push alias and logout, and the lost-connection overlay. start() records each
 * controller, so tearDown can destroy every activity a test opened before the server is shut down.
 * setUp gives each test a fresh session with token tok-1 valid for an hour. tearDown clears the
 * token and rememberMe so the next test begins without a session.
 */
package net.branovio.ticket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.net.NetworkStateReceiver;
import net.branovio.ticket.push.DemoPushService;
import net.branovio.ticket.view.activity.LoginActivity;
import net.branovio.ticket.view.activity.MainActivity;
import net.branovio.ticket.view.custom.FragmentTabHost;
import net.branovio.ticket.view.fragment.TicketFragment;

import com.igexin.sdk.PushManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4 (ticket tab), 8 (settings) and 12 (lost connection) on the real screens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    private MockWebServer server;
    /**
     * Controllers that tearDown still has to destroy. A test that closes one itself removes it
     * from this list first.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The same body for every path, so any user-info request gets SessionTest.USER.
                return new MockResponse().setBody(SessionTest.USER);
            }
        });
        AuthSession session = SessionTest.freshSession();
        session.accessToken = "tok-1";
        // The expiry is an hour ahead, so the token counts as valid for the whole test.
        session.expiresAt = new Date(System.currentTimeMillis() + 3600_000L);
    }

    @After
    public void tearDown() throws Exception {
        // Destroying every started activity ends anything it still runs before the server goes
        // away.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        server.shutdown();
        AuthSession.getInstance().accessToken = null;
        // Without this, a remembered session could carry over into the next test's application
        // start.
        AuthSession.getInstance().rememberMe = false;
    }

    private <T extends android.app.Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ticketTabLoadsTheTicketUrlWithCookiesAndItsPageTogglesTheTabBar() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The ticket tab is the tab host's current fragment right after start.
        TicketFragment ticket = (TicketFragment) ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentFragment();
        android.webkit.WebView page = (android.webkit.WebView) ticket.webView.getView();
        String url = AuthSession.getInstance().getEnv().getTicketUrl();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // The cookie for the ticket URL must carry the session's access token.
        assertTrue(android.webkit.CookieManager.getInstance().getCookie(url).contains("access_token=tok-1"));

        // The page's scripts call window._dsbridge.call(name, args).
        Object bridge = shadowOf(page).getJavascriptInterface("_dsbridge");
        // getMethod finds the public call(String, String), and setAccessible lets the invocation
        // go through even when the bridge's class is not public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(bridge, "app_hideTabBar", "{}");
        idle();
        // The hide call must show on the tab bar after the looper runs.
        assertEquals(View.GONE, main.findViewById(R.id.tabbar).getVisibility());
        call.invoke(bridge, "app_showTabBar", "{}");
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabbar).getVisibility());
        // Closed, the page no longer hears login or network events.
        started.remove(0).pause().stop().destroy();
        // The activity was removed from started before destroying, so tearDown does not destroy it
        // twice.
        assertFalse(EventBus.getDefault().isRegistered(ticket));
    }

    @Test
    public void settingsShowTheUserSwitchThePushAliasAndLogOut() throws Exception {
        AuthSession session = AuthSession.getInstance();
        // The company and work numbers saved here make up the push alias and the site number shown
        // below.
        session.saveLogin("acme", "1001", "pw");
        // Push is initialized before MainActivity starts, so settings can bind an alias as soon as
        // the tab shows.
        PushManager.getInstance().initialize(app, DemoPushService.class);
        MainActivity main = start(MainActivity.class);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        // Idling lets the tab switch to settings complete.
        idle();
        TextView name = main.findViewById(R.id.username);
        // The name comes from the server's user body, which arrives asynchronously.
        TestBackend.waitFor(() -> "Alice".equals(name.getText().toString()));
        assertEquals("Alice", name.getText().toString());
        assertEquals("1001", ((TextView) main.findViewById(R.id.site_num)).getText().toString());

        // Showing the screen turned the switch on and bound the alias; a tap unbinds, the next binds.
        Switch push = main.findViewById(R.id.setting_notification_switch);
        assertTrue(push.isChecked());
        // The alias is "ticket_" followed by the company number, then the work number.
        assertEquals("ticket_acme_1001", alias());
        // The looper's clock advances six seconds before each tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        push.performClick();
        assertFalse(push.isChecked());
        assertNull(alias());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        push.performClick();
        assertEquals("ticket_acme_1001", alias());

        main.findViewById(R.id.setting_logout_cell).performClick();
        idle();
        ArrayList<View> buttons = new ArrayList<>();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The logout button in the sheet is found by its text.
        sheet.getWindow().getDecorView().findViewsWithText(buttons, "退出登录", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(session.accessToken);
        // Logout clears the token, unbinds the alias, opens login and finishes main.
        assertFalse(session.isTokenValid());
        assertNull(alias());
        assertTrue(main.isFinishing());
    }

    /** The alias the Getui stand-in keeps for this device. */
    private String alias() {
        // Mode 0 is MODE_PRIVATE.
        return app.getSharedPreferences("getui_push", 0).getString("alias", null);
    }

    @Test
    public void aLostConnectionShowsTheOverlayMessage() throws Exception {
        // APP.onCreate registers the receiver once per process; Robolectric builds a new APP per test.
        Field registered = NetworkStateReceiver.class.getDeclaredField("receiver");
        registered.setAccessible(true);
        // Clearing the static field lets registration run again on this test's application.
        registered.set(null, null);
        NetworkStateReceiver.registerNetworkStateReceiver(app);
        LoginActivity login = start(LoginActivity.class);
        // The overlay is the grandparent of the notice text view.
        View overlay = (View) login.findViewById(R.id.loading_text).getParent().getParent();
        assertEquals(View.GONE, overlay.getVisibility());

        // No active network, then a connectivity broadcast, which the receiver should treat as a
        // lost connection.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast before the overlay is checked.
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("网络连接断开", ((TextView) login.findViewById(R.id.loading_text)).getText().toString());
    }
}
