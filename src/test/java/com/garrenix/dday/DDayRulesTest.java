/*
 * Robolectric tests of the model rules: D-counts from calendar-day differences, day and year
 * arithmetic for milestones, English ordinal suffixes, and the adapter's create, read, update and
 * delete round trip.
 */
package com.garrenix.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayCursor;
import com.garrenix.dday.db.DDayDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DDayRulesTest {
    /**
     * The Robolectric application supplies the string resources that turn counts into text such as
     * "D-3".
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so two Dates built here compare equal.
        // Months are the 0-based Calendar constants.
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal.getTime();
    }

    @Test
    public void dDayCountsCalendarDaysWhateverTheTimeOfDay() {
        DDay dDay = new DDay("Trip", date(2026, Calendar.MARCH, 10, 0, 30), DDayType.D_DAY);
        // 23:50 on 7 March to 00:30 on 10 March is only 2 days 40 minutes, yet spans three
        // calendar days, so the result is D-3 and not D-2.
        assertEquals("D-3", dDay.getDDayString(context, date(2026, Calendar.MARCH, 7, 23, 50)));
        // 23:59 on the d-day's own date is still D-Day; 22 March is 12 days after the 10th, so the
        // next line expects D+12.
        assertEquals("D-Day", dDay.getDDayString(context, date(2026, Calendar.MARCH, 10, 23, 59)));
        assertEquals("D+12", dDay.getDDayString(context, date(2026, Calendar.MARCH, 22, 0, 0)));
        assertEquals("D-Day", new DDay("Now", new Date(), DDayType.D_DAY).getDDayString(context));
    }

    @Test
    public void milestonesAddDaysAndYears() {
        DDay dDay = new DDay("Trip", date(2024, Calendar.FEBRUARY, 25, 9, 0), DDayType.D_DAY);
        // 2024 is a leap year, so 9 days from 25 February run through 29 February (4 days) and
        // then to 5 March (5 days); the time stays 09:00.
        assertEquals(date(2024, Calendar.MARCH, 5, 9, 0), dDay.getAfterDays(9));
        assertEquals(date(2025, Calendar.FEBRUARY, 25, 9, 0), dDay.getAfterYear(1));

        DDay today = new DDay("Now", new Date(), DDayType.D_DAY);
        // A d-day dated now plus 9 days lies 9 calendar days ahead, so D-9; adding 0 years leaves
        // the same date, so D-Day.
        assertEquals("D-9", today.getAfterDaysDDayToString(9, context));
        assertEquals("D-Day", today.getAfterYearDDayToString(0, context));
    }

    @Test
    public void ordinalsTakeTheirSuffix() {
        // 11, 12, 13 and 112 take "th" because number % 100 falls in 11..13; 101 has 1 as its
        // remainder and takes "st".
        int[] numbers = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 101, 112};
        String[] expected = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "101st", "112th"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(expected[i], OrdinalStringNumberBuilder.getOrdinalNumber(context, numbers[i]));
        }
    }

    @Test
    public void adapterKeepsUpdatesAndDeletesDDays() {
        // The count of 1 asserted below relies on the test starting with an empty database.
        DDayDbAdapter dba = new DDayDbAdapter(context).open();
        Date when = date(2026, Calendar.MAY, 1, 8, 15);
        long rowId = dba.createDDay(new DDay("Exam", when, DDayType.D_DAY));
        DDay read = dba.fetchDDay(rowId);
        assertEquals("Exam", read.getTitle());
        // Equal Dates show that the epoch-millisecond column keeps the full time, down to the
        // millisecond.
        assertEquals(when, read.getDate());
        assertEquals(DDayType.D_DAY, read.getType());

        read.setTitle("Final exam");
        assertTrue(dba.updateDDay(rowId, read));
        DDayCursor cursor = dba.fetchAllDDays();
        assertTrue(cursor.moveToFirst());
        assertEquals("Final exam", cursor.getDDay().getTitle());
        assertEquals(1, cursor.getCount());
        cursor.close();
        // With no widget row for this d-day, the lookup falls back to INVALID_APPWIDGET_ID.
        assertEquals(AppWidgetManager.INVALID_APPWIDGET_ID, dba.fetchWidgetId(read));

        assertTrue(dba.deleteDDay(rowId));
        assertNull(dba.fetchDDay(rowId));
        // After the delete no row matches, so both update and delete affect 0 rows and return
        // false.
        assertFalse(dba.updateDDay(rowId, read));
        assertFalse(dba.deleteDDay(rowId));
        dba.close();
    }
}
