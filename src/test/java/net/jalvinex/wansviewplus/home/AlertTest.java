/*
 * Checks a camera's alarms against the test server, on the home screen's alert tab and on
 * AlertDetailActivity. The first test seeds twelve alarms for today and one for yesterday on one
 * camera, plus one on a second camera. It checks paging, download into the video album, confirmed
 * delete, and opening the detail for a row. The second test places one camera directly in the
 * cache and switches the detail screen's type filter. Dialog buttons are pressed through a helper
 * that finds them by their string text.
 */
package net.jalvinex.wansviewplus.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.alert.AlertDetailActivity;
import net.jalvinex.wansviewplus.main.application.MainApplication;
import net.jalvinex.wansviewplus.main.home.HomeActivity;
import net.jalvinex.wansviewplus.support.core.device.Camera;
import net.jalvinex.wansviewplus.support.tools.account.AccountManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;

/** A camera's alerts (alert tab, AlertDetailActivity): its day in pages, delete, download, the detail, the type filter. */
public class AlertTest extends AppTestBase {

    /**
     * Finds views in the dialog's window that show the resource's text and clicks each visible
     * Button, then idles the main looper so the click's effects and any new dialog are in place.
     */
    private static void click(Dialog dialog, int text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && view.getVisibility() == View.VISIBLE) view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The row index is a child index of the laid-out list, not an adapter position, so row 0 is
     * the first row currently on screen.
     */
    private static String time(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_alert_time)).getText().toString();
    }

    /**
     * cdate is the first eight characters of ctime, so an alarm's day always agrees with its
     * timestamp; extra is appended before the closing brace and must begin with a comma.
     */
    private static void addAlarm(String did, String cts, String ctime, String extra) {
        server.addAlarm("{did:'" + did + "', cts:'" + cts + "', cdate:'" + ctime.substring(0, 8) + "', ctime:'" + ctime + "'" + extra + "}");
    }

    @Test
    public void theTabPagesACameraDayDeletesDownloadsAndOpensTheDetail() {
        String user = "tab@alarm.example";
        signInByApi(user);
        // Both cameras use the same zone, and "today" below is computed in that zone, so the alarm
        // days match the cameras' day wherever the test runs.
        String zone = ", timeConfig:{tzName:'Europe/Berlin', tzValue:'Europe/Berlin'}}";
        server.addDevice(user, "{deviceId:'T100', deviceType:1, aliasName:'Porch'" + zone);
        server.addDevice(user, "{deviceId:'T200', deviceType:1, aliasName:'Yard'" + zone);
        LocalDate day = LocalDate.now(ZoneId.of("Europe/Berlin"));
        String today = day.format(DateTimeFormatter.BASIC_ISO_DATE), yesterday = day.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        // Hours 10 to 21 give twelve alarms with cts "110" to "121" and times ending in "100000"
        // to "210000". Each alarm points at a 10-second recording, for example 36,000,000 to
        // 36,010,000 ms for hour 10.
        for (int hour = 10; hour < 22; hour++) {
            // each alarm's clip is a cloud recording of the stand-in
            server.addRecording("T100", hour * 3600_000L, hour * 3600_000L + 10_000);
            addAlarm("T100", "1" + hour, today + hour + "0000", ", videoUrl:'" + server.baseUrl() + "/cloud-stor/media/T100-" + hour * 3600_000L + ".m3u8'");
        }
        // These two alarms belong to another day and another camera, so they must not appear in
        // the first camera's list for today.
        addAlarm("T100", "200", yesterday + "120000", "");
        addAlarm("T200", "300", today + "090000", "");

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the alert tab opens once the device tab has the cameras and their event servers
        idleUntil(() -> app.getDeviceCache().getAllDevices().size() == 2
                && app.getDeviceCache().getAllDevices().stream().allMatch(camera -> camera.getEmcUrl() != null));
        // Tab index 1 is the alert tab.
        home.selectTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.rv_alarm);
        // the first camera's day, newest first, a page of ten; scrolling to its end brings the rest
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // Newest first, so hour 21 heads the list.
        assertEquals(today + "210000", time(list, 0));
        list.scrollToPosition(9);
        // Scrolling to the tenth row loads the next page, bringing the 2 remaining alarms for a
        // total of 12.
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();

        // "more", download: the clip joins the video album
        list.getChildAt(0).findViewById(R.id.iv_alert_more).performClick();
        // The top row is the hour-21 alarm, so the file waited for in the album is its clip.
        click(ShadowDialog.getLatestDialog(), R.string.play_title_download);
        File album = new File(MainApplication.storageManager.getVideoDirectory(AccountManager.getInstance().getAccount()));
        idleUntil(() -> album.list((dir, name) -> name.endsWith("__121121.mp4")).length == 1);

        // "more", delete, confirmed: gone from the server and the list
        list.getChildAt(0).findViewById(R.id.iv_alert_more).performClick();
        // The first click is in the "more" dialog and the second confirms in the dialog that the
        // first one opens.
        click(ShadowDialog.getLatestDialog(), R.string.common_delete);
        click(ShadowDialog.getLatestDialog(), R.string.common_delete);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        // The deleted alarm is the top row, cts "121", sent as the first entry of ctss, and the
        // list drops from 12 to 11.
        assertEquals("121", server.lastRequest("alarms-remove").data().getAsJsonArray("ctss").get(0).getAsString());

        // a row opens the detail of that camera and day
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AlertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T100", detail.getStringExtra("deviceId"));
        // The row opens the detail with the camera's id and the day it belongs to.
        assertEquals(today, detail.getStringExtra("date"));

        // the detail shows the day it is given
        detail.putExtra("date", yesterday);
        AlertDetailActivity activity = Robolectric.buildActivity(AlertDetailActivity.class, detail).setup().get();
        RecyclerView dayList = activity.findViewById(R.id.rv_alarm);
        idleUntil(() -> dayList.getAdapter() != null && dayList.getAdapter().getItemCount() == 1 && dayList.getChildCount() == 1);
        assertEquals(yesterday + "120000", time(dayList, 0));
    }

    @Test
    public void theFilterNarrowsTheDayToOneType() {
        server.addAccount("alarms@home.example", "pw123456");
        // The camera is registered on the server for its alarms, but it is put into the cache by
        // hand below with an event server URL, so no sign-in or device list is needed.
        server.addDevice("alarms@home.example", "{\"deviceId\":\"B100\",\"deviceType\":3}");
        addAlarm("B100", "1", "20261216080000", ", triggerSource:1, cognitives:[{type:'Humanoid'}]");
        addAlarm("B100", "2", "20261216090000", ", triggerSource:2");
        addAlarm("B100", "3", "20261215090000", ", triggerSource:1");
        Camera camera = new Camera();
        camera.deviceId = "B100";
        camera.deviceType = 3;
        camera.accessKey = "key";
        camera.timeConfig = new Camera.TimeConfig();
        camera.setEmcUrl(server.baseUrl() + "/emc");
        app.getDeviceCache().upDate(Collections.singletonList(camera), null);

        Intent intent = new Intent(app, AlertDetailActivity.class).putExtra("deviceId", "B100").putExtra("date", "20261216");
        AlertDetailActivity activity = Robolectric.buildActivity(AlertDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_alarm);
        // Two alarms are on the requested day; the third, from the day before, is left out.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The list request goes to the event server URL set on the camera, under its /emc path.
        assertEquals("/emc/v1/3/alarms-list", server.lastRequest("alarms-list").path);

        Spinner filter = activity.findViewById(R.id.sp_filter);
        filter.setSelection(1); // people: the cognitive "Humanoid"
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("20261216080000", time(list, 0));
        // Only the alarm with trigger source 2 remains.
        filter.setSelection(2); // visitors: the trigger source
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 && time(list, 0).equals("20261216090000"));
        filter.setSelection(4); // tampering: none that day
        View empty = activity.findViewById(R.id.tv_empty);
        // No alarm that day matches selection 4, so the adapter is empty and the empty-state text
        // shows.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 0);
    }
}
