/*
 * Sends one transmit message through the push SDK into DemoIntentService and checks the
 * notification that results and where tapping it leads. Registration repeats what the splash
 * screen does; the service intent the SDK starts is captured from the shadow application and run
 * by Robolectric. The notification's content intent is then given to IntentActivity, which must
 * start WebViewActivity on the same uri.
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
import android.os.Looper;

import com.igexin.sdk.PushManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.branovio.ticket.push.DemoIntentService;
import net.branovio.ticket.push.DemoPushService;
import net.branovio.ticket.router.IntentActivity;
import net.branovio.ticket.router.RouterUtils;
import net.branovio.ticket.view.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 12, job 11: a Getui transmit message becomes a notification that routes its link. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void transmitMessagePostsNotificationThatRoutesItsUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // What SplashActivity registers with the push service.
        PushManager.getInstance().initialize(app, DemoPushService.class);
        PushManager.getInstance().registerPushIntentService(app, DemoIntentService.class);
        // Clearing the started services makes the next one taken the transmit delivery, not one
        // started by initialize or registration.
        shadowOf(app).clearStartedServices();
        // The payload's title and content become the notification text, and its "web" value
        // becomes the routed link.
        String payload = "{\"title\":\"新工单\",\"content\":\"请处理工单 42\",\"web\":\"https://e.example/ticket/42\"}";
        assertTrue(PushManager.getInstance().transmit(app, "task-1", "msg-1", payload.getBytes(StandardCharsets.UTF_8)));
        Intent delivered = shadowOf(app).getNextStartedService();
        // The delivered intent is run through onCreate and onStartCommand, with flags 0 and start
        // id 1.
        Robolectric.buildService(DemoIntentService.class, delivered).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is posted for one message.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("新工单", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("请处理工单 42", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping it opens IntentActivity with the routed "web" link, which opens the web screen on that url.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntentActivity.class.getName(), tapped.getComponent().getClassName());
        // parseIntentParams reads the url parameter back out of the intent's data.
        assertEquals("https://e.example/ticket/42", RouterUtils.parseIntentParams(tapped).getString("url"));
        Robolectric.buildActivity(IntentActivity.class, tapped).setup();
        // Idling lets IntentActivity's posted routing run before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The web screen gets the tapped intent's data uri unchanged.
        assertEquals(tapped.getData(), opened.getData());
    }
}
