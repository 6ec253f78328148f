/*
 * Builds its rows in refresh, which the constructor and both setters call: the stored days plus
 * today are sorted and redrawn as text rows, with the selected one coloured. Today is worked out
 * once in the constructor in the given zone and is not updated afterwards. A tap records the day,
 * closes the popup and then tells the listener.
 */
package net.jalvinex.wansviewplus.support.customview.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.jalvinex.septekon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Drop-down list of the days ("yyyyMMdd") that have alarms, newest first, today always on top;
 * the selected day is highlighted and a tap picks one.
 */
public class DatePickerPopup extends PopupWindow {

    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    private final Context context;
    private final LinearLayout listLayout;
    private final String today;
    /**
     * Own copy of the caller's days; setDates replaces its content rather than keeping the
     * caller's list.
     */
    private final List<String> dates = new ArrayList<>();
    private String selectedDate;
    private OnDateSelectedListener dateListener;

    public DatePickerPopup(Context context, String selectedDate, String tz) {
        super(context);
        this.context = context;
        this.selectedDate = selectedDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // A signed whole number is taken as an offset in seconds, so "28800" becomes 28,800,000
        // ms, eight hours east of UTC. Any other text is treated as a zone ID, and null leaves the
        // device's default zone.
        if (tz != null && tz.matches("-?\\d+")) {
            format.setTimeZone(new SimpleTimeZone(Integer.parseInt(tz) * 1000, tz));
        } else if (tz != null) {
            format.setTimeZone(TimeZone.getTimeZone(tz));
        }
        today = format.format(new Date());
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(listLayout);
        setContentView(scrollView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 240 dp in pixels; at density 2 the list is 480 px high and scrolls beyond that.
        setHeight((int) (240 * context.getResources().getDisplayMetrics().density));
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        setFocusable(true);
        setOutsideTouchable(true);
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setDates(List<String> newDates) {
        dates.clear();
        dates.addAll(newDates);
        refresh();
    }

    public void setSelectedDate(String date) {
        selectedDate = date;
        refresh();
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private void refresh() {
        List<String> shown = new ArrayList<>(dates);
        if (!shown.contains(today)) shown.add(today);
        // Descending string order is newest first because yyyyMMdd has fixed-width digits with the
        // year first; duplicates in dates are kept, and only today is added once.
        Collections.sort(shown, Collections.reverseOrder());
        listLayout.removeAllViews();
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (String date : shown) {
            TextView item = new TextView(context);
            // An 8-character yyyyMMdd is shown as yyyy-MM-dd; any other length is shown unchanged.
            item.setText(date.length() == 8 ? date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6) : date);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(ContextCompat.getColor(context, date.equals(selectedDate) ? R.color.colorPrimary : R.color.gray_first));
            item.setOnClickListener(v -> {
                // No refresh happens here, so the highlight moves only the next time the rows are
                // rebuilt.
                selectedDate = date;
                dismiss();
                if (dateListener != null) dateListener.onDateSelected(date);
            });
            listLayout.addView(item);
        }
    }
}
