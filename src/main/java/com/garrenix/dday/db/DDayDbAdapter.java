/*
 * Keeps a SQLite database with two tables. The d-day table holds a title, a date as epoch
 * milliseconds and a type ordinal. The widget table is keyed by app widget id and holds a d-day
 * row id, a colour string and a font size. open() must be called before any other method and
 * close() afterwards; the first open creates both tables. D-days go in through values() and come
 * out through DDayCursor, and widget rows are written with replace, so one widget id has at most
 * one row.
 */
package com.garrenix.dday.db;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the d-days and the home-screen widgets that show them.
 */
public class DDayDbAdapter {
    /**
     * "_id" is the key of both tables; in the widget table it holds the app widget id rather than
     * a generated number.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE = "date";
    public static final String KEY_TYPE = "type";
    /**
     * No foreign key is declared, so deleting a d-day leaves any widget row that points at it;
     * fetchDDay then returns null for that id.
     */
    public static final String KEY_DDAY_ID = "dday_id";
    public static final String KEY_COLOR = "color";
    public static final String KEY_FONT_SIZE = "font_size";

    private static final String DATABASE_NAME = "dday.db";
    /**
     * onUpgrade is empty, so raising this number changes no schema by itself.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DDAY_TABLE = "dday";
    private static final String WIDGET_TABLE = "widget";

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row. The date column
            // stores Date.getTime() milliseconds, and the type column stores DDayType.getValue().
            db.execSQL("CREATE TABLE " + DDAY_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_TITLE + " TEXT NOT NULL, " + KEY_DATE + " INTEGER NOT NULL, " + KEY_TYPE + " INTEGER NOT NULL)");
            // A widget row is keyed by its app widget id.
            db.execSQL("CREATE TABLE " + WIDGET_TABLE + " (" + KEY_ROWID + " INTEGER PRIMARY KEY, "
                    + KEY_DDAY_ID + " INTEGER NOT NULL, " + KEY_COLOR + " TEXT, " + KEY_FONT_SIZE + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DDayDbAdapter(Context context) {
        mContext = context;
    }

    public DDayDbAdapter open() {
        mDbHelper = new DatabaseHelper(mContext);
        // On the first call this creates the file and runs onCreate; later calls reuse the
        // existing tables.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper also closes mDb, so open() must run again before the adapter is used
        // further.
        mDbHelper.close();
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long createDDay(DDay dDay) {
        return mDb.insert(DDAY_TABLE, null, values(dDay));
    }

    /**
     * Returns the d-day of that row, or null when the row is gone.
     */
    public DDay fetchDDay(long rowId) {
        // A null column list returns every column, which DDayCursor.getDDay looks up by name. The
        // id is passed as a bound string argument.
        DDayCursor cursor = new DDayCursor(mDb.query(DDAY_TABLE, null, KEY_ROWID + " = ?",
                new String[]{String.valueOf(rowId)}, null, null, null));
        try {
            return cursor.moveToFirst() ? cursor.getDDay() : null;
        } finally {
            // The finally block closes the cursor even when getDDay throws, for example on a type
            // ordinal outside DDayType.
            cursor.close();
        }
    }

    public DDayCursor fetchAllDDays() {
        // Rows are ordered by _id, which is insertion order. The caller owns the returned cursor
        // and must close it.
        return new DDayCursor(mDb.query(DDAY_TABLE, null, null, null, null, null, KEY_ROWID));
    }

    /**
     * Returns true when a row changed.
     */
    public boolean updateDDay(long rowId, DDay dDay) {
        // _id is the primary key, so at most one row can match; a missing id gives 0 and therefore
        // false.
        return mDb.update(DDAY_TABLE, values(dDay), KEY_ROWID + " = ?",
                new String[]{String.valueOf(rowId)}) > 0;
    }

    public boolean deleteDDay(long rowId) {
        return mDb.delete(DDAY_TABLE, KEY_ROWID + " = ?", new String[]{String.valueOf(rowId)}) > 0;
    }

    /**
     * Stores which d-day the widget shows and how; configuring the same widget again replaces it.
     */
    public long addWidget(DDay dDay, int appWidgetId, String color, int fontSize) {
        ContentValues values = new ContentValues();
        values.put(KEY_ROWID, appWidgetId);
        values.put(KEY_DDAY_ID, dDay.getRowId());
        values.put(KEY_COLOR, color);
        values.put(KEY_FONT_SIZE, fontSize);
        // replace acts as INSERT OR REPLACE. A second call for the same widget id deletes the old
        // row and inserts the new one. It returns the row id, which equals appWidgetId, or -1 on
        // failure.
        return mDb.replace(WIDGET_TABLE, null, values);
    }

    /**
     * Returns the id of a widget that shows this d-day, or INVALID_APPWIDGET_ID when none does.
     */
    public int fetchWidgetId(DDay dDay) {
        // If several widgets show the same d-day, the query sets no order, so which id comes first
        // is not fixed.
        Cursor cursor = mDb.query(WIDGET_TABLE, new String[]{KEY_ROWID}, KEY_DDAY_ID + " = ?",
                new String[]{String.valueOf(dDay.getRowId())}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : AppWidgetManager.INVALID_APPWIDGET_ID;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the widget's row (KEY_DDAY_ID, KEY_COLOR, KEY_FONT_SIZE); empty when it has none.
     */
    public Cursor fetchWidget(int appWidgetId) {
        // The order of this column list is the index order that updateWidget reads: 0, 1, 2.
        return mDb.query(WIDGET_TABLE, new String[]{KEY_DDAY_ID, KEY_COLOR, KEY_FONT_SIZE},
                KEY_ROWID + " = ?", new String[]{String.valueOf(appWidgetId)}, null, null, null);
    }

    /**
     * The row id is left out, so an insert gets a new generated id and an update keeps the row's
     * own id. The type goes in as its ordinal, which DDayCursor reads back through values()[...].
     */
    private static ContentValues values(DDay dDay) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, dDay.getTitle());
        values.put(KEY_DATE, dDay.getDate().getTime());
        values.put(KEY_TYPE, dDay.getType().getValue());
        return values;
    }
}
