package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import net.jalvinex.septekon.R;

/** Picks an hour and minute; OK hands the time on as "HHmm00". */
public class TimePickerDialog extends AlertDialog {
    private final TimePicker picker;
    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }

    public TimePickerDialog(Context context) {
        super(context);
        picker = new TimePicker(context);
        picker.setIs24HourView(true);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_confirm), (d, which) -> {
            if (listener != null) {
                listener.onTimeSelected(String.format(Locale.US, "%02d%02d00", picker.getHour(), picker.getMinute()));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel), (d, which) -> dismiss());
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public void setTime(int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }
}
