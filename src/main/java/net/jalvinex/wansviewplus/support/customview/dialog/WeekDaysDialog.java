/*
 * Builds, in code, seven checkboxes plus a confirm button. The boxes are labelled from
 * TimeUtils.weekDays and pre-checked from the given day numbers. Confirm collects the checked days
 * into a new list, passes it to the listener if set, and then closes.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the days of the week (1 to 7) a period repeats on.
 */
public class WeekDaysDialog extends Dialog {
    private final CheckBox[] boxes = new CheckBox[7];
    private OnWeekDaysSelectedListener listener;

    public interface OnWeekDaysSelectedListener {
        void onWeekDaysSelected(List<Integer> weekDays);
    }

    public WeekDaysDialog(Context context, List<Integer> weekDays) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Box index is day - 1, so TimeUtils.weekDays needs at least seven entries; a null list
        // leaves every box unchecked, and numbers outside 1 to 7 never match.
        for (int day = 1; day <= 7; day++) {
            boxes[day - 1] = new CheckBox(context);
            boxes[day - 1].setText(TimeUtils.weekDays[day - 1]);
            boxes[day - 1].setChecked(weekDays != null && weekDays.contains(day));
            root.addView(boxes[day - 1]);
        }
        Button ok = new Button(context);
        ok.setText(R.string.common_confirm);
        ok.setOnClickListener(v -> {
            // Built fresh on each confirm in ascending order, e.g. boxes 2 and 5 checked give [2,
            // 5]; with none checked an empty list is still delivered.
            List<Integer> days = new ArrayList<>();
            for (int day = 1; day <= 7; day++) {
                if (boxes[day - 1].isChecked()) {
                    days.add(day);
                }
            }
            if (listener != null) {
                listener.onWeekDaysSelected(days);
            }
            dismiss();
        });
        root.addView(ok);
        setContentView(root);
    }

    public void setOnWeekDaysSelectedListener(OnWeekDaysSelectedListener listener) {
        this.listener = listener;
    }
}
