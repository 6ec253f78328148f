package net.jalvinex.wansviewplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import net.jalvinex.stub.SignalingServer;
import net.jalvinex.stub.VendorServer;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.api.ApiConfig;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;
import net.jalvinex.wansviewplus.support.core.okgo.OkGo;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;
import net.jalvinex.wansviewplus.support.utils.PreferenceStore;
import net.jalvinex.wansviewplus.webrtc.SignalingClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the vendor-server and signalling-server stand-ins: one of each
 * per test JVM, reached only through the app's own settings (CHANGE_BASE_URL and WEBRTC_HOST in the
 * "APP" preferences). The app's bound services are created as Android creates them (ServiceHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public abstract class AppTestBase {
    protected static VendorServer server;
    protected static SignalingServer signaling;
    protected MainApplication app;

    @Before
    public void pointAppAtStandIn() throws IOException, InterruptedException {
        if (server == null) {
            server = VendorServer.start();
            signaling = SignalingServer.start();
        }
        app = MainApplication.getInstance();
        PreferenceStore.getInstance(app, "APP").put("CHANGE_BASE_URL", server.baseUrl());
        PreferenceStore.getInstance(app, "APP").put("WEBRTC_HOST", signaling.url());
        ApiConfig.restoreStartupUrl();
    }

    /**
     * Statics outlive the test's app: drop this test's EventBus subscribers (the next app's start-up
     * posts a language event to them), the account AccountManager read from this test's store, and
     * the animations whose frame loop died with this test's looper (a leftover one keeps the next
     * splash animation from starting), and the WorkManager bound to this test's app; the services the
     * app bound go with it, and so does the signalling socket of a trial whose Home was left open.
     * Calls still out get up to 5 s to answer into this test's looper, which is emptied after it,
     * rather than into the next test's.
     */
    @After
    public void dropStaticState() throws ReflectiveOperationException, InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        ServiceHost.destroyAll();
        SignalingClient.INSTANCE.close();
        clear(EventBus.class, null, "defaultInstance");
        clear(AccountManager.class, AccountManager.getInstance(), "accountInfo");
        clear(AccountManager.class, AccountManager.getInstance(), "userInfo");
        ValueAnimator.clearAllAnimations();
        clear(androidx.work.impl.WorkManagerImpl.class, null, "sDefaultInstance");
        clear(androidx.work.impl.WorkManagerImpl.class, null, "sDelegatedInstance");
    }

    private static void clear(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** Applies the start-up config and signs in a new account user (password pw123456) through the app's API. */
    protected UserApiUnit signInByApi(String user) {
        server.addAccount(user, "pw123456");
        UserApiUnit api = new UserApiUnit(app);
        await(api::fetchAppStartup);
        await((ResultCallback<SigninBean> cb) -> api.signin(user, "pw123456", cb));
        return api;
    }

    /** Makes the app's API call with a callback and waits for its answer; a failure fails the test. */
    @SuppressWarnings("unchecked")
    protected <T> T await(Consumer<ResultCallback<T>> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                got.set(result == null ? "" : result);
            }

            @Override
            public void onFail(int code, String message) {
                got.set(new AssertionError(code + " " + message));
            }
        });
        idleUntil(() -> got.get() != null);
        if (got.get() instanceof AssertionError) throw (AssertionError) got.get();
        return got.get() instanceof String && ((String) got.get()).isEmpty() ? null : (T) got.get();
    }

    /** Runs the main looper in 100 ms steps (the app's threads and the stand-in answer meanwhile) until done holds. */
    protected static void idleUntil(BooleanSupplier done) {
        idleUntil(done, 5);
    }

    /** As idleUntil, with the given real pause after each 100 ms of the main looper's clock, for other threads to keep up. */
    protected static void idleUntil(BooleanSupplier done, long pauseMillis) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(pauseMillis);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
