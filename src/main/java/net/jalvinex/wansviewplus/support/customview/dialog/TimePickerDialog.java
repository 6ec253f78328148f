/*
 * Wraps a 24-hour TimePicker and a confirm button built in code. setTime presets the picker.
 * Confirm formats the current hour and minute, passes the result to the listener when one is set,
 * and then closes the dialog.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import net.jalvinex.septekon.R;

import java.util.Locale;

/**
 * Picks an hour and minute; the choice is handed on as "HHmm00".
 */
public class TimePickerDialog extends Dialog {
    private final TimePicker picker;
    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    public TimePickerDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        picker = new TimePicker(context);
        // The 24-hour display matches the 00 to 23 hour written into the result string.
        picker.setIs24HourView(true);
        Button ok = new Button(context);
        ok.setText(R.string.common_confirm);
        ok.setOnClickListener(v -> {
            if (listener != null) {
                // Two-digit hour and minute plus fixed "00" seconds, e.g. 7:05 gives "070500" and
                // 23:30 gives "233000"; Locale.US keeps the digits ASCII under any device locale.
                listener.onTimeSelected(String.format(Locale.US, "%02d%02d00", picker.getHour(), picker.getMinute()));
            }
            dismiss();
        });
        root.addView(picker);
        root.addView(ok);
        setContentView(root);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public void setTime(int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }
}
