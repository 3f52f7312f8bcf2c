/*
 * Saves a milestone date as a new d-day. The detail list passes a suggested title and the date in
 * epoch milliseconds through TITLE_EXTRA and TIME_EXTRA, and onCreate shows both with the title
 * editable. onCreate also opens the database adapter, which stays open until onDestroy. The Add
 * button calls addDDay, which rejects an empty title and otherwise creates a D_DAY entry,
 * finishing only when the insert succeeds.
 */
package com.garrenix.dday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrenix.dday.DDayType;
import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayDbAdapter;

import java.text.DateFormat;
import java.util.Date;

public class DerivationActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String TAG = "DerivationActivity";
	private Button mBtnAdd;
	private TextView mTextViewDate;
	private Date mDate;
	private DDayDbAdapter dba;
	private EditText mEditViewTitle;
	protected static final String TITLE_EXTRA = "title";
	protected static final String TIME_EXTRA = "time";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_derivation);
		
		mEditViewTitle = findViewById(R.id.editTextDDayTitle);
		
		Intent intent = getIntent();
		String strTitle = intent.getStringExtra(TITLE_EXTRA);
		if(strTitle != null) {
			mEditViewTitle.setText(strTitle);
		}

		mTextViewDate = findViewById(R.id.textViewDate);
		// Without the extra, time is 0 and the date shown is the epoch.
		long time = intent.getLongExtra(TIME_EXTRA, 0);
		DateFormat dateFormat = DateFormat.getDateInstance();
		mDate = new Date(time);
		String strDate = dateFormat.format(mDate);
		mTextViewDate.setText(strDate);
		mBtnAdd = findViewById(R.id.buttonAdd);
		mBtnAdd.setOnClickListener(this);
		dba = new DDayDbAdapter(this);
		dba.open();
	}

	@Override
	protected void onDestroy() {
		dba.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "somethins are Clicked");
		// Only the Add button is registered with this listener.
		if(v.equals(mBtnAdd)) {
			Log.d(TAG, "mBtnAdd is Clicked");
			addDDay();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void addDDay() {
		// check empty title
		String strTitle = mEditViewTitle.getText().toString();
		if (strTitle.length() == 0) {
			Util.showToast(R.string.noTitleError, this);
		} else {
			DDay day = new DDay(strTitle, mDate, DDayType.D_DAY);
			// createDDay returns -1 on failure; the screen then stays open so the user can try
			// again.
			if(dba.createDDay(day) == -1) {
				Util.showToast(R.string.create_error, this);
			} else {
				Util.showToast(R.string.create_ok, this);
				finish();
			}
		}
	}
}
