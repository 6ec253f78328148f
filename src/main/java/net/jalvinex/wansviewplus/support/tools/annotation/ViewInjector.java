/*
 * Binds views by reflection, once per activity. inject looks up the device's camera in the app's
 * device cache, fills the annotated fields with views by resource id, and makes the annotated
 * public methods click handlers for each view id they list. The layout must already be set,
 * because every lookup goes through findViewById.
 */
package net.jalvinex.wansviewplus.support.tools.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.support.core.device.Camera;

/** Binds an activity's @ViewEnableInject fields and @OnClick methods to its views. */
public class ViewInjector {

    public static void inject(Activity activity, String deviceId) {
        Camera camera = MainApplication.getInstance().getDeviceCache().get(deviceId);
        try {
            // getDeclaredFields sees only fields declared in the activity's own class, not its
            // superclasses, and setAccessible lets private fields be written.
            for (Field field : activity.getClass().getDeclaredFields()) {
                ViewEnableInject inject = field.getAnnotation(ViewEnableInject.class);
                if (inject != null) {
                    View view = activity.findViewById(inject.resId());
                    field.setAccessible(true);
                    field.set(activity, view);
                    if (inject.supportEnable()) {
                        // A camera missing from the cache counts as offline, so these views start
                        // disabled.
                        view.setEnabled(camera != null && camera.isOnline());
                    }
                }
            }
            // getMethods returns public methods, inherited ones included, and each handler is
            // invoked with the clicked view as its only argument.
            for (Method method : activity.getClass().getMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                for (int id : onClick.value()) {
                    activity.findViewById(id).setOnClickListener(v -> {
                        try {
                            // The listener cannot throw checked exceptions, so reflection errors
                            // at click time are rethrown unchecked.
                            method.invoke(activity, v);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
