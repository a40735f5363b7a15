/*
 * Drives the start-up and login screens under Robolectric. The splash routes to login or main
 * depending on whether the session holds a valid token. The login screen validates its fields,
 * fetches a token and then the user, stores them and opens the main screen. setUp logs the
 * AuthSession singleton out and clears remember-me, so each test starts without a session. The
 * splashTarget and login helpers pump the main looper, because the screens post work to it and
 * network answers arrive from io threads. notice reads the status text where validation and login
 * errors appear.
 */
package net.branovio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;

import com.igexin.sdk.PushManager;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.push.DemoPushService;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.view.activity.LoginActivity;
import net.branovio.ticket.view.activity.MainActivity;
import net.branovio.ticket.view.activity.SplashActivity;
import net.branovio.ticket.view.activity.WebViewActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 12, jobs 1 and 2: start-up routing and logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private Application app;
    /**
     * Stays null in tests that make no request.
     */
    private MockWebServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // logout must leave accessToken null, which rejectedLoginShowsTheError asserts. A token
        // left over from an earlier test would also send the splash to main.
        AuthSession.getInstance().logout();
        AuthSession.getInstance().rememberMe = false;
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.shutdown();
        // No valid remembered session left for the next test's APP.onCreate to refresh.
        AuthSession.getInstance().rememberMe = false;
    }

    /** Runs the splash until it asks for the next screen. */
    private Intent splashTarget() throws Exception {
        // Granted before the splash is created, so it starts with both permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // Polls up to 40 rounds. Each round sleeps 50 ms of real time and advances the main looper
        // by 500 ms of virtual time. That allows about 2 s real and 20 s virtual before giving up
        // with a null result.
        for (int i = 0; i < 40 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // If nothing was started the method returns null, and the caller's getComponent fails.
        assertTrue(splash.get().isFinishing());
        return next;
    }

    @Test
    public void startLoadsRoutesAndSplashRoutesBySession() throws Exception {
        // APP.onCreate read the router tables from the assets.
        assertEquals(LoginActivity.class, RouterManager.getInstance().findActivity(Uri.parse("icsocticket://login")).getTargetClass());
        assertEquals(WebViewActivity.class, RouterManager.getInstance().findActivity(Uri.parse("icsocticket://WEB")).getTargetClass());

        // setUp logged out, so there is no valid token and the splash opens login.
        assertEquals(LoginActivity.class.getName(), splashTarget().getComponent().getClassName());

        // A token with an expiry an hour ahead is valid. The new splash built by the second call
        // reads it from the singleton and routes to main.
        AuthSession.getInstance().accessToken = "token";
        AuthSession.getInstance().expiresAt = new Date(System.currentTimeMillis() + 3600_000L);
        assertEquals(MainActivity.class.getName(), splashTarget().getComponent().getClassName());
    }

    /**
     * Builds a new LoginActivity each call, fills company, work number and password by view id,
     * then clicks login.
     */
    private LoginActivity login(String company, String work, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.xet_company_num)).setText(company);
        ((EditText) login.findViewById(R.id.xed_work_num)).setText(work);
        ((EditText) login.findViewById(R.id.xet_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        // Lets ButterKnife's click debounce re-enable itself, or the next test's click is dropped.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * The loading_text view holds both the validation prompts and the in-progress and error states
     * of a login.
     */
    private static String notice(Activity activity) {
        return ((TextView) activity.findViewById(R.id.loading_text)).getText().toString();
    }

    @Test
    public void emptyFieldsGiveTheirMessage() {
        // No server runs in this test, and the prompts are asserted right after the click.
        // Validation therefore happens on the main thread before any request. One empty field per
        // call shows each field's own prompt.
        assertEquals("请输入企业账号", notice(login("", "1001", "pw")));
        assertEquals("请输入工号", notice(login("acme", "", "pw")));
        assertEquals("请输入密码", notice(login("acme", "1001", "")));
    }

    /**
     * Adds a JSON Content-Type header, which the bare MockResponse bodies elsewhere lack.
     */
    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    public void goodCredentialsStoreTokenAndUserAndOpenMain() throws Exception {
        server = TestBackend.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the client_id is checked here, not the secret. A body for any other account
                // gets a 401 envelope.
                if (request.getPath().startsWith("/ekt/access_token")) {
                    String body = request.getBody().readUtf8();
                    return body.contains("client_id=acme-1001-agent")
                            ? json("{\"token_type\":\"bearer\",\"expires_in\":7200,\"access_token\":\"tok-1\"}")
                            : json("{\"code\":401,\"message\":\"invalid_client\"}");
                }
                if (request.getPath().startsWith("/ticket/v1/user/info")) {
                    return json("{\"code\":0,\"message\":\"success\",\"data\":{\"user_id\":\"7\",\"user_name\":\"Bob\"}}");
                }
                // Any path other than the token and user endpoints gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        // The splash has started the push service.
        PushManager.getInstance().initialize(app, DemoPushService.class);
        LoginActivity login = login("acme", "1001", "pw");
        // The user is set only after the token request and then the user request succeed. The
        // extra 600 ms of virtual time lets delayed main-looper work run before the started
        // activity is checked.
        TestBackend.waitFor(() -> AuthSession.getInstance().user != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertEquals("tok-1", AuthSession.getInstance().accessToken);
        assertTrue(AuthSession.getInstance().isTokenValid());
        assertEquals("Bob", AuthSession.getInstance().user.user_name);
        // The work number is kept separately through ObjectPrefs under the key "work".
        assertEquals("1001", ObjectPrefs.getObject("work", ""));
        // The remember toggle starts on: the account is kept and the push alias bound to it.
        assertTrue(AuthSession.getInstance().rememberMe);
        assertEquals("acme", AuthSession.getInstance().getLastLoginParams().get("company"));
        // The alias is the company and work number joined under the ticket_ prefix: acme and 1001
        // give ticket_acme_1001.
        assertEquals("ticket_acme_1001", app.getSharedPreferences("getui_push", 0).getString("alias", null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void rejectedLoginShowsTheError() throws Exception {
        server = TestBackend.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request is refused, so the token step fails and no user request follows.
                return json("{\"code\":401,\"message\":\"invalid_client\"}");
            }
        });
        LoginActivity login = login("acme", "1001", "wrong");
        // Waits until the notice leaves the in-progress text, whatever it changes to.
        TestBackend.waitFor(() -> !"登录中".equals(notice(login)));

        assertEquals("您输入的信息有误，请重新输入", notice(login));
        assertNull(AuthSession.getInstance().accessToken);
        // A refused login starts no activity and leaves no token behind.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
