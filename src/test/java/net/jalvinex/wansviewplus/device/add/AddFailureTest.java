/*
 * Starts the gateway battery-camera wait screen directly, with a two-second countdown, for an
 * account that owns no devices, and follows the launches it makes. When the countdown runs out the
 * screen checks the device list and opens the failure screen, which keeps the type. The failure
 * screen's reconnect button then leads back to gateway selection.
 */
package net.jalvinex.wansviewplus.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.GSeriesGateway.addDevice.AddGSelectActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.AddBWaitConnectionActivity;
import net.jalvinex.wansviewplus.main.device.addDevice.wifi.AddDeviceFailActivity;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.SigninBean;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A battery camera paired through the gateway that never joins ends on the failure screen, which offers a retry. */
public class AddFailureTest extends AppTestBase {

    /**
     * Each getNextStartedActivity call consumes the intent, so the lambda stores the first
     * non-null one in the array and returns it once the wait succeeds.
     */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aCameraThatNeverJoinsFailsThenRetriesAtTheGateway() {
        server.addAccount("fail@add.example", "Secret123");
        boolean[] done = new boolean[1];
        new UserApiUnit(app).signin("fail@add.example", "Secret123", new ResultCallback<SigninBean>() {
            @Override
            public void onSuccess(SigninBean result) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                throw new AssertionError(message);
            }
        });
        idleUntil(() -> done[0]);

        // As AddBCameraActivity hands on once the gateway paired: 2 s of its countdown left.
        Intent wait = new Intent(app, AddBWaitConnectionActivity.class).putExtra("master", "G1").putExtra("deviceId", "")
                .putExtra("seconds", 2).putExtra("type", 15).putExtra("isBind", true);
        // The deviceId is empty and the server has no device for the account, so the camera never
        // appears before the two seconds run out.
        AddBWaitConnectionActivity waiting = Robolectric.buildActivity(AddBWaitConnectionActivity.class, wait).setup().get();
        Intent failed = started(waiting);
        assertEquals(AddDeviceFailActivity.class.getName(), failed.getComponent().getClassName());
        // The failure screen gets the same type, 15, that the wait screen was given.
        assertEquals(15, failed.getIntExtra("type", 0));
        // A device-list request was made while waiting, even though it found nothing.
        assertNotNull(server.lastRequest("/device-list"));

        AddDeviceFailActivity fail = Robolectric.buildActivity(AddDeviceFailActivity.class, failed).setup().get();
        fail.findViewById(R.id.btn_reconnect).performClick();
        assertEquals(AddGSelectActivity.class.getName(), started(fail).getComponent().getClassName());
    }
}
