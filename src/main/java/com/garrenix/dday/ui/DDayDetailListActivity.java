/*
 * Lists the milestones of one saved d-day in date order: the 10th to 90th day, the 100th to 1000th
 * day and the 1st to 237th anniversaries. onResume reloads the d-day by the row id from the
 * intent, rebuilds the milestones and notifies the observers that DetailListAdapter registered, so
 * the ListView reads its count and rows again. Tapping a row opens DerivationActivity with the
 * d-day's title plus the milestone label and the milestone time, so that date can be saved as a
 * new d-day. The options menu opens a date picker that reports the d-day string for any chosen
 * date, the edit screen, or a delete confirmation.
 */
package com.garrenix.dday.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrenix.dday.OrdinalStringNumberBuilder;
import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayDbAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This Class is a ListView of the milestones of a D-DAY
 */
public class DDayDetailListActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
	
	public static final String ROW_ID = "row_id";
	private DDay mDday;
	private static final String TAG = "DDayDetailListActivity";
	private long mRowId;
	private ListView mListView;
	private List<DDayDetailItem> mDDayItems;
	/**
	 * The row count the adapter reports. It is set to INIT_COUNT in onCreate and equals the number
	 * of milestones built whenever the d-day exists.
	 */
	private int mCount;
	/**
	 * There are nine 10-day steps (10 to 90) and ten 100-day steps (100 to 1000); the rest of the
	 * INIT_COUNT rows are yearly anniversaries, 256 - 19 = 237 of them.
	 */
	private static final int TEN_DAY_COUNT = 9;
	private static final int HUNDRED_DAY_COUNT = 10;
    private static final int INIT_COUNT = 256;
	/**
	 * The list's observers; onResume tells them that the milestones were rebuilt.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	/**
	 * Setting for Active
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_list);
		Intent intent = this.getIntent();
		// Without the extra, the row id is 0.
		mRowId = intent.getLongExtra(ROW_ID, 0);
		mListView = findViewById(R.id.listView);
		if(mListView != null) {
			mListView.setAdapter(new DetailListAdapter());
		}
		mCount = INIT_COUNT;
	}

	/**
	 * Setting when Active
	 */
	@Override
	protected void onResume() {
		// The d-day is reloaded on each resume, so edits made in EditActivity appear in the title
		// and milestones when the user returns. A d-day that is not found leaves mDday null.
		DDayDbAdapter dba = new DDayDbAdapter(this);
		dba.open();
		mDday = dba.fetchDDay(mRowId);
		dba.close();
		if (mDday != null) {
			setTitle(mDday.getTitle() + " "
					+ mDday.getDDayString(getApplication()));
		} else {
			setTitle(getResources().getString(R.string.deleted_dday));
		}
		super.onResume();
        // Must run after mDday is fetched, because the milestones are computed from it.
        // notifyChanged then makes the list read getCount again.
        initializeItemList();
        mDataSetObservable.notifyChanged();
        mListView.invalidateViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// When no d-day was found, no menu is inflated, so calendar, edit and delete are not
		// offered.
		if (mDday != null) {
			getMenuInflater().inflate(R.menu.detail_list_options_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_calendar:
			calendar();
			return true;
		case R.id.action_edit:
			edit();
			return true;
		case R.id.action_delete:
			delete();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void edit() {
		Intent intent = new Intent(this.getApplication(), EditActivity.class);
		intent.putExtra(EditActivity.ROW_ID, mRowId);
		startActivity(intent);
	}

	/**
	 * Asks first: only OK deletes the row and closes this screen, while cancel only dismisses the
	 * dialog.
	 */
	private void delete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogStyle);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DDayDbAdapter dba = new DDayDbAdapter(DDayDetailListActivity.this);
						dba.open();
						dba.deleteDDay(mDday.getRowId());
						dba.close();
						finish();
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setMessage(R.string.delete_confirm_message);
		builder.create().show();

	}
	private void calendar() {
		DatePickerFragment dateFragment = new DatePickerFragment();
		// The picked date comes back to this activity's onDateSet.
		dateFragment.setOnDateSetListener(this);
		dateFragment.show(getSupportFragmentManager(), "datePicker");
	}

    /**
     * Initialize the list of Milestone
     */
    private void initializeItemList() {
        // A fresh list replaces the old one on each call, so rebuilding on resume never duplicates
        // rows.
        mDDayItems = new ArrayList<>();
        // A deleted d-day has no milestones
        if (mDday == null) {
            return;
        }
        for(int i = 0; i < INIT_COUNT; i++) {
            DDayDetailItem ddayItem = new DDayDetailItem();

            // For example, i = 0 gives day 10 and i = 8 gives day 90. getAfterDays receives day -
            // 1, so it gets 9 for the 10th day.
            if(i < TEN_DAY_COUNT) {
                int day = 10 * (i + 1);
                ddayItem.setDate(mDday.getAfterDays(day - 1));
                ddayItem.setTitle(
                        getResources().getQuantityString(R.plurals.number_of_days, day, day));
                ddayItem.setDDay(mDday.getAfterDaysDDayToString(day - 1, this));
            } else if(i < TEN_DAY_COUNT + HUNDRED_DAY_COUNT) {
                // i = 9 gives 100 and i = 18 gives 1000, again with day - 1 passed on.
                int day = 100 * (i + 1 - TEN_DAY_COUNT);
                ddayItem.setDate(mDday.getAfterDays(day - 1));
                ddayItem.setTitle(
                        getResources().getQuantityString(R.plurals.number_of_days, day, day));
                ddayItem.setDDay(mDday.getAfterDaysDDayToString(day - 1, this));
            } else {
                // i = 19 gives year 1 and i = 255 gives year 237, and the title uses the ordinal
                // form of the year.
                int year = i + 1 - TEN_DAY_COUNT - HUNDRED_DAY_COUNT;
                ddayItem.setDate(mDday.getAfterYear(year));
                ddayItem.setTitle(
                        String.format(getResources().getString(R.string.year_of_anniversary),
                                OrdinalStringNumberBuilder.getOrdinalNumber(getApplicationContext(), year)));
                ddayItem.setDDay(mDday.getAfterYearDDayToString(year, this));
            }
            mDDayItems.add(ddayItem);
        }
        // Sorting by date places the anniversaries among the day-count rows in calendar order
        // rather than in index order.
        Collections.sort(mDDayItems, new DateAscCompare());
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The milestone list's adapter. The activity itself can't be the ListAdapter: android-all's
	 * public ContextWrapper.getAutofillOptions() clashes with Adapter's.
	 */
	private class DetailListAdapter implements ListAdapter {

		/**
		 * ListView item's count.
		 */
		@Override
		public int getCount() {
            // A missing d-day shows 0 rows; otherwise the count is mCount, which matches the 256
            // items built.
            if (mDday == null) return 0;
            return mCount;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are not selectable by the list itself, so taps reach only the click listener
			// set in getView.
			return false;
		}

		@Override
		public boolean isEmpty() {
            return false;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, and ids are declared unstable.
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView position : " + position);
            // A recycled row view is reused and only a missing one is inflated; every text field
            // and the click listener are overwritten for the new position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dday_detail_list_item, null);
            }
            TextView dateTextView = convertView.findViewById(R.id.textViewDate);
            TextView textViewTitle = convertView.findViewById(R.id.textViewTitle);
            TextView textViewDDayString = convertView.findViewById(R.id.textViewDDay);
            // Uses the default locale and the default (medium) date style.
            DateFormat dateFormat = DateFormat.getDateInstance();
            // itemTitle and milestoneDate are final so the click listener keeps this row's values
            // even after the view is recycled for another position.
            final CharSequence itemTitle = mDDayItems.get(position).getTitle();
            textViewTitle.setText(itemTitle);
            final Date milestoneDate = mDDayItems.get(position).getDate();
            String strDate = dateFormat.format(milestoneDate);
            dateTextView.setText(strDate);
            textViewDDayString.setText(mDDayItems.get(position).getDDay());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The suggested title joins the d-day title with the milestone label, and the
                    // date is passed as epoch milliseconds.
                    Intent intent = new Intent(DDayDetailListActivity.this.getApplication(), DerivationActivity.class);
                    intent.putExtra(DerivationActivity.TITLE_EXTRA, mDday.getTitle() + " " + itemTitle);
                    intent.putExtra(DerivationActivity.TIME_EXTRA, milestoneDate.getTime());
                    startActivity(intent);
                }
            });

			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Observers are kept so that the list learns of the new count when onResume rebuilds the
		 * milestones.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// The ListView registers here when the adapter is set, and onResume's notifyChanged
			// reaches it through mDataSetObservable.
			mDataSetObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}
	}

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogStyle);
        Calendar cal = Calendar.getInstance();
        // The month is zero-based as the picker gives it. Hour and minute stay those of the
        // current time because only the date fields are set.
        cal.set(year, month, dayOfMonth);
        Date date = cal.getTime();

        builder.setTitle(Util.getDateString(date));
        // The message is the d-day string measured against the picked date instead of today.
        builder.setMessage(mDday.getDDayString(getApplicationContext(), date).toString());
        builder.setPositiveButton("OK", null);
        builder.show();
    }
    
    /**
     * Holds one row's date, label and d-day text.
     */
    private class DDayDetailItem {
        private Date date;
        private CharSequence title;
        private CharSequence dDay;

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public CharSequence getDDay() {
            return this.dDay;
        }

        public void setDDay(CharSequence dDay) {
            this.dDay = dDay;
        }

        public CharSequence getTitle() {
            return title;
        }

        /**
         * Both setTitle overloads store the same field. getQuantityString and String.format return
         * String, so initializeItemList calls this overload.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }
    
    private class DateAscCompare implements Comparator<DDayDetailItem> {
        @Override
        public int compare(DDayDetailItem o1, DDayDetailItem o2) {
            // Earlier dates sort first. Equal dates compare as 0 and keep their build order
            // because Collections.sort is stable.
            return o1.getDate().compareTo(o2.getDate());
        }
    }
}
