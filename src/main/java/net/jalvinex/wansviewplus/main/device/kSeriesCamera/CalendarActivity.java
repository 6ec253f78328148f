/*
 * Shows a scrollable, month-by-month calendar for picking a playback day and returns the picked
 * day to the caller. start packs the time zone, the kept-day count, the record dates, the current
 * selection and a type into the Intent, then launches this screen for a result with request code
 * 10. initData unpacks these into a CalendarAdapter. The adapter's date listener sets RESULT_OK
 * with year, month and day, then closes the screen. initData relies on initView having already
 * found calendarView.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.adapter.CalendarAdapter;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

/**
 * 日历
 */

public class CalendarActivity extends BaseTittleActivity {
    private CalendarAdapter adapter;
    private int type;
    private String tzName;//时区
    private int keepDays;//最近多少天可以查看
    private List<String> recordDates;//有录像的时间
    private LinearLayout weekLayout;//星期计数布局
    private RecyclerView calendarView;//日历视图

    /**
     * The Calendar travels as a Serializable extra, and initData reads it back with
     * getSerializableExtra.
     */
    public static void start(Activity activity, String tzName, int keepDays, ArrayList<String> recordDates, Calendar selectDate, int type) {
        Intent intent = new Intent(activity, CalendarActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("tzName", tzName);
        intent.putExtra("keepDays", keepDays);
        intent.putStringArrayListExtra("recordDates", recordDates);
        intent.putExtra("currentSelectDate", selectDate);
        activity.startActivityForResult(intent, 10);
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(getResources().getString(R.string.play_calendar_tittle));
        getToolbar().setLeftImg(R.mipmap.ic_back);
        weekLayout = findViewById(R.id.week_layout);
        calendarView = findViewById(R.id.rv_calendar);
        // Seven columns, one per weekday, so the adapter's padding items line each day up under
        // its weekday header.
        calendarView.setLayoutManager(new GridLayoutManager(CalendarActivity.this, 7));
        if (weekLayout.getChildCount() > 0) {
            for (int i = 0; i < weekLayout.getChildCount(); i++) {
                TextView textView = ((TextView) weekLayout.getChildAt(i));
                // Each header child takes the entry at its own index, so weekDaysFirst needs at
                // least as many entries as week_layout has children.
                textView.setText(TimeUtils.weekDaysFirst[i]);
            }
        }
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            // Missing extras fall back to type 1 and 30 kept days. Any type other than 0 makes the
            // adapter ignore keepDays and allow 2000 days.
            type = getIntent().getIntExtra("type", 1);
            tzName = getIntent().getStringExtra("tzName");
            keepDays = getIntent().getIntExtra("keepDays", 30);
            recordDates = getIntent().getStringArrayListExtra("recordDates");
            Calendar selectDate = (Calendar) getIntent().getSerializableExtra("currentSelectDate");
            adapter = new CalendarAdapter(this, tzName, type, keepDays, selectDate);
            calendarView.setAdapter(adapter);
            adapter.loadRecords(recordDates);
            // loadRecords adds the oldest month first, so the last item lies in the current month
            // and this scroll opens the calendar there.
            calendarView.scrollToPosition(adapter.getItemCount() - 1);
            adapter.setDateListener(new CalendarAdapter.OnDateSelectListener() {
                @Override
                public void onDateSelected(int year, int month, int day) {
                    Intent intent = new Intent();
                    // month is the zero-based Calendar.MONTH value from the adapter, not a 1 to 12
                    // number.
                    intent.putExtra("year", year);
                    intent.putExtra("month", month);
                    intent.putExtra("day", day);
                    CalendarActivity.this.setResult(RESULT_OK, intent);
                    CalendarActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected boolean hasTittle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calendar;
    }
}
