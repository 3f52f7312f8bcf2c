package com.garrenix.dday.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrenix.dday.R;

import java.util.Calendar;

/**
 * Opens a date picker on today's date. A fragment recreated by the system gets its listener back
 * from the fragment or activity that showed it.
 */
public class DatePickerFragment extends DialogFragment{
    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        if (listener == null) {
            listener = (DatePickerDialog.OnDateSetListener)
                    (getParentFragment() != null ? getParentFragment() : getActivity());
        }
        // Calendar.MONTH is 0-based, which is the form DatePickerDialog expects.
        return new DatePickerDialog(getContext(), R.style.datePickerTheme, listener, year, month, day);
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }
}
