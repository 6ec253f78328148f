/*
 * Builds the flat item list behind a seven-column calendar grid and binds each item as an empty
 * cell, a month title or a clickable day. The constructor fixes today in the given time zone and
 * sets the allowed range. loadRecords then appends every month from the oldest allowed one up to
 * the current month, marking the days found in the record list. onBindViewHolder uses
 * isAfterToday, isBeforeRange, isToday and isSelected to set each day's look and whether a tap
 * reaches the OnDateSelectListener. loadRecords appends to the list without clearing it.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.CalendarDayBean;
import net.jalvinex.wansviewplus.support.customview.CalendarItemView;
import net.jalvinex.wansviewplus.support.utils.TimeUtils;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CalendarDayBean> days;
    private Context context;
    private int startYear;//今年
    private int startMonth;//本月
    private int startDay;
    private int keepDays = 30; //可保存的天数
    private String timeZoneId;
    private OnDateSelectListener dateListener;
    private LayoutInflater inflater;
    private Calendar selectedDate;
    private int monthCount; // 最近多少个月

    public CalendarAdapter(Context context, String timeZoneId, int type, int keepDays, Calendar selectedDate) {
        // Only type 0 honours the caller's keepDays; every other type uses 2000 days.
        if (type == 0) {
            this.keepDays = keepDays;
        } else {
            this.keepDays = 2000;
        }
        this.context = context;
        this.timeZoneId = timeZoneId;
        this.selectedDate = selectedDate;
        inflater = LayoutInflater.from(context);
        days = new ArrayList<>();

        // Today is taken once, in the given time zone, and every range check and today check
        // reuses it.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DATE);
    }

    /**
     * 是否选中
     */
    private boolean isSelected(int year, int month, int day) {
        // selectedDate must not be null, since every bound day reads it.
        if (year == selectedDate.get(Calendar.YEAR)
                && month == selectedDate.get(Calendar.MONTH)
                && day == selectedDate.get(Calendar.DATE)) {
            return true;
        }
        return false;
    }

    /**
     * 今天以后的日期置灰不可点击
     */
    private boolean isAfterToday(int year, int month, int day) {
        // Only the current month can hold days after today, because loadRecords stops at the
        // current month, so checking that month alone is enough.
        return year == startYear && month == startMonth && startDay < day;
    }

    /**
     * 只能查看保存天数内的日期
     */
    private boolean isBeforeRange(int year, int month, int day) {
        // Counts whole days back from today. With keepDays 7 and today being day 20, days 1 to 13
        // are more than 6 days back, so those are greyed out and days 14 to 20 stay open. Days in
        // earlier months are counted the same way.
        Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Both dates are set at midnight UTC, so every day spans exactly 24 hours and a
        // daylight-saving change cannot push the division off by one.
        target.clear();
        target.set(year, month, day);
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        today.clear();
        today.set(startYear, startMonth, startDay);
        long diffDays = (today.getTimeInMillis() - target.getTimeInMillis()) / (24L * 60 * 60 * 1000);
        return diffDays > keepDays - 1;
    }

    /**
     * 是否是今天
     */
    private boolean isToday(int year, int month, int day) {
        //显示今天日期
        return year == startYear && month == startMonth && startDay == day;
    }

    /**
     * 加载日历数据
     */
    public void loadRecords(List<String> recordDates) {
        Calendar nowCalendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        Calendar calendarFirst = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        // Example: keepDays 30 with today being the 10th reaches back into the previous month, so
        // monthCount is 2. keepDays 2000 covers several years of months.
        calendarFirst.add(Calendar.DAY_OF_MONTH, -keepDays);
        monthCount = Math.abs((nowCalendar.get(Calendar.YEAR) - calendarFirst.get(Calendar.YEAR)) * 12
                + nowCalendar.get(Calendar.MONTH) - calendarFirst.get(Calendar.MONTH)) + 1;
        for (int m = monthCount - 1; m >= 0; m--) {
            //根据月份加载日历数据
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            // Moving to the 1st before stepping back keeps a day such as the 31st from rolling
            // into the following month when the target month is shorter.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -m);
            //补齐第一行
            for (int i = 0; i < calendar.get(Calendar.DAY_OF_WEEK) - 1; i++) {
                CalendarDayBean emptyDayBean = CalendarDayBean.getEmpty();
                days.add(emptyDayBean);
            }

            //标题
            CalendarDayBean title = CalendarDayBean.getTittle(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), 1);
            // The empties around the title place day 1 under its weekday. If the 1st is a
            // Wednesday (DAY_OF_WEEK 4), three empties come first and the title takes column 3.
            // Three of the six empties after it end that row and the other three start the next
            // row, so day 1 also lands in column 3.
            days.add(title);

            //补齐第二行
            for (int i = 0; i < 6; i++) {
                CalendarDayBean emptyDayBean = CalendarDayBean.getEmpty();
                days.add(emptyDayBean);
            }

            //数据
            for (int i = 0; i < calendar.getActualMaximum(Calendar.DATE); i++) {
                calendar.set(Calendar.DAY_OF_MONTH, i + 1);

                CalendarDayBean dayBean = CalendarDayBean.getData(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), i + 1, false);
                try {
                    // Record strings are read as yyyyMMdd digits with a one-based month, hence
                    // month - 1 when compared with Calendar.MONTH. A null list, or a string that
                    // is too short or not numeric, throws. The catch then marks the day as having
                    // no record, even if an earlier string matched.
                    for (String s : recordDates) {
                        int year = Integer.parseInt(s.substring(0, 4));
                        int month = Integer.parseInt(s.substring(4, 6));
                        int day = Integer.parseInt(s.substring(6, 8));
                        if (year == calendar.get(Calendar.YEAR)
                                && month - 1 == calendar.get(Calendar.MONTH)
                                && day == calendar.get(Calendar.DAY_OF_MONTH)) {
                            dayBean = CalendarDayBean.getData(calendar.get(Calendar.YEAR),
                                    calendar.get(Calendar.MONTH), i + 1, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dayBean = CalendarDayBean.getData(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), i + 1, false);
                }
                days.add(dayBean);
            }


            //补齐最后一行
            for (int i = 0; i < 7 - calendar.get(Calendar.DAY_OF_WEEK); i++) {
                // After the day loop the calendar sits on the last day of the month, so 7 minus
                // its weekday fills out the final row. A month ending on a Saturday adds no
                // empties.
                CalendarDayBean emptyDayBean = CalendarDayBean.getEmpty();
                days.add(emptyDayBean);
            }
        }
    }


    public void setDateListener(OnDateSelectListener listener) {
        this.dateListener = listener;
    }

    /**
     * 获取视图类型
     */
    @Override
    public int getItemViewType(int position) {
        if (days != null) {
            // The bean type doubles as the view type, which onCreateViewHolder maps to a layout.
            return days.get(position).getType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Empty cells reuse the title layout and are left blank in onBindViewHolder.
        if (viewType == CalendarDayBean.TYPE_TITTLE || viewType == CalendarDayBean.TYPE_EMPTY) {
            View view = inflater.inflate(R.layout.item_calendar_tittle, parent, false);
            return new CalendarTitleViewHolder(view);
        } else if (viewType == CalendarDayBean.TYPE_DATA) {
            View view = inflater.inflate(R.layout.item_calendar_data, parent, false);
            return new CalendarDataViewHolder(view);
        }
        return new CalendarTitleViewHolder(null);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CalendarDayBean dayBean = days.get(holder.getAdapterPosition());
        if (dayBean.getType() == CalendarDayBean.TYPE_EMPTY) {
            //空布局
        } else {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
            calendar.set(dayBean.getYear(), dayBean.getMonth(), dayBean.getDay());
            if (dayBean.getType() == CalendarDayBean.TYPE_TITTLE) {
                CalendarTitleViewHolder calendarTitleViewHolder = (CalendarTitleViewHolder) holder;
                calendarTitleViewHolder.titleView.setText(TimeUtils.months[calendar.get(Calendar.MONTH)]);
            } else if (dayBean.getType() == CalendarDayBean.TYPE_DATA) {
                CalendarDataViewHolder calendarDataViewHolder = (CalendarDataViewHolder) holder;
                int year = dayBean.getYear();
                int month = dayBean.getMonth();
                int day = dayBean.getDay();
                // DAY_OF_WEEK values 1 and 7 are Sunday and Saturday, which are passed as the
                // weekend flag.
                calendarDataViewHolder.dayView.setDayState(String.valueOf(dayBean.getDay()),
                        isAfterToday(year, month, day),
                        isBeforeRange(year, month, day),
                        isToday(year, month, day),
                        calendar.get(Calendar.DAY_OF_WEEK) == 1 || calendar.get(Calendar.DAY_OF_WEEK) == 7,
                        dayBean.isHasRecord(),
                        isSelected(year, month, day));
                // Only days inside the range and not in the future get a listener. Other days
                // clear it, because a recycled holder may still carry the listener of an earlier,
                // clickable day.
                if (!isAfterToday(year, month, day) && !isBeforeRange(year, month, day)) {
                    calendarDataViewHolder.dayView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dateListener != null) {
                                // The month passed on is the zero-based Calendar.MONTH value
                                // stored in the bean.
                                dateListener.onDateSelected(dayBean.getYear(), dayBean.getMonth(), dayBean.getDay());
                            }
                        }
                    });
                } else {
                    calendarDataViewHolder.dayView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * 日期
     */
    private class CalendarDataViewHolder extends RecyclerView.ViewHolder {
        private CalendarItemView dayView;

        private CalendarDataViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.calendar);
        }
    }

    /**
     * 月份标题
     */
    private class CalendarTitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        private CalendarTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * 选中日期更新
     */
    public interface OnDateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

}
