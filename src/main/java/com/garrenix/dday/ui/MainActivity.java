/*
 * Lists every stored d-day with its title and today's D-count. Tapping a row opens
 * DDayDetailListActivity, and the options menu opens AddActivity. onResume reloads all rows and
 * builds a new SimpleAdapter each time. mRowIds is filled in the same order as the rows, so a list
 * position maps to the database row id sent as ROW_ID.
 */
package com.garrenix.dday.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.garrenix.dday.R;
import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayCursor;
import com.garrenix.dday.db.DDayDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start screen: every saved d-day with its D-count today. A row opens its milestones.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Map keys that the adapter binds to text1 and text2 below; they are only used inside this
     * class.
     */
    private static final String TITLE = "title";
    private static final String DDAY = "dday";
    private ListView mListView;
    /**
     * Indexed like the adapter rows: entry i is the row id shown at position i.
     */
    private final List<Long> mRowIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mListView = findViewById(R.id.listView);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so added, edited and deleted d-days and today's count show.
        List<Map<String, String>> rows = new ArrayList<>();
        // Cleared before refilling so that ids from an earlier load cannot shift the positions.
        mRowIds.clear();
        DDayDbAdapter dba = new DDayDbAdapter(this);
        dba.open();
        DDayCursor cursor = dba.fetchAllDDays();
        // On an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop adds
        // nothing and the list is empty.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            DDay dDay = cursor.getDDay();
            Map<String, String> row = new HashMap<>();
            row.put(TITLE, dDay.getTitle());
            // Counted against the current date, so coming back after midnight shows the new count.
            row.put(DDAY, dDay.getDDayString(this));
            rows.add(row);
            mRowIds.add(dDay.getRowId());
        }
        cursor.close();
        dba.close();
        // simple_list_item_2 has two text views: the title goes to text1 and the D-count to text2.
        mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{TITLE, DDAY}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_options_menu, menu);
        // The superclass result decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            startActivity(new Intent(this, AddActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DDayDetailListActivity.class);
        // The position is looked up in mRowIds, which onResume filled in the adapter's row order.
        intent.putExtra(DDayDetailListActivity.ROW_ID, mRowIds.get(position));
        startActivity(intent);
    }
}
