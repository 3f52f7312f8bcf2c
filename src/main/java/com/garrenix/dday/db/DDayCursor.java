package com.garrenix.dday.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.garrenix.dday.DDayType;

import java.util.Date;

/**
 * A cursor over d-day rows that reads the current row as a {@link DDay}.
 */
public class DDayCursor extends CursorWrapper {

    public DDayCursor(Cursor cursor) {
        super(cursor);
    }

    public DDay getDDay() {
        DDay dDay = new DDay(getString(getColumnIndexOrThrow(DDayDbAdapter.KEY_TITLE)),
                new Date(getLong(getColumnIndexOrThrow(DDayDbAdapter.KEY_DATE))),
                DDayType.values()[getInt(getColumnIndexOrThrow(DDayDbAdapter.KEY_TYPE))]);
        dDay.setRowId(getLong(getColumnIndexOrThrow(DDayDbAdapter.KEY_ROWID)));
        return dDay;
    }
}
