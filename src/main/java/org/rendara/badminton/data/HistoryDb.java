/*
 * Stores search keys in the history table, each with the time it was saved, in milliseconds, as
 * text. Saving skips a key that already has a row. Reading returns every row in table order, and
 * clearing deletes all rows. Each method takes its database from DatabaseManager.open and does
 * nothing unless that database reports open.
 */
package org.rendara.badminton.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.rendara.badminton.beans.HistoryInfo;

/**
 * 历史记录
 *
 */
public class HistoryDb {
    public static String TABLE_NAME = "history";

    public static final String COLUMN_NAME_KEY = "key";
    public static final String COLUMN_NAME_TIME = "create_time";

    /**
     * Neither column is unique or keyed; duplicate keys are kept out only by the lookup in
     * saveHistory.
     */
    public static final String SEARCH_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMN_NAME_KEY + " TEXT , " + COLUMN_NAME_TIME
            + " TEXT);";
    public static final String SEARCH_TABLE_DROP = "DROP TABLE " + TABLE_NAME + " ";

    /**
     * 保存历史记录
     *
     */
    public static void saveHistory(HistoryInfo history) {
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen() && history != null) {
            String sql = "select * from " + TABLE_NAME + " where key = ?";
            Cursor cs = db.rawQuery(sql, new String[]{String.valueOf(history.key)});
            // The insert runs only when the lookup finds no row with this key, so saving the same
            // key twice keeps the first time stamp.
            if (cs == null || cs.getCount() <= 0) {
                db.insert(TABLE_NAME, null, getValues(history));
                // The database is closed only after an insert; when the key already exists it is
                // left open.
                db.close();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static ContentValues getValues(HistoryInfo u) {
        // A null info yields null values instead of an empty set.
        ContentValues values = new ContentValues();
        if (u == null) {
            values = null;
        } else {
            values.put(COLUMN_NAME_KEY, u.key);
            // The stored time is taken when the row is written, not from the HistoryInfo.
            String time = String.valueOf(System.currentTimeMillis());
            values.put(COLUMN_NAME_TIME, time);
        }
        return values;
    }

    /**
     * Returns null, not an empty list, when the table has no rows or the database is not open.
     */
    public static ArrayList<HistoryInfo> getHistorys() {
        ArrayList<HistoryInfo> hiss = null;
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen()) {
            String sql = "select * from " + TABLE_NAME;
            Cursor cs = db.rawQuery(sql, null);
            if (cs != null && cs.getCount() > 0) {
                hiss = new ArrayList<HistoryInfo>();
                cs.moveToFirst();
                // Walks exactly getCount rows from the first, one HistoryInfo per row.
                for (int i = 0; i < cs.getCount(); i++) {
                    HistoryInfo his = new HistoryInfo();
                    his.key = cs.getString(cs.getColumnIndex(COLUMN_NAME_KEY));
                    his.time = cs.getString(cs.getColumnIndex(COLUMN_NAME_TIME));
                    hiss.add(his);
                    cs.moveToNext();
                }
                cs.close();
            }
        }
        return hiss;
    }

    public static void clearHistory() {
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen()) {
            // A null where clause deletes every row.
            db.delete(TABLE_NAME, null, null);
        }
    }
}
