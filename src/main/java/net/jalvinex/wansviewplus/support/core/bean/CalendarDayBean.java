/*
 * Immutable cell of the record calendar grid; the constructor is private, so cells come only from
 * the three static factories, which fix the type and leave the fields readable through getters.
 */
package net.jalvinex.wansviewplus.support.core.bean;

/** One cell of the record calendar: an empty cell, a month title or a day (month 0-based). */
public class CalendarDayBean {
    /**
     * getType returns one of these values; only getData can give a cell with hasRecord true.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_TITTLE = 1;
    public static final int TYPE_DATA = 2;

    private int type;
    private int year;
    private int month;
    private int day;
    private boolean hasRecord;

    private CalendarDayBean(int type, int year, int month, int day, boolean hasRecord) {
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hasRecord = hasRecord;
    }

    /**
     * Empty cells set every date field to zero, so their year, month and day carry no meaning.
     */
    public static CalendarDayBean getEmpty() {
        return new CalendarDayBean(TYPE_EMPTY, 0, 0, 0, false);
    }

    /**
     * Title cells take a full date but always have hasRecord false.
     */
    public static CalendarDayBean getTittle(int year, int month, int day) {
        return new CalendarDayBean(TYPE_TITTLE, year, month, day, false);
    }

    public static CalendarDayBean getData(int year, int month, int day, boolean hasRecord) {
        return new CalendarDayBean(TYPE_DATA, year, month, day, hasRecord);
    }

    public int getType() {
        return type;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isHasRecord() {
        return hasRecord;
    }
}
