package com.garrenix.dday.db;

import android.content.Context;

import com.garrenix.dday.DDayType;
import com.garrenix.dday.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * One saved d-day: its row id, title, date and type.
 */
public class DDay {
    private long rowId;
    private String title;
    private Date date;
    private DDayType type;

    public DDay(String title, Date date, DDayType type) {
        this.title = title;
        this.date = date;
        this.type = type;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(long time) {
        this.date = new Date(time);
    }

    public DDayType getType() {
        return type;
    }

    public void setType(DDayType type) {
        this.type = type;
    }

    /**
     * The D-count of this d-day today.
     */
    public String getDDayString(Context context) {
        return getDDayString(context, new Date());
    }

    /**
     * The D-count of this d-day as seen on the given date: D-n before it, D-Day on it, D+n after.
     * Whole calendar days in the device's time zone are counted, whatever the times of day.
     */
    public String getDDayString(Context context, Date seenOn) {
        return dDayString(context, seenOn, date);
    }

    public Date getAfterDays(int days) {
        return after(Calendar.DAY_OF_MONTH, days);
    }

    public Date getAfterYear(int years) {
        return after(Calendar.YEAR, years);
    }

    /**
     * The D-count, seen today, of the date that many days after this d-day.
     */
    public String getAfterDaysDDayToString(int days, Context context) {
        return dDayString(context, new Date(), getAfterDays(days));
    }

    /**
     * The D-count, seen today, of the date that many years after this d-day.
     */
    public String getAfterYearDDayToString(int years, Context context) {
        return dDayString(context, new Date(), getAfterYear(years));
    }

    private Date after(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    private static String dDayString(Context context, Date seenOn, Date target) {
        long days = ChronoUnit.DAYS.between(localDate(seenOn), localDate(target));
        if (days > 0) {
            return context.getString(R.string.dday_before, days);
        } else if (days == 0) {
            return context.getString(R.string.dday_today);
        }
        return context.getString(R.string.dday_after, -days);
    }

    private static LocalDate localDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
