/*
 * Robolectric test of the camera screen's alarm list panel. The server is seeded with an account,
 * a device and two alarms, and a matching Camera with a time zone and event URL is put in the
 * device cache. The panel is set as the content of a bare themed activity and reloaded. The test
 * then clicks a row to check the detail intent, walks the delete dialogs, and checks that both the
 * local list and a fresh reload drop to one alarm.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.AlarmListPanel;
import net.jalvinex.wansviewplus.support.core.device.Camera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** The camera screen's alarm panel: the day's alarms, a row opens the detail, "more" deletes one. */
public class AlarmPanelTest extends AppTestBase {

    /**
     * Clicks every visible Button in the dialog's window whose text matches the delete label.
     * Views found by that text that are not Buttons, or are hidden, are passed over, so a title or
     * message with the same word is never clicked.
     */
    private static void clickDelete(Dialog dialog) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(R.string.common_delete), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && view.getVisibility() == View.VISIBLE) view.performClick();
        }
    }

    @Test
    public void listsTheDayOpensTheDetailAndDeletesAnAlarm() {
        server.addAccount("panel@alarm.example", "pw123456");
        server.addDevice("panel@alarm.example", "{\"deviceId\":\"P100\",\"deviceType\":1}");
        server.addAlarm("{\"did\":\"P100\",\"cts\":\"11\",\"ctime\":\"20261216080000\",\"triggerSource\":1}");
        server.addAlarm("{\"did\":\"P100\",\"cts\":\"12\",\"ctime\":\"20261216090000\",\"triggerSource\":1}");
        Camera camera = new Camera();
        camera.deviceId = "P100";
        camera.deviceType = 1;
        camera.accessKey = "key";
        camera.timeConfig = new Camera.TimeConfig();
        // The zone name and the zone value both get the same zone id.
        camera.timeConfig.tzName = camera.timeConfig.tzValue = "America/New_York";
        camera.setEmcUrl(server.baseUrl() + "/emc");
        // The panel is given only the id P100, so the matching camera must already be in the
        // cache; null is passed as the second argument.
        app.getDeviceCache().upDate(Collections.singletonList(camera), null);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity screen = controller.setup().get();
        AlarmListPanel panel = new AlarmListPanel(screen, "P100");
        screen.setContentView(panel.createView());
        panel.reloadAlarms(); // as the camera screen does when its alarm tab opens
        RecyclerView list = screen.findViewById(R.id.rv_alarm_list);
        // Two rows appear once both seeded alarms have loaded.
        idleUntil(() -> list.getChildCount() == 2);

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P100", detail.getStringExtra("deviceId"));

        list.getChildAt(0).findViewById(R.id.iv_alert_more).performClick();
        clickDelete(ShadowDialog.getLatestDialog());
        // The second call acts on whatever dialog is newest after the first click, which the test
        // expects to hold a delete button too.
        clickDelete(ShadowDialog.getLatestDialog());
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Which row was removed is not fixed, so the first entry of the request's ctss array may
        // be either alarm's cts value, 11 or 12.
        String removed = server.lastRequest("alarms-remove").data().getAsJsonArray("ctss").get(0).getAsString();
        assertTrue(removed.equals("11") || removed.equals("12"));
        // The server no longer lists it.
        panel.reloadAlarms();
        SwipeRefreshLayout refresh = screen.findViewById(R.id.layout_refresh);
        // The refresh spinner stopping marks the end of the reload; after it the server's list
        // holds one alarm.
        idleUntil(() -> !refresh.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
