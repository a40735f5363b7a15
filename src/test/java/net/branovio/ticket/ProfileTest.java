/*
 * Robolectric tests for the profile-edit and change-password screens, run against a mock backend,
 * plus checks of the transport error mapping and of the upload request body. setUp puts a
 * logged-in user and token into the shared AuthSession singleton. It then starts a MockWebServer
 * through TestBackend, whose dispatcher records every request; tests look requests up by path
 * prefix with request(). Asynchronous outcomes are awaited by polling TestBackend.waitFor on the
 * loading overlay's text. The main looper is idled after each refused submit so that posted UI
 * work runs before the next step, and tearDown shuts the server down.
 */
package net.branovio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.File;
import java.io.OutputStream;
import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import net.branovio.ticket.base.AuthSession;
import net.branovio.ticket.model.UserVO;
import net.branovio.ticket.net.BaseError;
import net.branovio.ticket.net.ProgressCallback;
import net.branovio.ticket.net.ProgressRequestBody;
import net.branovio.ticket.net.config.ApiError;
import net.branovio.ticket.util.Crypto;
import net.branovio.ticket.view.activity.ChangePasswordActivity;
import net.branovio.ticket.view.activity.ChangeUserInfoActivity;
import net.branovio.ticket.view.activity.LoginActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.HttpException;
import retrofit2.Response;

