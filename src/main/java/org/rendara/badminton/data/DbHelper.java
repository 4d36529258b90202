/*
 * Opens the app's SQLite database through one lazily created helper bound to the object
 * ShareApp.getInstance returns. Creating the database builds the users and history tables. Any
 * version change drops and rebuilds both tables, so their rows are lost.
 */
package org.rendara.badminton.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valterel.tools.utils.LogUtil;

import org.rendara.badminton.ShareApp;

public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper helper;

    /**
     * Raising this runs onUpgrade, which drops and recreates the users and history tables, so the
     * stored user and the search keys are lost.
     */
    private static final int DATABASE_VERSION = 3;

    private static String DATABASE_NAME = "share.db";

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads making the first call still build just one helper.
     */
    public synchronized static DbHelper getInstance() {
        if (helper == null)
            helper = new DbHelper(ShareApp.getInstance());
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.show("create db");
        db.execSQL(UserInfoDb.USERNAME_TABLE_CREATE);
        db.execSQL(HistoryDb.SEARCH_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.show("del db");
        // Any SQL error in this block is caught and ignored, and the statements after the failing
        // one do not run.
        try {
            db.execSQL(UserInfoDb.USERNAME_TABLE_DROP);
            db.execSQL(UserInfoDb.USERNAME_TABLE_CREATE);
            db.execSQL(HistoryDb.SEARCH_TABLE_DROP);
            db.execSQL(HistoryDb.SEARCH_TABLE_CREATE);
        } catch (Exception e) {
        }
    }
}
