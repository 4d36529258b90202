package org.rendara.badminton.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out the app database; a database closed by a caller is opened again on the next call.
 */
public class DatabaseManager {

    public static synchronized SQLiteDatabase open() {
        return DbHelper.getInstance().getWritableDatabase();
    }
}
