/*
 * Edits one saved d-day found by the row id in the intent. onCreate opens the database adapter,
 * which is kept open until onDestroy, loads the d-day and fills the title, type spinner and date
 * button from it. Picking a date through DatePickerFragment changes only datePicked and the button
 * label. Nothing is written until the floating button or OK runs editDDay, which checks the title,
 * copies the fields into the loaded DDay, saves it and redraws the widget bound to it.
 */
package com.garrenix.dday.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.garrenix.dday.DDayAppWidgetProvider;
import com.garrenix.dday.DDayType;
import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayDbAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Calendar;
import java.util.Date;

public class EditActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnKeyListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener {
	private static final String TAG = "AddSectionFragment";
	private EditText mEditTitle;
    private DDay mDday;
    private Date datePicked;
    private Button dateButton;
    private Button okButton;
    private DDayDbAdapter dba;
	private FloatingActionButton fabAdd;
	private long mRowId;
    public static final String ROW_ID = "rowId";
    private Spinner mSpinnerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_dday);
        Log.d(TAG, "onCreateView");
        dba = new DDayDbAdapter(this);
        dba.open();
        // Without the extra, the row id is 0.
        mRowId = getIntent().getLongExtra(ROW_ID, 0);
        mDday = dba.fetchDDay(mRowId);
        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(this);
        mEditTitle = findViewById(R.id.editTextDDayTitle);
        mEditTitle.setOnKeyListener(this);
        mEditTitle.setOnFocusChangeListener(this);
        mEditTitle.setText(mDday.getTitle());

        mSpinnerType = findViewById(R.id.spinnerType);
        // The spinner position comes from the type's value, and editDDay maps the position back
        // through DDayType.values(), so the spinner rows follow the enum's order.
        mSpinnerType.setSelection(mDday.getType().getValue());
        datePicked = mDday.getDate();
        dateButton = findViewById(R.id.dateButton);
        dateButton.setText(Util.getDateString(datePicked));
        dateButton.setOnClickListener(this);
        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        dba.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "somethins are Clicked");
        // The floating button and the OK button both save.
        if (v.equals(fabAdd) || v.equals(okButton)) {
            Log.d(TAG, "fabAdd is Clicked");
            editDDay();
        } else if (v.equals(dateButton)) {
            showDatePickerDialog(v);
        }

    }
    
    private void editDDay() {
        if(mEditTitle.getText().toString().length() == 0) {
            Util.showToast(R.string.noTitleError, this);
        } else {
            // Fields are copied into mDday only after the title check, so a rejected edit leaves
            // the loaded d-day unchanged.
            mDday.setDate(datePicked.getTime());
            mDday.setTitle(mEditTitle.getText().toString());

            int type = mSpinnerType.getSelectedItemPosition();
            // Position 0 maps to the first DDayType constant, position 1 to the second, and so on.
            DDayType ddayType = DDayType.values()[type];
            mDday.setType(ddayType);
            if(!dba.updateDDay(mRowId, mDday)) {
                Util.showToast(R.string.create_error, this);
            } else {
                Util.showToast(R.string.edit_ok, this);
                // After a successful save, the widget showing this d-day is redrawn through the id
                // that fetchWidgetId returns for it.
                DDayAppWidgetProvider.updateWidget(this, dba.fetchWidgetId(mDday));
                finish();
            }
        }
    }

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Hide the keyboard on IME done or when the "enter" key is released
		if (v.equals(mEditTitle) && ((keyCode == EditorInfo.IME_ACTION_DONE)
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP))) {
			Util.hideKeyboard(this, mEditTitle);
		}
		// Returning false lets the key event continue to its default handling, so typing is not
		// blocked.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus also hides the keyboard.
		if(v.equals(mEditTitle) && !hasFocus) {
			Util.hideKeyboard(this, mEditTitle);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			    finish();
			    return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showDatePickerDialog(View v) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setOnDateSetListener(this);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // The month is zero-based and the time of day stays the current one; the date reaches the
        // database only when editDDay runs.
        cal.set(year, month, day);
        datePicked = cal.getTime();
        dateButton.setText(Util.getDateString(datePicked));

    }
}
