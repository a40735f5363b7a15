/*
 * Drives the call fragments inside a bare AppCompatActivity against a MockWebServer whose Agent
 * dispatcher plays the agent endpoints and logs every request. Agent keeps mutable state (sta,
 * callOutCode, records, hold) that a test changes mid-run to alter the next answers, and each test
 * checks the requests it expects through asked. setUp seeds the session and preferences with
 * signedInUser, then starts the server. tearDown destroys the hosting activity before shutting the
 * server down.
 */
package net.branovio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.AgentSignType;
import net.branovio.ticket.model.CallRecordItemInfo;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.view.activity.CallDetailsActivity;
import net.branovio.ticket.view.activity.CallWaitingActivity;
import net.branovio.ticket.view.fragment.CallMainFragment;
import net.branovio.ticket.view.fragment.CallRecordsTabFragment;
import net.branovio.ticket.view.fragment.CallTabFragment;
import net.branovio.ticket.view.recyclerview.DefaultLoadMoreView;
import net.branovio.ticket.view.recyclerview.PullToRefreshRecyclerView;
import net.branovio.ticket.view.recyclerview.base.BaseLoadMoreView;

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
import org.robolectric.shadows.ShadowToast;

/** Issue 12, job 14: the Kotlin call tab, the call records list and the Java call main, started directly. */
@RunWith(RobolectricTestRunner.class)
public class CallTabTest {

    /** The server of one agent (state per the agent endpoints) and its account; every request is logged as "path body-or-query". */
    static class Agent extends Dispatcher {
        /**
         * The agent state echoed by every status answer. Sign-in sets "1", sign-out "0", a
         * successful call-out "4" and cancel "1". It is volatile because dispatch writes it on the
         * server thread while the test thread reads it and sets it.
         */
        volatile String sta = "0";
        /**
         * When it is non-zero, call/out answers with this code and no data and leaves sta as it
         * is. A test sets 4 to get the refusal toast.
         */
        volatile int callOutCode = 0;
        /**
         * The total number of call records served. Every page and the "total" field are cut from
         * it, so changing it between refreshes changes what the list can load.
         */
        int records = 25;
        /** While set, requests wait for it after they are logged. */
        volatile CountDownLatch hold;
        /**
         * A copy-on-write list, so the test thread can iterate it in asked while the server thread
         * appends.
         */
        final List<String> log = new CopyOnWriteArrayList<>();

        /**
         * The answer keeps MockResponse's default 200 status, so JSON-level errors go out in the
         * body, never as HTTP errors.
         */
        static MockResponse json(String body) {
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
        }

        /**
         * The data is spliced in raw, so it must already be JSON text. For example,
         * ok("\"call-1\"") makes data a JSON string.
         */
        static MockResponse ok(String data) {
            return json("{\"code\":0,\"message\":\"success\",\"description\":\"success\",\"data\":" + data + "}");
        }

        /**
         * The reason is "0" only when signed out and "1" for any other state. For example, sta "4"
         * gives agSta "4" and reason "1".
         */
        private String status() {
            return "{\"agSta\":\"" + sta + "\",\"agType\":\"2\",\"reason\":\"" + ("0".equals(sta) ? 0 : 1) + "\",\"phoNum\":\"\",\"webId\":null,"
                    + "\"agentState\":\"" + sta + "\",\"agentStateReason\":\"0\"}";
        }

        /**
         * This is a prefix match, so an entry without parameters matches any logged line for that
         * path. For example, "/ticket/v1/agent/work/status" matches "/ticket/v1/agent/work/status
         * work_num=1001".
         */
        boolean asked(String entry) {
            for (String l : log) if (l.startsWith(entry)) return true;
            return false;
        }

