/*
 * Collects the title, type and date of a new d-day and stores it. The date button opens a
 * DatePickerFragment whose result comes back through onDateSet, which replaces datePicked and
 * relabels the button. The OK button and the floating add button both call addDDay. addDDay
 * rejects an empty title, inserts the row through a short-lived adapter, and on success finishes
 * the hosting activity.
 */
package com.garrenix.dday.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.garrenix.dday.DDayType;
import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayDbAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * The add form of AddActivity: title, type and date of a new d-day, starting on today.
 */
public class AddSectionFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    private EditText mEditTitle;
    private Spinner mSpinnerType;
    /**
     * Starts as the current moment, so saving without picking a date stores today at the current
     * time of day.
     */
    private Date datePicked = new Date();
    private Button dateButton;
    private Button okButton;
    private View fabAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_dday, container, false);
        mEditTitle = view.findViewById(R.id.editTextDDayTitle);
        mSpinnerType = view.findViewById(R.id.spinnerType);
        dateButton = view.findViewById(R.id.dateButton);
        // Shows the date in the device's default format through Util.getDateString.
        dateButton.setText(Util.getDateString(datePicked));
        dateButton.setOnClickListener(this);
        okButton = view.findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        fabAdd = view.findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both save controls lead to the same path, so they behave identically.
        if (v.equals(fabAdd) || v.equals(okButton)) {
            addDDay();
        } else if (v.equals(dateButton)) {
            DatePickerFragment dateFragment = new DatePickerFragment();
            // The listener is attached each time the picker is opened. The picker is shown through
            // the child fragment manager, which ties it to this fragment.
            dateFragment.setOnDateSetListener(this);
            dateFragment.show(getChildFragmentManager(), "datePicker");
        }
    }

    private void addDDay() {
        String strTitle = mEditTitle.getText().toString();
        // Only a zero-length title is refused; a title of spaces passes.
        if (strTitle.length() == 0) {
            Util.showToast(R.string.noTitleError, getActivity());
            return;
        }
        DDay day = new DDay(strTitle, datePicked,
                DDayType.values()[mSpinnerType.getSelectedItemPosition()]);
        DDayDbAdapter dba = new DDayDbAdapter(getActivity());
        dba.open();
        long rowId = dba.createDDay(day);
        dba.close();
        // insert reports failure as -1. The form then stays open with its input so the user can
        // try again.
        if (rowId == -1) {
            Util.showToast(R.string.create_error, getActivity());
        } else {
            Util.showToast(R.string.create_ok, getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Calendar.getInstance starts at now, and set(year, month, day) changes only the date
        // fields. month is 0-based as DatePicker gives it, so 2 means March.
        Calendar cal = Calendar.getInstance();
        // Only the date is set; the time of day stays the current one.
        cal.set(year, month, day);
        datePicked = cal.getTime();
        dateButton.setText(Util.getDateString(datePicked));
    }
}
