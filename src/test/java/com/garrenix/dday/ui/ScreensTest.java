/*
 * Drives the screens under Robolectric: MainActivity's list, adding a d-day, the detail screen
 * with its milestones, calendar, edit and delete actions, and starting a new d-day from a
 * milestone. The helpers read and write the database through their own short-lived adapters, so
 * every check sees what the screens committed. pickAfterRotation recreates the activity while the
 * date picker is open, and the later assertions show whether the picked date and typed title
 * reached the rebuilt screen. Dialog and toast results are read through shadows after idling the
 * main looper, which runs the posted clicks, dismissals and fragment transactions.
 */
package com.garrenix.dday.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrenix.dday.DDayType;
import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayCursor;
import com.garrenix.dday.db.DDayDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a D_DAY row and returns its id, or -1 if the insert failed.
     */
    private long save(String title, Date date) {
        DDayDbAdapter dba = new DDayDbAdapter(app).open();
        long rowId = dba.createDDay(new DDay(title, date, DDayType.D_DAY));
        dba.close();
        return rowId;
    }

    private DDay fetch(long rowId) {
        DDayDbAdapter dba = new DDayDbAdapter(app).open();
        DDay dDay = dba.fetchDDay(rowId);
        dba.close();
        return dDay;
    }

    /**
     * Rows come back in _id order, so get(0) is the first saved d-day and get(1) the second.
     */
    private List<DDay> all() {
        DDayDbAdapter dba = new DDayDbAdapter(app).open();
        DDayCursor cursor = dba.fetchAllDDays();
        List<DDay> days = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) days.add(cursor.getDDay());
        cursor.close();
        dba.close();
        return days;
    }

    /**
     * Keeps the current time of day; for example, 3 gives this moment three days later, which
     * counts as D-3 today.
     */
    private static Date daysFromNow(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /** Turns the screen while the date picker is open, then picks the date a number of days from now. */
    private static <T extends Activity> T pickAfterRotation(ActivityController<T> controller, int days) {
        controller.get().findViewById(R.id.dateButton).performClick();
        // Idling lets the picker fragment's show transaction commit before the activity is
        // rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        T activity = controller.recreate().get();
        Calendar cal = Calendar.getInstance();
        cal.setTime(daysFromNow(days));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, which is the form updateDate expects.
        picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback posted by the positive click before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private ActivityController<DDayDetailListActivity> detail(long rowId) {
        Intent intent = new Intent(app, DDayDetailListActivity.class).putExtra(DDayDetailListActivity.ROW_ID, rowId);
        // setup() takes the activity through create, start and resume, so the milestone list is
        // built before the test reads it.
        return Robolectric.buildActivity(DDayDetailListActivity.class, intent).setup();
    }

    private static List<String> milestoneTitles(DDayDetailListActivity activity) {
        ListView listView = activity.findViewById(R.id.listView);
        ListAdapter adapter = listView.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes each row view fresh, so every title is read from
            // its own row.
            titles.add(((TextView) adapter.getView(i, null, listView).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void mainListShowsDDaysAndOpensTheirDetail() {
        long rowId = save("Trip", daysFromNow(3));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = main.findViewById(R.id.listView);
        TextView row = listView.getAdapter().getView(0, null, listView).findViewById(android.R.id.text2);
        // The d-day three days ahead shows its count in the row's second text view.
        assertEquals("D-3", row.getText().toString());

        shadowOf(listView).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DDayDetailListActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the row id of the tapped position as a long.
        assertEquals(rowId, next.getLongExtra(DDayDetailListActivity.ROW_ID, 0));
    }

    @Test
    public void addSavesTheDDayAndRefusesAnEmptyTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the menu item records the started intent, which is then used to build
        // AddActivity.
        shadowOf(main).clickMenuItem(R.id.action_add);
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityController<AddActivity> adding = Robolectric.buildActivity(AddActivity.class, next).setup();
        AddActivity add = adding.get();

        add.findViewById(R.id.okButton).performClick();
        assertEquals(app.getString(R.string.noTitleError), ShadowToast.getTextOfLatestToast());
        // The empty-title toast appears and the database stays empty.
        assertTrue(all().isEmpty());

        ((EditText) add.findViewById(R.id.editTextDDayTitle)).setText("Exam");
        // Picks tomorrow across a rotation; the D-1 assertion below also needs the title typed
        // before rotating to survive.
        add = pickAfterRotation(adding, 1);
        add.findViewById(R.id.fabAdd).performClick();
        assertTrue(add.isFinishing());
        assertEquals("Exam", all().get(0).getTitle());
        assertEquals("D-1", all().get(0).getDDayString(app));
    }

    @Test
    public void milestonesAreSortedAndGoneWithTheDDay() {
        // A d-day dated yesterday gives the screen title "Trip D+1".
        long rowId = save("Trip", daysFromNow(-1));
        ActivityController<DDayDetailListActivity> controller = detail(rowId);
        DDayDetailListActivity activity = controller.get();
        assertEquals("Trip D+1", activity.getTitle().toString());
        List<String> titles = milestoneTitles(activity);
        // Anniversaries fall between day counts by date, 300 days before the first and 400 days
        // after it, so the list is ordered by date and not grouped by kind.
        assertEquals(256, titles.size());
        assertEquals("10 days", titles.get(0));
        assertTrue(titles.indexOf("300 days") < titles.indexOf("1st anniversary"));
        assertTrue(titles.indexOf("1st anniversary") < titles.indexOf("400 days"));
        assertEquals("237th anniversary", titles.get(255));

        DDayDbAdapter dba = new DDayDbAdapter(app).open();
        dba.deleteDDay(rowId);
        dba.close();
        // The row is deleted outside the screen, then pause and resume stand in for the user
        // coming back.
        controller.pause().resume();
        // A scroll right on return, before the next layout, must not reach the old rows.
        ListView listView = activity.findViewById(R.id.listView);
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // The finger moves 200 pixels up within 10 ms, enough for the list to start scrolling.
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        // After the return the screen title shows the deleted_dday text and no milestone rows
        // remain.
        assertEquals(app.getString(R.string.deleted_dday), activity.getTitle().toString());
        assertTrue(milestoneTitles(activity).isEmpty());
    }

    @Test
    public void calendarShowsTheDCountOnThePickedDate() {
        Calendar target = Calendar.getInstance();
        // Only the date is set, so the d-day keeps the current time of day; 15 June is five
        // calendar days before 20 June, hence D-5.
        target.set(2030, Calendar.JUNE, 20);
        DDayDetailListActivity activity = detail(save("Trip", target.getTime())).get();
        shadowOf(activity).clickMenuItem(R.id.action_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, Calendar.JUNE, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The expected title is formatted from the picked date through the same Util.getDateString
        // the screen is checked against.
        target.set(2030, Calendar.JUNE, 15);
        assertEquals(Util.getDateString(target.getTime()), dialog.getTitle().toString());
        assertEquals("D-5", dialog.getMessage().toString());
    }

    @Test
    public void editSavesTheNewTitleAndRefusesAnEmptyOne() {
        long rowId = save("Trip", daysFromNow(3));
        DDayDetailListActivity activity = detail(rowId).get();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        ActivityController<EditActivity> editing = Robolectric.buildActivity(EditActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        EditActivity edit = editing.get();
        EditText title = edit.findViewById(R.id.editTextDDayTitle);
        // The edit form opens prefilled with the stored title.
        assertEquals("Trip", title.getText().toString());

        title.setText("");
        edit.findViewById(R.id.okButton).performClick();
        assertEquals(app.getString(R.string.noTitleError), ShadowToast.getTextOfLatestToast());
        // The refused save leaves the stored title unchanged.
        assertEquals("Trip", fetch(rowId).getTitle());

        title.setText("Holiday");
        edit = pickAfterRotation(editing, 5);
        edit.findViewById(R.id.okButton).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Holiday", fetch(rowId).getTitle());
        // The date picked five days ahead across the rotation is saved along with the new title.
        assertEquals("D-5", fetch(rowId).getDDayString(app));
    }

    @Test
    public void deleteAsksFirst() {
        long rowId = save("Trip", daysFromNow(3));
        DDayDetailListActivity activity = detail(rowId).get();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling keeps the screen open and the row in place; only the positive button below
        // deletes it and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("Trip", fetch(rowId).getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(fetch(rowId));
    }

    @Test
    public void milestoneRowStartsANewDDay() {
        Date date = daysFromNow(0);
        DDayDetailListActivity activity = detail(save("Trip", date)).get();
        ListView listView = activity.findViewById(R.id.listView);
        // Row 0 is the "10 days" milestone, and clicking it starts the screen that builds a new
        // d-day from that milestone.
        listView.getAdapter().getView(0, null, listView).performClick();
        DerivationActivity derivation = Robolectric.buildActivity(DerivationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText title = derivation.findViewById(R.id.editTextDDayTitle);
        // The new d-day's title is prefilled as the d-day title followed by the milestone title.
        assertEquals("Trip 10 days", title.getText().toString());

        title.setText("");
        derivation.findViewById(R.id.buttonAdd).performClick();
        assertEquals(app.getString(R.string.noTitleError), ShadowToast.getTextOfLatestToast());
        // With an empty title nothing is added, so only the original d-day remains.
        assertEquals(1, all().size());

        title.setText("Trip 10 days");
        derivation.findViewById(R.id.buttonAdd).performClick();
        assertTrue(derivation.isFinishing());
        DDay made = all().get(1);
        assertEquals("Trip 10 days", made.getTitle());
        // The test expects D-9 for the 10-day milestone of a d-day dated today, so that milestone
        // counts the d-day itself as day one.
        assertEquals("D-9", made.getDDayString(app));
    }
}