/** Issue 12, jobs 9 and 10 (edit profile, change password) and the error mapping they show. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;
    private MockWebServer server;
    /**
     * The dispatcher thread appends to this list while the test thread reads it, hence the
     * synchronized wrapper; JUnit builds a new instance for each test, so every test starts with
     * an empty list.
     */
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UserVO user = new UserVO();
        user.user_id = "u7";
        user.user_name = "Bob";
        user.avatar = "https://files.example/old.jpg";
        AuthSession.getInstance().user = user;
        AuthSession.getInstance().accessToken = "tok-1";
        // The expiry is set 3,600,000 ms (one hour) ahead so the token is not already past it
        // while a test runs.
        AuthSession.getInstance().expiresAt = new Date(System.currentTimeMillis() + 3600_000L);
        AuthSession.getInstance().rememberMe = false;
        server = TestBackend.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The OSS token path gets a credential body whose Expiration lies far in the
                // future; every other path falls through to the generic code-0 success body.
                if (request.getPath().startsWith("/ticket/v1/app/oss/token")) {
                    return new MockResponse().setBody("{\"code\":0,\"data\":{\"AccessKeyId\":\"STS.ak\",\"AccessKeySecret\":\"sk\","
                            + "\"SecurityToken\":\"st\",\"Expiration\":\"2099-01-01T00:00:00Z\"}}");
                }
                return new MockResponse().setBody("{\"code\":0,\"message\":\"success\"}");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Reads the loading overlay's text; tests check it straight after a click, before idling the
     * looper.
     */
    private static String overlay(Activity activity) {
        return ((TextView) activity.findViewById(R.id.loading_text)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the first recorded request whose path starts with the prefix, or null if none has
     * arrived yet, so waitFor conditions can poll it; iteration holds the list's lock because a
     * synchronized list must be locked by hand while iterating.
     */
    private RecordedRequest request(String pathStart) {
        synchronized (requests) {
            for (RecordedRequest r : requests) if (r.getPath().startsWith(pathStart)) return r;
        }
        return null;
    }

    /**
     * Depth-first search of a view tree for the first Button whose label equals text exactly, or
     * null if there is none; this lets the test find a dialog button by its label alone.
     */
    private static Button buttonWithText(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = buttonWithText(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void editProfileRefusesBlankNameAndBadEmail() {
        Activity activity = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        // The name field starts filled from the session user set up in setUp.
        assertEquals("Bob", ((EditText) activity.findViewById(R.id.xet_name)).getText().toString());
        // A name made only of spaces is refused like an empty one.
        type(activity, R.id.xet_name, "  ");
        activity.findViewById(R.id.button).performClick();
        assertEquals("姓名不能为空", overlay(activity));
        // Idling runs the overlay's posted work before the next attempt changes the fields.
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.xet_name, "Bob");
        type(activity, R.id.xet_email, "bob@");
        activity.findViewById(R.id.button).performClick();
        assertEquals("邮箱格式错误", overlay(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither refused submit reached the server.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void avatarUploadThenSubmitUpdatesUser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(ChangeUserInfoActivity.class).setup().get();
        // The avatar cell opens the sheet; its camera button asks the camera for a photo at a FileProvider uri.
        activity.findViewById(R.id.cell_change_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is taken as the latest dialog, and its camera button is matched by its label.
        buttonWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the capture intent and launches no camera, so the test plays
        // the camera's part.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera writes its photo to the uri the intent names.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data intent, so the screen has to read the photo from the uri it
        // put in the capture intent.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The upload finishes asynchronously, so the test polls until the success text shows.
        TestBackend.waitFor(() -> "上传成功".equals(overlay(activity)));
        assertEquals("上传成功", overlay(activity));
        // A photo of the avatar view's own size is shown as it is; the upload leaves it drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((RoundedDrawable) ((ImageView) activity.findViewById(R.id.riv_head)).getDrawable()).getSourceBitmap().isRecycled());
        // The OSS client asked the backend's STS endpoint with the session token, then kept the object.
        assertEquals("tok-1", request("/ticket/v1/app/oss/token").getHeader("access-token-id"));
        // The stored object is looked up as a file under the app's files directory, in folders
        // named by endpoint host and bucket; the first listed name is taken as the object key.
        File bucket = new File(app.getFilesDir(), "oss/oss-cn-beijing.aliyuncs.com/branovio-ekt-dev-files");
        String key = bucket.list()[0];

        type(activity, R.id.xet_name, "Robert");
        type(activity, R.id.xet_nickname, "Rob");
        type(activity, R.id.xet_phone, "13800000000");
        type(activity, R.id.xet_email, "rob@example.com");
        activity.findViewById(R.id.button).performClick();
        // Both conditions are awaited, because the success text alone does not prove the update
        // request was recorded.
        TestBackend.waitFor(() -> request("/ticket/v1/user/update/info") != null && "修改成功".equals(overlay(activity)));
        String form = request("/ticket/v1/user/update/info").getBody().readUtf8();
        // Field order and URL encoding are checked exactly: ':' and '/' in the avatar url become
        // %3A and %2F, '@' becomes %40, and the avatar is the files host plus the new key rather
        // than the old avatar url.
        assertEquals("avatar=https%3A%2F%2Ffiles.example%2F" + key + "&user_name=Robert&ag_nickname=Rob"
                + "&user_sms_phone=13800000000&user_email=rob%40example.com&user_id=u7", form);
        // The clock moves 600 ms ahead so the screen's delayed close has run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePasswordRefusesMismatchAndSendsReset() throws Exception {
        Activity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(activity, R.id.xet_old_pwd, "old1");
        type(activity, R.id.xet_new_pwd, "new1");
        type(activity, R.id.xet_confirm_pwd, "new2");
        // A confirmation that differs from the new password is refused on the screen itself.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals("新密码两次输入不一致，请重新输入", overlay(activity));
        shadowOf(Looper.getMainLooper()).idle();
        // No request is sent for the refused attempt.
        assertTrue(requests.isEmpty());
        type(activity, R.id.xet_confirm_pwd, "new1");
        activity.findViewById(R.id.btn_confirm).performClick();
        TestBackend.waitFor(() -> "修改成功".equals(overlay(activity)));
        assertEquals("修改成功", overlay(activity));
        RecordedRequest reset = request("/ticket/v1/user/reset/password");
        assertEquals("tok-1", reset.getHeader("access-token-id"));
        // Both passwords are sent as Crypto.md5 hashes rather than as typed, followed by the
        // session's user_id.
        assertEquals("old_password=" + Crypto.md5("old1") + "&new_password=" + Crypto.md5("new1") + "&user_id=u7", reset.getBody().readUtf8());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transportErrorsMapToTheirMessages() {
        // Retrofit's Response.error builds 500 and 401 responses with empty bodies to wrap in
        // HttpException.
        HttpException http500 = new HttpException(Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), "")));
        HttpException http401 = new HttpException(Response.error(401, ResponseBody.create(MediaType.parse("text/plain"), "")));
        // Parallel arrays: error i must map to message i and code i, so the 500 gives 1003, the
        // ConnectException 1002 and the IllegalStateException the catch-all 1000.
        Throwable[] errors = {http500, new JsonSyntaxException("x"), new ConnectException(), new SSLHandshakeException("x"), new IllegalStateException()};
        String[] messages = {"网络错误", "解析错误", "连接失败", "证书验证失败", "未知错误"};
        int[] codes = {1003, 1001, 1002, 1005, 1000};
        for (int i = 0; i < errors.length; i++) {
            BaseError base = BaseError.handleException(errors[i]);
            // BaseError and ApiError must agree on all five cases.
            ApiError api = ApiError.Companion.from(errors[i]);
            assertEquals(messages[i], base.getMsg());
            assertEquals(codes[i], base.getCode());
            assertEquals(messages[i], api.getMsg());
            assertEquals(codes[i], api.getCode());
        }
        // Only ApiError treats a 401 as an expired session and sends the user to log in.
        Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ApiError expired = ApiError.Companion.from(http401);
        assertEquals(401, expired.getCode());
        assertEquals("请重新登录", expired.getMsg());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A retried or redirected upload writes its body again, to a new sink, with its progress from zero. */
    @Test
    public void uploadBodyIsWrittenWholeOnEveryWrite() throws Exception {
        List<Long> written = new ArrayList<>();
        // The listener only records bytesWritten; it fails the test if success or failure is ever
        // called, since writing a body alone completes no call.
        ProgressRequestBody<Object> body = new ProgressRequestBody<>(RequestBody.create(MediaType.parse("text/plain"), "abc"), new ProgressCallback<Object>() {
            @Override
            public void onProgress(long contentLength, long bytesWritten) {
                written.add(bytesWritten);
            }

            @Override
            public void handleSuccess(retrofit2.Call<Object> call, Response<Object> response) {
                throw new AssertionError("not called");
            }

            @Override
            public void onFailure(retrofit2.Call<Object> call, Throwable t) {
                throw new AssertionError("not called");
            }
        });
        // The same body is written twice, each time to a fresh sink, and each time it must write
        // all of "abc".
        for (int i = 0; i < 2; i++) {
            Buffer sink = new Buffer();
            body.writeTo(sink);
            assertEquals("abc", sink.readUtf8());
        }
        // Progress restarts for each write, so each of the two writes ends at 3 bytes rather than
        // the second reaching 6.
        assertEquals(java.util.Arrays.asList(3L, 3L), written);
    }
}
