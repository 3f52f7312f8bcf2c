/*
 * Small static helpers for screens: formatting a date in the default locale's medium style,
 * showing a short toast from a string resource, and hiding the soft keyboard for a view's window.
 */
package com.garrenix.dday.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

/**
 * Helpers the screens share.
 */
public class Util {

    public static String getDateString(Date date) {
        return DateFormat.getDateInstance().format(date);
    }

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
