package net.jalvinex.wansviewplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part in binding, which Robolectric leaves out (AppTestBase, so the start command and
 * every test, runs with it): when the app binds one of its own services with BIND_AUTO_CREATE,
 * Android creates that service once and hands its binder to each connection. AppTestBase destroys
 * the services when the test's app goes.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ServiceHost extends ShadowContextImpl {
    private static final Map<ComponentName, ServiceController<? extends Service>> created = new LinkedHashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if ((flags & Context.BIND_AUTO_CREATE) != 0 && component != null && !created.containsKey(component)
                && component.getPackageName().equals(app.getPackageName())) {
            try {
                app.getPackageManager().getServiceInfo(component, 0);
                ServiceController<? extends Service> service = Robolectric.buildService(
                        Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                created.put(component, service);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.get().onBind(intent));
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                // not a service of the app's manifest: bound as Robolectric binds
            }
        }
        return super.bindService(intent, connection, flags);
    }

    /** Destroys the services created for the test's app. */
    static void destroyAll() {
        for (ServiceController<? extends Service> service : created.values()) {
            service.destroy();
        }
        created.clear();
    }
}
