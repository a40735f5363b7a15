/*
 * Tests the router and the screens it reaches, starting from a logged-out AuthSession reset in
 * setUp; logIn() fills the same singleton for tests that need a session. Routes go through
 * RouterManager.routeUrl and are observed as the next activity started on the shadow application.
 * Where the target screen itself must react, they are fed back into Robolectric controllers. The
 * last test checks that RouterUtils URLs round-trip through parsing.
 */
package net.branovio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;

import net.branovio.core.router.RouteTarget;
import net.branovio.ticket.base.APP;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.router.IntentActivity;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.view.activity.LoginActivity;
import net.branovio.ticket.view.activity.MainActivity;
import net.branovio.ticket.view.activity.WebViewActivity;
import net.branovio.ticket.view.custom.FragmentTabHost;
import net.branovio.ticket.view.fragment.SettingFragment;
import net.branovio.ticket.view.fragment.TicketFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 12, jobs 3, 5 and 6: the main tabs, web links and the router; then RouterUtils' URLs. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AuthSession is a singleton shared by all tests, so each test clears it first.
        AuthSession.getInstance().logout();
        AuthSession.getInstance().rememberMe = false;
    }

    private static void logIn() {
        AuthSession.getInstance().accessToken = "token";
        // One hour (3,600,000 ms) ahead, so the token is not past its expiry during the test.
        AuthSession.getInstance().expiresAt = new Date(System.currentTimeMillis() + 3600_000L);
        UserVO user = new UserVO();
        user.user_id = "7";
        user.user_name = "Bob";
        AuthSession.getInstance().user = user;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainTabsRouteToSettingsAndFirstFinishWarns() {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Two tabs are set up, and the first shows TicketFragment.
        assertEquals(2, tabHost.getTabWidget().getTabCount());
        assertTrue(tabHost.getCurrentFragment() instanceof TicketFragment);

        // The setting route targets MainActivity again instead of a new screen.
        RouterManager.getInstance().routeUrl("icsocticket://setting");
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        // Robolectric does not deliver the new intent by itself, so the test passes it to the
        // existing instance.
        controller.newIntent(routed); // MainActivity is singleTask
        idle();
        assertEquals(1, tabHost.getCurrentTab());
        assertTrue(tabHost.getCurrentFragment() instanceof SettingFragment);

        // The first finish() only shows a toast and leaves the screen open; the second call
        // finishes it.
        main.finish();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        main.finish();
        assertTrue(main.isFinishing());
    }

    @Test
    public void httpLinksOpenWebViewAndEmptyUrlCloses() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The link mixes a query, non-ASCII text and the characters '~', '?' and '>' to show it
        // reaches the web view unchanged.
        String link = "https://example.com/h5/a?b=1&c=工单~?>";
        RouterManager.getInstance().routeUrl(link);
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), routed.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, routed).setup().get();
        // WebViewActivity hosts a TicketFragment in fragment_container, whose web view must have
        // loaded the exact link.
        TicketFragment page = (TicketFragment) web.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(link, page.webView.getUrl());
        assertFalse(web.isFinishing());

        // A web route without a url parameter makes the screen close itself and show a toast.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).setData(Uri.parse("icsocticket://web"))).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("链接错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void routerGuardsLoginAndUnknownHosts() {
        // Clearing the activity stack first leaves only the LoginActivity created next on it.
        APP.finishAllActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The target is registered as needing login; while logged out, routing to it starts
        // LoginActivity instead of WebViewActivity.
        RouterManager.getInstance().registerActivity("needs_login", new RouteTarget(WebViewActivity.class, true));
        RouterManager.getInstance().routeUrl("icsocticket://needs_login");
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An unknown host starts nothing and only shows the page_is_not_exist toast.
        RouterManager.getInstance().routeUrl("icsocticket://no_such_page");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.page_is_not_exist), ShadowToast.getTextOfLatestToast());

        // The activity stack finishes every screen of a class, also when it is the only one listed.
        APP.finishActivitiesOf(LoginActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void intentActivityPassesResultBack() {
        HashMap<String, Object> params = new HashMap<>();
        // The request code goes in as the string "5"; with it, IntentActivity starts its target
        // for a result.
        params.put(RouterUtils.REQUEST_CODE, "5");
        params.put("url", "https://example.com");
        Intent in = new Intent(app, IntentActivity.class).setData(Uri.parse(RouterUtils.buildUrlWithParams("web", params)));
        ActivityController<IntentActivity> controller = Robolectric.buildActivity(IntentActivity.class, in).setup();
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Recreated (a rotation) while the page is open, it opens nothing again and still waits.
        IntentActivity router = controller.recreate().get();
        assertNull(shadowOf(router).getNextStartedActivityForResult());
        assertFalse(router.isFinishing());

        // The target's result is passed on: the router finishes with the same result code and
        // extras.
        shadowOf(router).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("picked", "x"));
        assertTrue(router.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(router).getResultCode());
        assertEquals("x", shadowOf(router).getResultIntent().getStringExtra("picked"));
    }

    @Test
    public void routerUtilsUrlsRoundTrip() {
        HashMap<String, Object> params = new HashMap<>();
        // The text needs encoding: non-ASCII characters, '>', '~', a space, and a '+' that form
        // decoding would read as a space.
        params.put("text", "工单>>>~~ 1+1");
        params.put("n", 3);
        // Both the page URL and the function URL builders must round-trip the same parameters; the
        // page host is given as "Web" in mixed case.
        for (String url : new String[] {RouterUtils.buildUrlWithParams("Web", params), RouterUtils.buildFuncUrlWithParams("back", params)}) {
            JSONObject parsed = RouterUtils.parseUriParams(Uri.parse(url));
            assertEquals(url, "工单>>>~~ 1+1", parsed.getString("text"));
            assertEquals(3, parsed.getIntValue("n"));
        }
        assertEquals("icsocticket://main", RouterUtils.buildUrl("main"));
        // The scheme and host come back lowercase from an upper-case URL.
        JSONObject plain = RouterUtils.parseUriParams(Uri.parse("ICSOCTICKET://Main"));
        assertEquals("icsocticket", plain.getString(RouterUtils.PARAM_SCHEME));
        assertEquals("main", plain.getString(RouterUtils.PARAM_HOST));
    }
}