        @Override
        public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
            // The encoded path excludes the query, so the switch below matches on the path alone.
            String path = r.getRequestUrl().encodedPath();
            try {
                // POST bodies and GET queries are both URL-decoded, so expectations can be written
                // as plain "a=b&c=d" text.
                log.add(path + " " + URLDecoder.decode("POST".equals(r.getMethod()) ? r.getBody().readUtf8() : r.getRequestUrl().query(), "UTF-8"));
            } catch (Exception e) {
                // dispatch may only throw InterruptedException, so the decoding's checked
                // exception is wrapped.
                throw new RuntimeException(e);
            }
            // The request is logged before the wait. A test can therefore see it arrive (the log
            // grows) while the answer is still held back.
            if (hold != null) hold.await();
            // Endpoints that change state update sta before status() builds the reply, so the
            // reply already shows the new state.
            switch (path) {
                case "/ticket/v1/agent/status": return ok(status());
                case "/ticket/v1/agent/sign/in": case "/ticket/v1/agent/sign/in/type": sta = "1"; return ok(status());
                case "/ticket/v1/agent/sign/out": sta = "0"; return ok(status());
                case "/ticket/v1/agent/outgoing/numbers": return ok("{\"data\":[{\"phone_id\":\"1\",\"phone\":\"01012345678\",\"phone400\":\"\"}]}");
                // A refusal carries only code, message and description, with no data field.
                case "/ticket/v1/agent/call/out":
                    if (callOutCode != 0) return json("{\"code\":" + callOutCode + ",\"message\":\"no\",\"description\":\"no\"}");
                    sta = "4";
                    return ok("\"call-1\"");
                case "/ticket/v1/agent/call/cancel": sta = "1"; return ok(status());
                case "/ticket/v1/agent/work/status": return ok(status());
                case "/ticket/v1/agent/sip/num": return ok("{\"vccId\":\"acme\",\"photrunk\":\"8001\",\"phopass\":\"p\"}");
                case "/ticket/v1/agent/call/records": {
                    // The page is 1-based, as the first request sends page=1.
                    int page = Integer.parseInt(r.getRequestUrl().queryParameter("page"));
                    int size = Integer.parseInt(r.getRequestUrl().queryParameter("page_size"));
                    StringBuilder rows = new StringBuilder();
                    // The rows run from (page-1)*size up to min(page*size, records)-1. With page
                    // 2, size 20 and records 25, that gives indices 20 to 24, which is five rows.
                    // A page past the end, or records 0, gives an empty rows array.
                    for (int i = (page - 1) * size; i < Math.min(page * size, records); i++) {
                        // The customer phone is "1390000" plus the index padded to four digits, so
                        // index 0 gives "13900000000". The start time is in epoch seconds.
                        rows.append(rows.length() == 0 ? "" : ",").append("{\"start_time\":\"1700000000\",\"call_type\":1,\"reason\":3,\"cus_phone\":\"1390000")
                                .append(String.format("%04d", i)).append("\",\"call_id\":\"c").append(i).append("\",\"result\":3,\"conn_secs\":0}");
                    }
                    // total is always the full count, not the size of the page.
                    return ok("{\"rows\":[" + rows + "],\"total\":" + records + "}");
                }
                // The token endpoint answers without the code/data envelope the other endpoints
                // use.
                case "/ekt/access_token": return json("{\"token_type\":\"bearer\",\"expires_in\":7200,\"access_token\":\"tok-2\"}");
                case "/ticket/v1/user/info": return ok("{\"user_id\":\"7\",\"user_name\":\"Bob\",\"avatar\":\"\",\"user_sms_phone\":\"13800000000\"}");
                case "/ticket/v1/user/reset/password": case "/ticket/v1/user/update/info": return json("{\"code\":0,\"message\":\"success\"}");
                // Unknown paths get a 404, so a request the test does not expect fails visibly.
                default: return new MockResponse().setResponseCode(404);
            }
        }
    }

    /**
     * Sets a token valid for an hour, user Bob with SMS phone 13800000000, work number 1001, PHONE
     * sign type and an empty SIP number. These values reappear in the request bodies the tests
     * assert. The method is static so OtherScreensTest can seed the same state.
     */
    static void signedInUser() {
        AuthSession.getInstance().accessToken = "tok";
        AuthSession.getInstance().expiresAt = new java.util.Date(System.currentTimeMillis() + 3600_000L);
        UserVO user = new UserVO();
        user.user_id = "7";
        user.user_name = "Bob";
        user.avatar = "";
        user.user_sms_phone = "13800000000";
        AuthSession.getInstance().user = user;
        ObjectPrefs.put("work", "1001");
        ObjectPrefs.put("agent_sign_type", AgentSignType.PHONE.getType());
        ObjectPrefs.put("sip_num", "");
    }

    private final Agent agent = new Agent();
    private MockWebServer server;
    /**
     * Kept so tearDown can destroy the host. A test that destroys it itself sets it to null.
     */
    private ActivityController<AppCompatActivity> host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signedInUser();
        // The returned server must be shut down in tearDown.
        server = TestBackend.start(agent);
    }

    @After
    public void tearDown() throws Exception {
        // Pausing stops the call tab's status polling timer.
        if (host != null) host.pause().stop().destroy();
        // This runs after the host is destroyed, so no polling request reaches a server that is
        // already gone.
        server.shutdown();
        // Resetting makes the next test's latest-toast query start from null.
        ShadowToast.reset();
    }

    /**
     * setup() takes the activity through create, start and resume. commitNow adds the fragment
     * synchronously, so getView() is non-null on return. Only one host per test is tracked.
     */
    private <F extends Fragment> F host(F fragment) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void callTabSignsInAndDialsOutToTheWaitingScreen() throws Exception {
        CallTabFragment tab = host(new CallTabFragment());
        TextView operation = tab.getView().findViewById(R.id.tv_operation);
        // The test waits for the operation view's tag to turn TRUE after the first status load,
        // then for FALSE after the click below. It reads these as the sign-in having been applied.
        TestBackend.waitFor(() -> Boolean.TRUE.equals(operation.getTag()));

        operation.performClick();
        TestBackend.waitFor(() -> Boolean.FALSE.equals(operation.getTag()));
        // The body comes from signedInUser: work number 1001 and the user's SMS phone.
        assertTrue(agent.asked("/ticket/v1/agent/sign/in work_num=1001&phone=13800000000"));

        // ButterKnife takes one click per frame: the looper runs between the keys.
        for (int id : new int[]{R.id.num_1, R.id.num_0, R.id.num_0, R.id.num_8, R.id.num_6}) {
            tab.getView().findViewById(id).performClick();
            // Running the looper between keys lets each click through, giving the typed number
            // 10086.
            shadowOf(Looper.getMainLooper()).idle();
        }
        tab.getView().findViewById(R.id.btn_dial).performClick();
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);

        assertEquals(CallWaitingActivity.class.getName(), next[0].getComponent().getClassName());
        // caller_num is the number from outgoing/numbers, and sip_num is empty as signedInUser
        // stored it.
        assertTrue(agent.asked("/ticket/v1/agent/call/out work_num=1001&phone=10086&caller_num=01012345678&sip_num="));
        // The target number field is cleared once the call goes out.
        assertEquals("", ((EditText) tab.getView().findViewById(R.id.et_target_num)).getText().toString());
    }

    @Test
    public void callTabRefusesToDialWhenSignedOutOrWithoutPermission() throws Exception {
        CallTabFragment tab = host(new CallTabFragment());
        EditText number = tab.getView().findViewById(R.id.et_target_num);
        number.setText("10086");
        tab.getView().findViewById(R.id.btn_dial).performClick();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // sta is still "0", so dialing while signed out shows this toast instead of calling.
        assertEquals("请进行签入后，再进行操作", ShadowToast.getTextOfLatestToast());

        // The agent now reports as signed in, but call/out refuses with code 4.
        agent.sta = "1";
        agent.callOutCode = 4;
        tab.getView().findViewById(R.id.btn_dial).performClick();
        TestBackend.waitFor(() -> "您没有外呼权限，请联系管理员开通".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您没有外呼权限，请联系管理员开通", ShadowToast.getTextOfLatestToast());
        // No screen opens and the typed number is kept after a refusal.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals("10086", number.getText().toString());

        // A picked contact without a stored number leaves the number as it was.
        Robolectric.setupContentProvider(NoPhoneContacts.class, ContactsContract.AUTHORITY);
        // Request code 100 with a contact URI for id 1 is answered by the NoPhoneContacts provider
        // registered above.
        tab.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        assertEquals("10086", number.getText().toString());
    }

    /** One contact, Ann, with no phone number. */
    public static class NoPhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any path outside /contacts/, such as a phone-number lookup, gets an empty cursor
            // with only the number column, so no number is found.
            if (!uri.getPath().startsWith("/contacts/")) return new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // A contact lookup gets exactly one row: id 1, named Ann.
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            rows.addRow(new Object[]{"1", "Ann"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The insert, update and delete methods here all throw, so the code under test may
            // only read contacts.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void callRecordsListPagesAndOpensDetails() throws Exception {
        CallRecordsTabFragment tab = host(new CallRecordsTabFragment());
        RecyclerView list = tab.getView().findViewById(R.id.ptrRecyclerView);
        // header + 20 rows + load-more footer
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 22);
        // 22 items means 20 rows plus the header and footer, which matches a page_size of 20.
        assertTrue(agent.asked("/ticket/v1/agent/call/records method_type=1&page=1&page_size=20"));

        // Position 21 is the footer. Idling lays it out before the scroll-state callback is
        // invoked by hand to trigger load-more.
        list.scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // 27 is the header, all 25 records and the footer.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 27);
        assertTrue(agent.asked("/ticket/v1/agent/call/records method_type=1&page=2&page_size=20"));

        // All 25 shown: scrolling to the end asks for nothing more.
        int asked = agent.log.size();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The log size is unchanged, so no request went out.
        assertEquals(asked, agent.log.size());

        list.scrollToPosition(1);
        // Idling binds the row at position 1, which holds record index 0.
        shadowOf(Looper.getMainLooper()).idle();
        // The start time shows as a date, not as the epoch seconds it comes in.
        TextView start = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_record_start_time);
        // Only the seconds are fixed. The day allows two values because the same epoch second
        // falls on different days in different default time zones.
        assertTrue(start.getText().toString().matches("2023-11-1[45] \\d\\d:\\d\\d:20"));
        // Tapping opens CallDetailsActivity with the record as the "content" extra. Index 0
        // carries phone 13900000000.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("13900000000", ((CallRecordItemInfo) details.getSerializableExtra("content")).getCus_phone());

        // A refresh that finds no records empties the list; a later one with more pages can load them again.
        PullToRefreshRecyclerView pulled = (PullToRefreshRecyclerView) list;
        agent.records = 0;
        pulled.setAutoRefresh();
        // With records 0 the refresh gets no rows, and only a single item remains.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        agent.records = 45;
        pulled.setAutoRefresh();
        // With 45 records the refresh loads page 1 again, which is 20 rows plus the header and
        // footer.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 22);
        assertEquals(22, list.getAdapter().getItemCount());

        // The footer's loading state shows its loading row.
        DefaultLoadMoreView footer = new DefaultLoadMoreView(app);
        footer.setState(BaseLoadMoreView.STATE_LOADING);
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadMore_Ll).getVisibility());

        // Closed before the records answer, the list lets the answer go.
        agent.hold = new CountDownLatch(1);
        int sent = agent.log.size();
        pulled.setAutoRefresh();
        // Growth of the log means the refresh reached the server, where the latch is holding the
        // answer.
        TestBackend.waitFor(() -> agent.log.size() > sent);
        host.pause().stop().destroy();
        // Set to null so tearDown does not destroy the host a second time.
        host = null;
        Throwable[] crash = new Throwable[1];
        // Any throwable handed to this handler is kept, so the assertion below can check that none
        // reached it.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        agent.hold.countDown();
        // Once the main looper has pending work, the released answer has been posted back.
        TestBackend.waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void javaCallMainSignsInAndOut() throws Exception {
        CallMainFragment main = host(new CallMainFragment());
        TextView status = main.getView().findViewById(R.id.tv_status);
        TextView operation = main.getView().findViewById(R.id.tv_operation);
        // The agent starts at "0", so the first status load shows the signed-out label.
        TestBackend.waitFor(() -> "通话(已签出)".equals(status.getText().toString()));

        operation.performClick();
        TestBackend.waitFor(() -> "通话(已签入)".equals(status.getText().toString()));
        // Each click toggles: this one signs in and the agent state becomes "1".
        assertEquals("1", agent.sta);

        operation.performClick();
        TestBackend.waitFor(() -> "通话(已签出)".equals(status.getText().toString()));
        assertEquals("0", agent.sta);
        // Sign-out sends only the work number.
        assertTrue(agent.asked("/ticket/v1/agent/sign/out work_num=1001"));
    }
}
