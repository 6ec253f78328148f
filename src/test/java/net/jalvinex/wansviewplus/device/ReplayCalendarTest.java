/*
 * Opens CalendarActivity for today in Europe/Paris, with one kept day and today as the only record
 * date. It lays out the calendar list and taps day cells. findDay finds a cell by its displayed
 * day number among the laid-out children. The picked date comes back as year, month and day extras
 * in an OK result.
 */
package net.jalvinex.wansviewplus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AppTestBase;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.CalendarActivity;
import net.jalvinex.wansviewplus.support.customview.CalendarItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Replay calendar: the days kept by the cloud plan can be picked, record days are marked, the pick comes back. */
public class ReplayCalendarTest extends AppTestBase {

    /**
     * Searches only children that exist after layout, and returns the first cell whose text
     * matches or null if none does.
     */
    private CalendarItemView findDay(RecyclerView list, int day) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(R.id.calendar);
            if (cell instanceof CalendarItemView && ((CalendarItemView) cell).getText().toString().equals(String.valueOf(day))) {
                return (CalendarItemView) cell;
            }
        }
        return null;
    }

    @Test
    public void pickingARecordDayReturnsIt() {
        String tz = "Europe/Paris";
        // Today is taken in the same zone the activity gets, so the day number and the record date
        // agree whatever the JVM's zone is.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone(tz));
        // Locale.US keeps the eight-digit date in ASCII digits.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(tz));
        ArrayList<String> recordDates = new ArrayList<>();
        recordDates.add(format.format(today.getTime()));
        Intent intent = new Intent(app, CalendarActivity.class)
                .putExtra("type", 0).putExtra("tzName", tz).putExtra("keepDays", 1)
                .putStringArrayListExtra("recordDates", recordDates)
                .putExtra("currentSelectDate", today);
        // setup() runs the activity up to resumed, so the list exists before it is measured.
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class, intent).setup();
        CalendarActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_calendar);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A 1080x1920 layout is large enough for the month's cells to become children.
        list.layout(0, 0, 1080, 1920);

        int day = today.get(Calendar.DAY_OF_MONTH);
        CalendarItemView todayCell = findDay(list, day);
        assertTrue(todayCell.isEnabled());
        assertTrue(todayCell.hasRecord());
        // On the first of the month, yesterday falls in the previous month, so the check is
        // skipped.
        if (day > 1) {
            // keepDays 1: yesterday is outside the kept range, greyed and not pickable.
            CalendarItemView yesterday = findDay(list, day - 1);
            assertFalse(yesterday.isEnabled());
            yesterday.performClick();
            // Tapping a disabled cell must not finish the activity.
            assertFalse(activity.isFinishing());
        }

        todayCell.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(today.get(Calendar.YEAR), result.getIntExtra("year", 0));
        // The month is zero-based as Calendar gives it, and the default of -1 lets a missing extra
        // fail rather than match January.
        assertEquals(today.get(Calendar.MONTH), result.getIntExtra("month", -1));
        assertEquals(day, result.getIntExtra("day", 0));
    }
}
