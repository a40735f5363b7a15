/*
 * Tests that a pushed message becomes a posted notification and that tapping it routes its link.
 * The first test walks the chain by hand. UmengMessageService.deliver starts
 * UmengNotificationService, which starts MyNotificationService, which posts the notification. Each
 * service is built and started with Robolectric, because a started service is only recorded there,
 * not run. Sending the notification's contentIntent then opens IntentActivity, which routes the
 * url. The second test hands the same message to MiPushHandleActivity.
 */
package net.branovio.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.umeng.message.UmengMessageService;

import net.branovio.ticket.push.MiPushHandleActivity;
import net.branovio.ticket.push.MyNotificationService;
import net.branovio.ticket.push.UmengNotificationService;
import net.branovio.ticket.router.IntentActivity;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.view.activity.CallSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 12 job 14, Umeng part: a pushed message becomes a notification whose tap routes its url. */
@RunWith(RobolectricTestRunner.class)
public class UmengPushTest {
    /**
     * The %s fills "web". It is empty in the first test, so the url is routed. The second test
     * puts a link there, and the handler routes that link instead of the url.
     */
    private static final String MESSAGE = "{\"msg_id\":\"m1\",\"body\":{},\"extra\":{\"title\":\"新工单\","
            + "\"content\":\"请处理\",\"url\":\"icsocticket://call_setting\",\"web\":\"%s\"}}";

    @Test
    public void messagePostsNotificationWhoseTapRoutesUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(UmengMessageService.deliver(app, String.format(MESSAGE, "")));
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(UmengNotificationService.class.getName(), delivered.getComponent().getClassName());
        // flags 0 and startId 1. The intent this service starts next is the one forwarded to
        // MyNotificationService.
        Robolectric.buildService(UmengNotificationService.class, delivered).create().startCommand(0, 1);
        Intent forward = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MyNotificationService.class, forward).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for one message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新工单", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("请处理", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the PendingIntent only queues the activity start, so the main looper is idled
        // before reading it.
        posted.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IntentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.parse("icsocticket://call_setting"), opened.getData());
        // IntentActivity is run with the tapped intent. The screen it routes to is read from its
        // own shadow.
        IntentActivity router = Robolectric.buildActivity(IntentActivity.class, opened).setup().get();
        assertEquals(CallSettingActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vendorChannelTapRoutesWebLinkOverUrl() {
        Intent tapped = new Intent().putExtra("body", String.format(MESSAGE, "https://example.com/t/1"));
        MiPushHandleActivity handler = Robolectric.buildActivity(MiPushHandleActivity.class, tapped).setup().get();
        Intent opened = shadowOf(handler).getNextStartedActivity();
        assertEquals(IntentActivity.class.getName(), opened.getComponent().getClassName());
        // The link is carried as the url parameter of a router uri whose host is web.
        assertEquals("web", opened.getData().getHost());
        assertEquals("https://example.com/t/1", RouterUtils.parseUriParams(opened.getData()).getString("url"));
        assertTrue(handler.isFinishing());
    }
}
