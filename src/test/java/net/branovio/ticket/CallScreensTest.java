/*
 * Robolectric tests for the call screens, run against a MockWebServer from TestBackend that
 * answers busy-type, outgoing-number and busy-status requests. Each screen test routes to
 * CallSettingActivity through RouterManager and clicks one of its rows to open a picker. It then
 * taps a list row and checks the returned result, any request the choice sent, and the text shown
 * back on the setting screen. The SIP test places a call from a customer account to the registered
 * agent and follows it through answer, DTMF and hang-up. The preferences stored in setUp supply
 * the work number that the busy request sends.
 */
package net.branovio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;



import net.branovio.ticket.activity.SipCallActivity;
import net.branovio.ticket.base.APP;
import net.branovio.ticket.model.BusyTypeV0;
import net.branovio.ticket.pjsua.SipAccountManager;
import net.branovio.ticket.pjsua.SipCallListener;
import net.branovio.ticket.router.RouterManager;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.view.activity.CallSettingActivity;
import net.branovio.ticket.view.activity.CallShowNumListActivity;
import net.branovio.ticket.view.activity.ChangeCallStateActivity;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Issue 12 job 13: the routed call screens, and how the call setting screen maps agent states. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    /**
     * Returned as the data of a success envelope for every other path under /ticket/v1/agent/busy.
     */
    private static final String STATUS = "{\"agSta\":\"2\",\"agType\":\"2\",\"reason\":\"12\",\"phoNum\":\"\",\"webId\":null,\"agentState\":\"2\",\"agentStateReason\":\"12\"}";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        ObjectPrefs.put("company", "acme");
        ObjectPrefs.put("work", "1001");
        // Paths are matched by prefix in order, so busy/types must be checked before the shorter
        // busy prefix, which would also match it. Any other path gets a 404.
        server = TestBackend.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/ticket/v1/agent/busy/types")) {
                    return ok("{\"data\":[{\"id\":12,\"vcc_id\":\"acme\",\"ag_stat\":1,\"stat_reason\":\"会议\"}]}");
                }
                if (path.startsWith("/ticket/v1/agent/outgoing/numbers")) {
                    return ok("{\"data\":[{\"phone_id\":\"n1\",\"phone\":\"01088886666\",\"phone400\":\"4008001001\"},"
                            + "{\"phone_id\":\"n2\",\"phone\":\"02166668888\",\"phone400\":\"4008001002\"}]}");
                }
                return path.startsWith("/ticket/v1/agent/busy") ? ok(STATUS) : new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SipAccountManager.release();
    }

    private static MockResponse ok(String data) {
        // Wraps data in the success envelope with code 0. data is inserted as raw JSON, so callers
        // pass an object, array or literal.
        return new MockResponse().setBody("{\"code\":0,\"message\":\"success\",\"description\":\"success\",\"data\":" + data + "}");
    }

    /** Routes icsocticket://call_setting from the current screen and starts the screen it opens. */
    private CallSettingActivity routeCallSetting() {
        // The routed screen is started from the current activity, so a plain Activity is set up
        // and made current first.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        APP.getInstance().setCurrentActivity(host);
        RouterManager.getInstance().routeUrl(RouterUtils.buildUrl("call_setting"));
        // The router starts the screen for a result, so its intent is taken from the host's
        // started-for-result queue and then used to start the screen itself.
        Intent routed = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CallSettingActivity.class.getName(), routed.getComponent().getClassName());
        return Robolectric.buildActivity(CallSettingActivity.class, routed).setup().get();
    }

    /** Starts the screen the click asked for, taps list row {@code row} once loaded, returns its result. */
    private Intent pickRow(Activity opener, int clickedId, Class<? extends Activity> screen, int listId, int row) throws Exception {
        opener.findViewById(clickedId).performClick();
        IntentForResult asked = shadowOf(opener).getNextStartedActivityForResult();
        assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(screen, asked.intent).setup().get();
        RecyclerView list = picker.findViewById(listId);
        // The list's adapter appears only after loading, so the test waits for it before laying
        // out.
        TestBackend.waitFor(() -> list.getAdapter() != null);
        // Measuring and laying out at 1080 by 1920 creates the row holders that
        // findViewHolderForAdapterPosition looks up.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        TestBackend.waitFor(picker::isFinishing);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Hands the result back to the opener as a returning picker would, so the opener can
        // update the screen the test then reads.
        shadowOf(opener).receiveResult(asked.intent, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void callSettingShowsStoredState() {
        // Stored state "1" with a busy reason should show that reason and icon level 1. Below,
        // state "0" should show the idle text and level 0, read again by a freshly routed screen.
        ObjectPrefs.put("call_state", "1");
        ObjectPrefs.put("call_busy_value", "会议");
        ObjectPrefs.put("outgoint_num", "01088886666");
        CallSettingActivity screen = routeCallSetting();
        assertEquals("会议", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(1, ((ImageView) screen.findViewById(R.id.iv_status)).getDrawable().getLevel());
        assertEquals("01088886666", ((TextView) screen.findViewById(R.id.tv_call_show_num)).getText().toString());

        ObjectPrefs.put("call_state", "0");
        CallSettingActivity idle = routeCallSetting();
        assertEquals("空闲", ((TextView) idle.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(0, ((ImageView) idle.findViewById(R.id.iv_status)).getDrawable().getLevel());
    }

    @Test
    public void changeCallStateSetsBusyAndReturnsChoice() throws Exception {
        CallSettingActivity setting = routeCallSetting();
        // The backend returns one busy type, yet row 1 yields it, so the state list shows one row
        // before it.
        Intent result = pickRow(setting, R.id.ll_container_status, ChangeCallStateActivity.class, R.id.rv_state_list, 1);
        assertEquals(12, ((BusyTypeV0) result.getSerializableExtra("result")).id);
        // One earlier request is skipped, and the request after it must be the busy change.
        server.takeRequest();
        RecordedRequest busy = server.takeRequest();
        assertTrue(busy.getPath().startsWith("/ticket/v1/agent/busy?"));
        // The body is form-encoded, so the reason text appears as percent-encoded UTF-8 bytes.
        assertEquals("work_num=1001&busy_type=12&busy_name=%E4%BC%9A%E8%AE%AE", busy.getBody().readUtf8());
        assertEquals("会议", ((TextView) setting.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void callNumListReturnsTappedNumber() throws Exception {
        CallSettingActivity setting = routeCallSetting();
        Intent result = pickRow(setting, R.id.ll_container_show_num, CallShowNumListActivity.class, R.id.rv_num_list, 1);
        assertEquals("02166668888", result.getStringExtra("result"));
        assertEquals("02166668888", ((TextView) setting.findViewById(R.id.tv_call_show_num)).getText().toString());
    }

    @Test
    public void incomingCallAnswersSendsDtmfAndEndsWhenThePeerHangsUp() throws Exception {
        // Registers the agent whose SIP address the customer's call then dials.
        SipAccountManager.register("sip:8001@acme", "sip8001", "acme", new SipCallListener() {
            public void onSuccess() { }
            public void onFailure() { }
        });
        AccountConfig config = new AccountConfig();
        config.setIdUri("sip:13911112222@acme");
        config.getRegConfig().setRegistrarUri("sip:acme");
        config.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", "13911112222", 0, "pw"));
        Account customer = new Account();
        customer.create(config);
        StringBuilder heard = new StringBuilder();
        // Collects in heard every DTMF digit the customer side receives.
        Call dialling = new Call(customer) {
            @Override
            public void onDtmfDigit(OnDtmfDigitParam prm) {
                heard.append(prm.getDigit());
            }
        };
        dialling.makeCall("sip:8001@acme", new CallOpParam());

        // The incoming call starts SipCallActivity outside any activity, so its intent is read
        // from the application's started queue.
        Intent incoming = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SipCallActivity.class.getName(), incoming.getComponent().getClassName());
        ActivityController<SipCallActivity> controller = Robolectric.buildActivity(SipCallActivity.class, incoming).setup();
        SipCallActivity screen = controller.get();
        assertEquals("13911112222", ((TextView) screen.findViewById(R.id.phoneNum)).getText().toString());
        // Once the screen is set up, the call already counts as answered: its state on the
        // customer side is CONFIRMED.
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, dialling.getInfo().getState());

        // Pressing key 5 on the call screen must reach the customer as DTMF digit 5.
        screen.findViewById(R.id.num_5).performClick();
        assertEquals("5", heard.toString());

        // The customer hangs up: SipAccountManager posts HANG_UP and the screen ends the call.
        dialling.hangup(new CallOpParam());
        // Runs the messages posted to the main thread, so the screen handles the hang-up before
        // the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, dialling.getInfo().getState());
        assertNull(SipAccountManager.getCall());
        controller.pause().stop().destroy();

        // Closed, the screen no longer ends a later call when the phone rings.
        Call again = new Call(customer);
        again.makeCall("sip:8001@acme", new CallOpParam());
        // The screen has been destroyed, so a ringing phone state must leave this second call in
        // place.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNotNull(SipAccountManager.getCall());
        again.hangup(new CallOpParam());
    }
}
