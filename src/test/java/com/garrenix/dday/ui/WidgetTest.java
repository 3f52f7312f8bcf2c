/*
 * Robolectric tests drive the home-screen widget end to end: each test gets a fresh widget bound
 * in a shadow widget host, may store a D-day row, opens the configure activity for that widget id,
 * and then reads back toasts, activity results or the views the host has drawn. The first test
 * goes on to edit and then delete the stored row, checking that the drawn widget follows both; the
 * other two cover leaving with nothing picked and opening with no rows at all.
 */
package com.garrenix.dday.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.garrenix.dday.DDayAppWidgetProvider;
import com.garrenix.dday.DDayType;
import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Created as the instance is built, and JUnit builds one instance per test, so every test
     * configures its own widget using the home_widget layout.
     */
    private final int widgetId = host.createWidget(DDayAppWidgetProvider.class, R.layout.home_widget);

    /**
     * Stores a D_DAY row dated five days from now and returns its row id; the five days are why
     * the first test expects "D-5".
     */
    private long save(String title) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 5);
        DDayDbAdapter dba = new DDayDbAdapter(app).open();
        long rowId = dba.createDDay(new DDay(title, cal.getTime(), DDayType.D_DAY));
        dba.close();
        return rowId;
    }

    /**
     * The widget id extra tells the activity which widget to configure; setup() runs the lifecycle
     * up to resumed, so any checks done on start have already run.
     */
    private DDayAppWidgetConfigureActivity configure() {
        Intent intent = new Intent(app, DDayAppWidgetConfigureActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(DDayAppWidgetConfigureActivity.class, intent).setup().get();
    }

    /** As the preference's list dialog does when the user taps an entry. */
    private static void pick(ListPreference preference, String value) {
        // A change listener can reject the value, in which case it is not stored, just as when the
        // dialog's choice is refused.
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    /**
     * Reads a view from what the host last drew for this widget, so it reflects the most recent
     * update pushed to it.
     */
    private TextView drawn(int id) {
        View view = host.getViewFor(widgetId);
        return view.findViewById(id);
    }

    @Test
    public void configuredWidgetShowsItsDDayAndFollowsEdits() {
        long rowId = save("Trip");
        DDayAppWidgetConfigureActivity activity = configure();
        pick(activity.ddayListPreference, String.valueOf(rowId));
        pick(activity.ddayColorPreference, "#FF0000");
        pick(activity.ddayFontSizePreference, "22");
        assertEquals("Trip", activity.ddayListPreference.getSummary().toString());
        assertEquals("Red", activity.ddayColorPreference.getSummary().toString());
        // Leaving with back is the step after which the test expects the activity's result and the
        // widget to be drawn.
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Trip", drawn(R.id.widgetTitle).getText().toString());
        TextView dDay = drawn(R.id.widgetDDay);
        assertEquals("D-5", dDay.getText().toString());
        assertEquals(0xFFFF0000, dDay.getCurrentTextColor());
        // The picked size 22 is in sp, so the expected pixel size is converted with the device's
        // display metrics before comparing.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics()),
                dDay.getTextSize(), 0.01);

        Intent editIntent = new Intent(app, EditActivity.class).putExtra(EditActivity.ROW_ID, rowId);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.editTextDDayTitle)).setText("Holiday");
        // No update call follows the OK click, so the new title must reach the widget through the
        // edit screen's own save.
        edit.findViewById(R.id.okButton).performClick();
        assertEquals("Holiday", drawn(R.id.widgetTitle).getText().toString());

        DDayDbAdapter dba = new DDayDbAdapter(app).open();
        dba.deleteDDay(rowId);
        dba.close();
        // After deleting the row, the provider's update is called directly so the widget redraws
        // and shows the deleted text.
        new DDayAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});
        assertEquals(app.getString(R.string.deleted_dday), drawn(R.id.widgetTitle).getText().toString());
    }

    @Test
    public void nothingPickedKeepsTheScreen() {
        save("Trip");
        DDayAppWidgetConfigureActivity activity = configure();
        // Nothing was picked from the list, so back shows an error toast and the screen must stay
        // open.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.no_dday_select_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noDDaysSendsToTheMainScreen() {
        DDayAppWidgetConfigureActivity activity = configure();
        // With an empty database, setup alone already shows the toast, starts the main screen and
        // finishes.
        assertEquals(app.getString(R.string.no_d_day_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
