/*
 * Tests how the AuthSession singleton keeps, restores and renews a login, and how API callbacks
 * turn answer codes into BaseError values. Each test starts from freshSession, which resets the
 * singleton's fields, including two private ones set by reflection. Tests that make requests first
 * call serve, which starts a MockWebServer through TestBackend.start and logs every request into
 * requests, so that sent can filter them by path afterwards. Callbacks from record put the success
 * result or the BaseError into the single slot of answer. Answers come from io threads, so the
 * tests poll that slot with TestBackend.waitFor before asserting.
 */
package net.branovio.ticket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.BaseResultVO;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ResultCallback;
import net.branovio.ticket.net.api.TicketApi;
import net.branovio.ticket.service.AccountService;
import net.branovio.ticket.util.Crypto;
import net.branovio.ticket.util.PrefsStore;
import net.branovio.ticket.view.activity.LoginActivity;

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

/** Job 7 (session kept and renewed) and the rules it rests on: token validity, the subscribers' answer codes. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * A success envelope with code 0 and a user. The 301 test returns it only for the renewed
     * token, and the validity test returns it for every request.
     */
    static final String USER = "{\"code\":0,\"message\":\"success\",\"data\":{\"user_id\":\"7\",\"user_num\":\"1001\",\"user_name\":\"Alice\"}}";

    private MockWebServer server;
    /**
     * Holds every request the server received, on any path, in arrival order. The dispatcher fills
     * it on the server thread, and sent reads it after waitFor.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();
    /**
     * An array so that the anonymous callbacks can write to it. Null means no callback has run
     * yet, which is why tests set it back to null before each new call.
     */
    private final Object[] answer = new Object[1];

    /**
     * The AuthSession singleton outlives Robolectric's per-test application: point it at this
     * test's preferences (as a fresh process would read them) and clear what the tests depend on.
     */
    static AuthSession freshSession() throws Exception {
        AuthSession session = AuthSession.getInstance();
        set(session, "prefs", new PrefsStore(RuntimeEnvironment.getApplication()));
        set(session, "pushMe", true);
        session.accessToken = null;
        session.expiresAt = null;
        session.user = null;
        session.rememberMe = false;
        return session;
    }

    /**
     * Uses getDeclaredField on the runtime class, so it finds only fields declared in that exact
     * class. A renamed or inherited field throws NoSuchFieldException and fails setUp.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Before
    public void setUp() throws Exception {
        freshSession();
    }

    @After
    public void tearDown() throws Exception {
        // The server is null when a test never called serve.
        if (server != null) server.shutdown();
        // No valid remembered session left for the next test's APP.onCreate to refresh.
        AuthSession.getInstance().accessToken = null;
        AuthSession.getInstance().rememberMe = false;
    }

    /**
     * Logs each request before the test's own dispatcher answers it. TestBackend.start also resets
     * the EventBus default instance and ButterKnife's click lock.
     */
    private void serve(Dispatcher dispatcher) throws Exception {
        server = TestBackend.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                return dispatcher.dispatch(request);
            }
        });
    }

    /**
     * Success stores only the result and drops the code and message. Error stores the BaseError.
     * Tests tell the two apart by the cast they make.
     */
    private <T> ResultCallback<T> record() {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result, int code, String msg) {
                answer[0] = result;
            }

            @Override
            public void onError(BaseError error) {
                answer[0] = error;
            }
        };
    }

    @Test
    public void sessionIsPersistedAndRestoredByANewSession() throws Exception {
        AuthSession session = AuthSession.getInstance();
        session.accessToken = "tok-1";
        session.expiresAt = new Date(System.currentTimeMillis() + 3600_000L);
        session.user = new UserVO();
        session.user.user_name = "Alice";
        session.rememberMe = true;
        session.persist();

        // The private no-arg constructor is called by reflection to get a second instance. It can
        // only show the saved values if that constructor loads them from the preferences that
        // persist wrote.
        Constructor<AuthSession> start = AuthSession.class.getDeclaredConstructor();
        start.setAccessible(true);
        AuthSession restored = start.newInstance();
        assertEquals("tok-1", restored.accessToken);
        // Date equality compares milliseconds, so the expiry must survive the round trip exactly.
        assertEquals(session.expiresAt, restored.expiresAt);
        assertEquals("Alice", restored.user.user_name);
        assertTrue(restored.isRememberMe());
        assertTrue(restored.isTokenValid());
    }

    /**
     * Remember-me keeps the password in plain preferences (PrefsStore.put, not its keystore
     * encrypt), so the re-login works although Robolectric has no AndroidKeyStore.
     */
    @Test
    public void a301IsRetriedWithAFreshTokenWhenRememberMeIsOn() throws Exception {
        serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/ekt/access_token")) {
                    // The token is granted only for the exact form body. Company acme and work
                    // number 1001 give client_id acme-1001-agent, and the secret is Crypto.md5 of
                    // pw. Any other body gets "{}".
                    boolean known = request.getBody().readUtf8().equals("client_id=acme-1001-agent&client_secret=" + Crypto.md5("pw") + "&grant_type=client_credentials");
                    return new MockResponse().setBody(known ? "{\"access_token\":\"fresh\",\"expires_in\":7200,\"token_type\":\"bearer\"}" : "{}");
                }
                // Every non-token path answers 301 unless the header carries the renewed token.
                return new MockResponse().setBody("fresh".equals(request.getHeader("access-token-id")) ? USER : "{\"code\":301,\"message\":\"expired\"}");
            }
        });
        AuthSession session = AuthSession.getInstance();
        // freshSession left rememberMe false. The retry this test expects rests on the login
        // stored here.
        session.saveLogin("acme", "1001", "pw");
        // A non-empty token with a future expiry passes the local validity check. It is therefore
        // sent, and only the server's 301 triggers renewal.
        session.accessToken = "stale";
        session.expiresAt = new Date(System.currentTimeMillis() + 3600_000L);

        new AccountService().fetchUser(record());
        TestBackend.waitFor(() -> answer[0] != null);

        assertEquals("Alice", ((UserVO) answer[0]).user_name);
        List<RecordedRequest> sent = sent("/ticket/v1/user/info");
        // Exactly two user requests: the rejected one and one retry. The token request goes to
        // /ekt, so it is not counted here.
        assertEquals(2, sent.size());
        assertEquals("stale", sent.get(0).getHeader("access-token-id"));
        assertEquals("fresh", sent.get(1).getHeader("access-token-id"));
        // With expires_in 7200, the renewed token replaces the stale one and counts as valid.
        assertEquals("fresh", session.accessToken);
        assertTrue(session.isTokenValid());
    }

    @Test
    public void onlyAnUnexpiredNonEmptyTokenIsValidAndSent() throws Exception {
        serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(USER);
            }
        });
        AuthSession session = AuthSession.getInstance();
        // An empty token fails the check even with an expiry an hour ahead.
        session.accessToken = "";
        session.expiresAt = new Date(System.currentTimeMillis() + 3600_000L);
        assertFalse(session.isTokenValid());
        session.accessToken = "old";
        session.expiresAt = new Date(System.currentTimeMillis() - 1000L);
        assertFalse(session.isTokenValid());
        // With the token expired the request still goes out and the server answers anyway. The
        // first recorded request below shows that it carried no token header.
        new AccountService().fetchUser(record());
        TestBackend.waitFor(() -> answer[0] != null);

        // Only the expiry changes, so the same "old" token becomes valid and is sent on the second
        // call.
        session.expiresAt = new Date(System.currentTimeMillis() + 3600_000L);
        assertTrue(session.isTokenValid());
        answer[0] = null;
        new AccountService().fetchUser(record());
        TestBackend.waitFor(() -> answer[0] != null);
        List<RecordedRequest> sent = sent("/ticket/v1/user/info");
        assertNull(sent.get(0).getHeader("access-token-id"));
        assertEquals("old", sent.get(1).getHeader("access-token-id"));
    }

    /** Both subscribers: 301 without remember-me opens login, another code hands on the server's message. */
    @Test
    public void subscribersMapA301ToLoginAndOtherCodesToTheirMessage() throws Exception {
        // An array so the dispatcher reads the code the loop sets before each call.
        int[] code = new int[1];
        serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (code[0] == 500) return new MockResponse().setResponseCode(500).setBody("<html>Internal Server Error</html>");
                return new MockResponse().setBody("{\"code\":" + code[0] + ",\"message\":\"无权限\"}");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // The queue of started activities is cleared after setup. Afterwards
        // getNextStartedActivity reports only what the error handling started.
        Robolectric.buildActivity(LoginActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        // Four cases: fetchUser and resetPassword, each answered with codes 7 and 301. Remember-me
        // is off from freshSession, so a 301 is not retried here, unlike the renewal test.
        for (boolean user : new boolean[]{true, false}) {
            for (int answered : new int[]{7, 301}) {
                code[0] = answered;
                answer[0] = null;
                if (user) new AccountService().fetchUser(record());
                else TicketApi.resetPassword("a", "b", "7", this.<BaseResultVO>record());
                TestBackend.waitFor(() -> answer[0] != null);
                BaseError error = (BaseError) answer[0];
                assertEquals(answered, error.getCode());
                // For 301 the server's text is replaced by a fixed client message. For code 7 the
                // server's message is passed through.
                assertEquals(answered == 301 ? "请重新登录" : "无权限", error.getMsg());
                android.content.Intent opened = shadowOf(app).getNextStartedActivity();
                // Nothing is started for code 7, hence the null check. For 301 the started
                // activity must be LoginActivity.
                assertEquals(answered == 301, opened != null && opened.getComponent().getClassName().equals(LoginActivity.class.getName()));
            }
        }
        // An error page that is not JSON passes the token check and reads as the HTTP error it is.
        code[0] = 500;
        answer[0] = null;
        new AccountService().fetchUser(record());
        TestBackend.waitFor(() -> answer[0] != null);
        assertEquals("网络错误", ((BaseError) answer[0]).getMsg());
    }

    /**
     * Matches by path prefix, so query strings do not matter, and keeps arrival order.
     */
    private List<RecordedRequest> sent(String path) {
        List<RecordedRequest> sent = new ArrayList<>();
        for (RecordedRequest request : requests) if (request.getPath().startsWith(path)) sent.add(request);
        return sent;
    }
}
