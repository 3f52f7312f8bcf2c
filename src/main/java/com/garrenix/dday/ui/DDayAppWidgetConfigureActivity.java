/*
 * Lets the user bind a home-screen widget to one saved d-day and choose its text color and font
 * size. onCreate reads the widget id from the launching intent and mounts MyPreferenceFragment.
 * That fragment loads the preference screen, stores the three list preferences in the activity's
 * fields and fills the d-day list from the database. When the user leaves through back or the up
 * arrow, add checks that a d-day was chosen, saves the widget settings, draws the widget and
 * returns RESULT_OK with the same widget id. Without a choice it shows a toast and keeps the
 * screen open.
 */
package com.garrenix.dday.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garrenix.dday.DDayAppWidgetProvider;
import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayCursor;
import com.garrenix.dday.db.DDayDbAdapter;

import java.util.ArrayList;

/**
 * The configuration screen for the {@link DDayAppWidgetProvider DDayAppWidgetProvider} AppWidget.
 */
public class DDayAppWidgetConfigureActivity extends AppCompatActivity {
    /**
     * Set by the fragment's onCreate and read by add. The entry values of this list are the
     * d-days' row ids as strings, and its entries are their titles.
     */
    ListPreference ddayListPreference;
    ListPreference ddayColorPreference;
    ListPreference ddayFontSizePreference;
    /**
     * Stays null when the launching intent carries no extras.
     */
    private Integer mAppWidgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment replaces the whole content view, so this screen has no layout of its own.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MyPreferenceFragment())
                .commit();
        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
    }

    /**
     * Keeps no preference references of its own. Every preference it finds is written into the
     * hosting activity's fields through getConfigureActivity, which casts getActivity, so it works
     * only inside DDayAppWidgetConfigureActivity.
     */
    public static class MyPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener{
        private static int DEFAULT_FONT_SIZE_INDEX = 1;
        /**
         * Has no initializer, so it is 0 and the first color entry is the default.
         */
        private static int DEFAULT_COLOR_INDEX;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.widget_preference_screen);

            // The keys must match those in widget_preference_screen, or findPreference returns
            // null.
            getConfigureActivity().ddayListPreference = findPreference("dday_list_preference");
            // Set default value = null for the dday selection
            getConfigureActivity().ddayListPreference.setValue(null);
            getConfigureActivity().ddayListPreference.setOnPreferenceChangeListener(this);

            getConfigureActivity().ddayColorPreference = findPreference("foreground_color_preference");
            // Start with the first color entry
            getConfigureActivity().ddayColorPreference.setValueIndex(DEFAULT_COLOR_INDEX);
            // The summary is set here by hand because onPreferenceChange updates it only after a
            // user change; index 0 shows the first entry's label.
            getConfigureActivity().ddayColorPreference.setSummary(
                    getConfigureActivity().ddayColorPreference.getEntries()[DEFAULT_COLOR_INDEX]);
            getConfigureActivity().ddayColorPreference.setOnPreferenceChangeListener(this);

            // Start with the second font size entry
            getConfigureActivity().ddayFontSizePreference = findPreference("font_size_preference");
            // Index 1 selects the second font size; its entry value is later parsed as an int in
            // add.
            getConfigureActivity().ddayFontSizePreference.setValueIndex(DEFAULT_FONT_SIZE_INDEX);
            getConfigureActivity().ddayFontSizePreference.setSummary(
                    getConfigureActivity().ddayFontSizePreference.getEntries()[DEFAULT_FONT_SIZE_INDEX]
            );
            // Set on preference change listener so we can switch the summary based on what is selected
            getConfigureActivity().ddayFontSizePreference.setOnPreferenceChangeListener(this);

            // Fill the dday list with the saved d-days
            DDayDbAdapter dba = new DDayDbAdapter(getActivity());
            dba.open();
            DDayCursor cursor = dba.fetchAllDDays();
            ArrayList<String> day = new ArrayList<>();
            ArrayList<String> id = new ArrayList<>();
            // Both lists grow in step, so title i in day pairs with row id i in id, and that row
            // id becomes the stored value when the user picks the title.
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                DDay dDay = cursor.getDDay();
                id.add(dDay.getRowId() + "");
                day.add(dDay.getTitle());
            }
            if(cursor.getCount() == 0) {
                /* You don't have a d-day yet. it is empty.
                 * If the cursor is empty,
                 * it goes back to the main page.
                 */
            	showErrMsg(R.string.no_d_day_error, getActivity());
                // Opens MainActivity and finishes this screen, because a widget cannot be bound
                // without a d-day.
                startActivity(new Intent(getContext(), MainActivity.class));
                getActivity().finish();
            }
            cursor.close();
            dba.close();
            // The titles and ids were copied into the lists, so they are set only after the cursor
            // and adapter are closed.
            getConfigureActivity().ddayListPreference.setEntries(day.toArray(new String[1]));
            getConfigureActivity().ddayListPreference.setEntryValues(id.toArray(new String[1]));
        }

        /**
         * Preferences are loaded in onCreate.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }


        /**
         * Handles all three list preferences, and returning true lets the new value be stored. The
         * summary update is posted to the UI thread and looks up newValue among the entry values,
         * so the summary shows the label and not the stored value. For example, picking the second
         * title shows that title rather than its row id. When nothing matches, the summary is left
         * as it was.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Handle the interactivity for the preference in the settings screen
            if(preference.equals(getConfigureActivity().ddayListPreference)
                    || preference.equals(getConfigureActivity().ddayColorPreference)
                    || preference.equals(getConfigureActivity().ddayFontSizePreference)) {
                final ListPreference listPref = (ListPreference) preference;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CharSequence[] entryValues = listPref.getEntryValues();
                        CharSequence[] entries = listPref.getEntries();

                        // Go through your entry values and find the value that the user selected
                        for (int i = 0; i < entryValues.length; i++) {
                            if (entryValues[i].equals(newValue.toString())) {
                                listPref.setSummary(entries[i]);
                                break;
                            }
                        }
                    }
                });
            }
            return true;
        }

        /**
         * The cast ties this fragment to DDayAppWidgetConfigureActivity as its host.
         */
        private DDayAppWidgetConfigureActivity getConfigureActivity() { return (DDayAppWidgetConfigureActivity) getActivity();}
    }

    /**
     * Finishes the configuration. It returns false with a toast when no d-day has been picked,
     * which is the state on entry because onCreate clears the list value. Otherwise it parses the
     * chosen row id, gives the widget an empty home_widget layout, records the widget id with the
     * d-day, color and font size, lets DDayAppWidgetProvider.onUpdate draw the widget, and
     * finishes with RESULT_OK.
     */
    public boolean add() {
        if(ddayListPreference.getValue() == null) {
            showErrMsg(R.string.no_dday_select_error, getApplicationContext());
            return false;
        }

        int rowId = Integer.parseInt(ddayListPreference.getValue());

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        RemoteViews view = new RemoteViews(getApplicationContext().getPackageName(), R.layout.home_widget);
        // The widget receives the home_widget layout before its data is stored.
        appWidgetManager.updateAppWidget(mAppWidgetId, view);

        DDayDbAdapter dba = new DDayDbAdapter(getApplicationContext());
        dba.open();
        DDay day = dba.fetchDDay(rowId);
        // If the row no longer exists, no widget record is stored, but the widget is still updated
        // and the result is still OK.
        if(day != null) {
            dba.addWidget(day, mAppWidgetId,
                    ddayColorPreference.getValue(),
                    Integer.parseInt(ddayFontSizePreference.getValue()));
        }
        dba.close();

        // onUpdate is called directly on a new provider instance, so the widget is drawn before
        // this activity finishes.
        DDayAppWidgetProvider dDayAppWidgetProvider = new DDayAppWidgetProvider();
        dDayAppWidgetProvider.onUpdate(this, AppWidgetManager.getInstance(this),
                new int[]{ mAppWidgetId });

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        // The host expects the same widget id back in the result intent.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
        return true;
    }

    private static void showErrMsg(int resId, Context context) {
        Toast.makeText(context, context.getResources().getText(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Back leaves the screen only after add succeeds. While no d-day is chosen, add shows its
     * toast and the user stays on this screen.
     */
    @Override
    public void onBackPressed() {
        if (add())
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same check as back.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
