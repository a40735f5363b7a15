/*
 * Starts single screens directly against the same Agent dispatcher as CallTabTest: call details,
 * the waiting screen, the settings fragment, login, password change and profile edit. setUp seeds
 * the signed-in user and preferences with CallTabTest.signedInUser before starting the server.
 * Tests that validate input first check that a refused form sent nothing, by asserting the agent's
 * log is still empty. notice reads the message each form shows in its loading text, and type fills
 * an EditText by id.
 */
package net.branovio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.branovio.ticket.activity.ChangePwdActivity;
import net.branovio.ticket.activity.ChangeUserInfoActivity;
import net.branovio.ticket.activity.LoginActivity;
import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.AgentSignType;
import net.branovio.ticket.model.CallRecordItemInfo;
import net.branovio.ticket.util.Crypto;
import net.branovio.ticket.util.ObjectPrefs;
import net.branovio.ticket.view.activity.CallDetailsActivity;
import net.branovio.ticket.view.activity.CallWaitingActivity;
import net.branovio.ticket.view.activity.MainActivity;
import net.branovio.ticket.view.custom.ProgressButton;
import net.branovio.ticket.view.fragment.SettingExFragment;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Issue 12, job 14: call details, the waiting screen, the Kotlin settings, login, password and profile screens, started directly. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * The same dispatcher class as CallTabTest, so endpoints, state and the request log behave the
     * same way.
     */
    private final CallTabTest.Agent agent = new CallTabTest.Agent();
    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CallTabTest.signedInUser();
        server = TestBackend.start(agent);
    }

    @After
    public void tearDown() throws Exception {
        // Unlike CallTabTest, there is no host to destroy first, since each test builds its own
        // activities.
        server.shutdown();
        ShadowToast.reset();
        // No remembered session left (the login screen remembers by default) for the next test's APP.onCreate to refresh.
        AuthSession.getInstance().rememberMe = false;
    }

    /**
     * The shared loading text view holds the validation and result messages the tests compare.
     */
    private static String notice(Activity activity) {
        return ((TextView) activity.findViewById(R.id.loading_text)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void callDetailsPlaysTheRecordingAndCopiesTheNumber() throws Exception {
        CallRecordItemInfo record = new CallRecordItemInfo();
        record.setRecord_url("http://127.0.0.1/record/c1.wav");
        record.setConn_secs(65);
        record.setStart_time("1700000000");
        record.setCus_phone("13900000001");
        record.setCall_id("c1");
        // Registers a 2000 ms duration for the recording URL, which ShadowMediaPlayer needs before
        // it can prepare and play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getRecord_url()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The record travels as the "content" extra, the same key the records list uses.
        CallDetailsActivity details = Robolectric.buildActivity(CallDetailsActivity.class,
                new Intent(app, CallDetailsActivity.class).putExtra("content", record)).setup().get();
        assertEquals("13900000001", ((TextView) details.findViewById(R.id.phoneNum)).getText().toString());

        ProgressButton player = details.findViewById(R.id.recordPlayerBtn);
        player.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The button reads 2 while playing and 1 once the recording has finished.
        assertEquals(2, player.getPauseOrPlay());
        // the 2 s recording plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, player.getPauseOrPlay());

        details.findViewById(R.id.phoneNum).performLongClick();
        // The long click opens a new window. The last window view is taken as the popup holding
        // the copy action.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        windows.get(windows.size() - 1).findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13900000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitingScreenCancelsTheCall() throws Exception {
        // The agent starts in call state "4". The cancel tap must bring it back to "1" and finish
        // the screen.
        agent.sta = "4";
        CallWaitingActivity waiting = Robolectric.buildActivity(CallWaitingActivity.class).setup().get();
        waiting.findViewById(R.id.iv_cancel).performClick();
        TestBackend.waitFor(waiting::isFinishing);

        assertTrue(waiting.isFinishing());
        assertTrue(agent.asked("/ticket/v1/agent/call/cancel work_num=1001"));
        assertEquals("1", agent.sta);
    }

    /**
     * Searches depth-first and returns the first EditText found, or null when there is none. The
     * dialog's input is reached this way because its id is not known.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void kotlinSettingsSetTheSipExtension() throws Exception {
        // With SIP sign type the SIP number row is shown, which the assertion below checks.
        ObjectPrefs.put("agent_sign_type", AgentSignType.SIP.getType());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingExFragment settings = new SettingExFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        View row = settings.getView().findViewById(R.id.setting_sip_num_cell);
        assertTrue(row.isShown());

        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The spaces around the input are expected to be trimmed, since the request carries
        // "sip_num=8001".
        findEditText(dialog.getWindow().getDecorView()).setText(" 8001 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The work/status request follows the SIP number update, so waiting for it means both
        // requests have been made.
        TestBackend.waitFor(() -> agent.asked("/ticket/v1/agent/work/status"));

        assertTrue(agent.asked("/ticket/v1/agent/sip/num sip_num=8001"));
        assertEquals("8001", ((TextView) settings.getView().findViewById(R.id.tv_sip_num)).getText().toString());
        // The new number is both shown and stored in preferences.
        assertEquals("8001", ObjectPrefs.getObject("sip_num", ""));
        // SIP mode re-applies the sign-in with the new extension
        assertTrue(agent.asked("/ticket/v1/agent/work/status work_num=1001"));

        // Left before the server answers, the screen still keeps the new extension.
        row.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("8002");
        // The latch holds the next answer so the fragment can be removed while the request is
        // still open.
        agent.hold = new CountDownLatch(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> agent.asked("/ticket/v1/agent/sip/num sip_num=8002"));
        host.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        agent.hold.countDown();
        // The stored value still changes to "8002" after the fragment is gone.
        TestBackend.waitFor(() -> "8002".equals(ObjectPrefs.getObject("sip_num", "")));
        assertEquals("8002", ObjectPrefs.getObject("sip_num", ""));
    }

    @Test
    public void kotlinLoginStoresTheSessionAndOpensMain() throws Exception {
        // Logging out and emptying the work number gives the login screen no session to reuse.
        AuthSession.getInstance().logout();
        ObjectPrefs.put("work", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.xet_company_num, "");
        type(login, R.id.xed_work_num, "1001");
        type(login, R.id.xet_pwd, "pw");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入企业账号", notice(login));
        // An empty company number is refused before any request is sent.
        assertTrue(agent.log.isEmpty());

        type(login, R.id.xet_company_num, "acme");
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.waitFor(() -> AuthSession.getInstance().user != null);
        // The wait above ends once the user has loaded. The 600 ms that follow let the screen move
        // on to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // client_id joins company, work number and "agent" with dashes. The secret is the MD5 of
        // the password.
        assertTrue(agent.asked("/ekt/access_token client_id=acme-1001-agent&client_secret=" + Crypto.md5("pw")));
        assertEquals("tok-2", AuthSession.getInstance().accessToken);
        // The token comes from the token endpoint and the user from user/info: tok-2 and Bob.
        assertEquals("Bob", AuthSession.getInstance().user.user_name);
        assertEquals("1001", ObjectPrefs.getObject("work", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void kotlinPasswordScreenRefusesMismatchAndSendsTheReset() throws Exception {
        ChangePwdActivity screen = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(screen, R.id.xet_old_pwd, "old1");
        type(screen, R.id.xet_new_pwd, "new1");
        type(screen, R.id.xet_confirm_pwd, "new2");
        screen.findViewById(R.id.btn_confirm).performClick();
        // Mismatched new passwords are refused locally, with no request sent.
        assertEquals("新密码两次输入不一致，请重新输入", notice(screen));
        assertTrue(agent.log.isEmpty());

        type(screen, R.id.xet_confirm_pwd, "new1");
        screen.findViewById(R.id.btn_confirm).performClick();
        TestBackend.waitFor(() -> "修改成功".equals(notice(screen)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Both passwords are sent as MD5, together with the signed-in user's id 7.
        assertTrue(agent.asked("/ticket/v1/user/reset/password old_password=" + Crypto.md5("old1") + "&new_password=" + Crypto.md5("new1") + "&user_id=7"));
        // A successful change clears the token and finishes the screen.
        assertNull(AuthSession.getInstance().accessToken);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void kotlinProfileScreenRefusesBadEmailAndUpdatesTheUser() throws Exception {
        // The settings fragment is hosted first, so it is open when the profile update is
        // broadcast.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingExFragment settings = new SettingExFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ChangeUserInfoActivity screen = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        // The name field is prefilled from the session user, Bob.
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.xet_name)).getText().toString());
        type(screen, R.id.xet_name, "Robert");
        type(screen, R.id.xet_email, "bob@");
        screen.findViewById(R.id.button).performClick();
        // "bob@" fails the email check, with no request sent.
        assertEquals("邮箱格式错误", notice(screen));
        assertTrue(agent.log.isEmpty());

        type(screen, R.id.xet_email, "bob@acme.example");
        screen.findViewById(R.id.button).performClick();
        TestBackend.waitFor(() -> "修改成功".equals(notice(screen)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // avatar and ag_nickname go out empty, and the SMS phone comes from signedInUser.
        assertTrue(agent.asked("/ticket/v1/user/update/info avatar=&user_name=Robert&ag_nickname=&user_sms_phone=13800000000&user_email=bob@acme.example&user_id=7"));
        assertEquals("Robert", AuthSession.getInstance().user.user_name);
        assertEquals("bob@acme.example", AuthSession.getInstance().user.user_email);
        assertTrue(screen.isFinishing());
        // CHANGE_USER_INFO refreshed the open settings screen.
        assertEquals("Robert", ((TextView) settings.getView().findViewById(R.id.username)).getText().toString());
    }
}
