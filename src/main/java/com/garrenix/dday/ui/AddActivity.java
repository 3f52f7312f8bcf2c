/*
 * Shows the activity_add layout and nothing more; it holds no state, data or logic of its own.
 */
package com.garrenix.dday.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrenix.dday.R;

public class AddActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
    }
}
