/*
 * Draws home-screen widgets from the widget table. onUpdate passes each requested widget id to
 * updateWidget. updateWidget reads the widget's stored d-day row id, colour and font size, loads
 * that d-day, and hands a RemoteViews with its title and D-count to AppWidgetManager. Because
 * updateWidget is public and static, it needs no provider instance, and it opens and closes its
 * own database adapter on each call.
 */
package com.garrenix.dday;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.garrenix.dday.db.DDay;
import com.garrenix.dday.db.DDayDbAdapter;

/**
 * The home-screen widget: the title and today's D-count of one d-day, in its colour and size.
 */
public class DDayAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    /**
     * Draws the widget from its stored row; a widget id with no row draws nothing.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        DDayDbAdapter dba = new DDayDbAdapter(context);
        dba.open();
        // Columns come back in the order dday_id, color, font_size, and the reads below use
        // indexes 0, 1 and 2 in that order.
        Cursor widget = dba.fetchWidget(appWidgetId);
        try {
            if (!widget.moveToFirst()) {
                // Returning inside try still runs the finally block, so the cursor and database
                // are closed and the widget keeps whatever it last showed.
                return;
            }
            // fetchDDay gives null when the widget row outlives its d-day; the title then shows
            // the deleted_dday text and the count is left blank.
            DDay dDay = dba.fetchDDay(widget.getLong(0));
            // parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on text it cannot read.
            int color = Color.parseColor(widget.getString(1));
            int fontSize = widget.getInt(2);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.home_widget);
            views.setTextViewText(R.id.widgetTitle,
                    dDay != null ? dDay.getTitle() : context.getString(R.string.deleted_dday));
            views.setTextViewText(R.id.widgetDDay, dDay != null ? dDay.getDDayString(context) : "");
            for (int id : new int[]{R.id.widgetTitle, R.id.widgetDDay}) {
                views.setTextColor(id, color);
                // The size is given in sp, so it scales with the user's font-size setting, and
                // both text views get the same colour and size.
                views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, fontSize);
            }
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
        } finally {
            // The cursor is closed before the adapter closes the database it came from.
            widget.close();
            dba.close();
        }
    }
}
