package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;

/** Chooses the repeat days 1 (Monday) to 7 (Sunday); OK hands on the checked days in order. */
public class WeekDaysDialog extends AlertDialog {
    private final boolean[] checked = new boolean[7];
    private OnWeekDaysSelectedListener listener;

    public interface OnWeekDaysSelectedListener {
        void onWeekDaysSelected(List<Integer> weekDays);
    }

    public WeekDaysDialog(Context context, List<Integer> weekDays) {
        super(context);
        if (weekDays != null) {
            for (int day : weekDays) {
                checked[day - 1] = true;
            }
        }
        String[] names = new String[7];
        String[] symbols = DateFormatSymbols.getInstance().getWeekdays();
        for (int i = 0; i < 7; i++) {
            // Calendar numbers Sunday 1 .. Saturday 7; day i + 1 here is Monday-based.
            names[i] = symbols[(i + 1) % 7 + 1];
        }
        android.widget.ListView list = new android.widget.ListView(context);
        list.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new android.widget.ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < 7; i++) {
            list.setItemChecked(i, checked[i]);
        }
        list.setOnItemClickListener((parent, view, position, id) -> checked[position] = list.isItemChecked(position));
        setView(list);
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_confirm), (d, which) -> {
            List<Integer> days = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                if (checked[i]) {
                    days.add(i + 1);
                }
            }
            if (listener != null) {
                listener.onWeekDaysSelected(days);
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel), (d, which) -> dismiss());
    }

    public void setOnWeekDaysSelectedListener(OnWeekDaysSelectedListener listener) {
        this.listener = listener;
    }
}
