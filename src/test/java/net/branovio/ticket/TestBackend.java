package net.branovio.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URI;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;

/**
 * Starts a MockWebServer on the loopback port that the ticket.backend setting names, so the app's
 * own clients reach it.
 */
public final class TestBackend {

    public static MockWebServer start(Dispatcher dispatcher) throws Exception {
        // Each test starts as a new process would: no subscribers of earlier tests' screens on the
        // bus, and ButterKnife's static click lock (released by a main-looper post) open.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start(InetAddress.getByName("127.0.0.1"), URI.create(System.getProperty("ticket.backend")).getPort());
        return server;
    }

    /** Runs the main looper until the condition holds: the app's requests answer from io threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
