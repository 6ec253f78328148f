package net.jalvinex.wansviewplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import net.jalvinex.stub.VendorServer;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the vendor-server stand-in: one server per test JVM, reached
 * only through the app's own start-up setting (CHANGE_BASE_URL in the "APP" preferences).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static VendorServer server;
    protected MainApplication app;

    @Before
    public void pointAppAtStandIn() throws IOException, ReflectiveOperationException {
        // EventBus keeps its subscribers in a static: drop those of an earlier test's screens
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (server == null) {
            server = VendorServer.start();
        }
        app = MainApplication.getInstance();
        PreferenceStore.getInstance(app, "APP").put("CHANGE_BASE_URL", server.baseUrl());
        ApiConfig.restoreStartupUrl();
    }

    /** Runs the main looper in 100 ms steps (the app's threads and the stand-in answer meanwhile) until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
