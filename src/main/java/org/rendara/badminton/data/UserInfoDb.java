/*
 * Keeps the signed-in user's profile in the users table. saveUser empties the table and inserts
 * the profile, and getUser reads the rows back into a UserInfo. Both clear methods delete every
 * row. Each call takes its database from DatabaseManager.open and acts only while it reports open.
 */
package org.rendara.badminton.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.rendara.badminton.beans.UserInfo;

/**
 * 用户信息
 *
 */
public class UserInfoDb {
    public static String TABLE_NAME = "users";

    public static final String COLUMN_NAME_UNAME = "username";
    public static final String COLUMN_NAME_NICK = "nick";
    public static final String COLUMN_NAME_AVATAR = "avatar";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_TOKEN = "token";
    public static final String COLUMN_NAME__ID = "mid";
    public static final String COLUMN_NAME_VENUER = "venuer";

    public static final String COLUMN_NAME_UID = "uid";

    /**
     * mid is filled in by SQLite as an autoincrement key. getValues never sets uid, so that column
     * stays null on rows saved here.
     */
    public static final String USERNAME_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ( " + COLUMN_NAME__ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME_UID + " TEXT , "
            + COLUMN_NAME_UNAME + " TEXT, " + COLUMN_NAME_NICK + " TEXT, " + COLUMN_NAME_AVATAR + " TEXT, "
            + COLUMN_NAME_PHONE + " TEXT, " + COLUMN_NAME_VENUER + " INTEGER, " + COLUMN_NAME_TOKEN + " TEXT );";
    public static final String USERNAME_TABLE_DROP = "DROP TABLE " + TABLE_NAME + " ";

    /**
     * 保存用户信息
     */
    public static void saveUser(UserInfo u) {
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen()) {
            // Clearing first leaves the table with no more than the row inserted next, so getUser
            // reads back this user.
            clearAllUserInfo();
            db.insert(TABLE_NAME, null, getValues(u));
            db.close();
        }
    }

    private static boolean hasUserByUid(String uid) {
        boolean hasUser = false;
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen()) {
            String sql = "select count(*) from " + TABLE_NAME + " where " + COLUMN_NAME_UID + " = ?";
            Cursor cs = db.rawQuery(sql, new String[]{uid});
            if (cs != null && cs.getCount() > 0) {
                hasUser = true;
            }
        }
        return hasUser;

    }

    @SuppressWarnings("deprecation")
    private static ContentValues getValues(UserInfo u) {
        // Returns null for a null user; otherwise one value per mapped column.
        ContentValues values = new ContentValues();
        if (u == null) {
            values = null;
        } else {
            values.put(COLUMN_NAME_UNAME, u.username);
            values.put(COLUMN_NAME_PHONE, u.mobile);
            values.put(COLUMN_NAME_AVATAR, u.avatar);
            values.put(COLUMN_NAME_NICK, u.realname);
            // has_venue is stored as 1 or 0 in the INTEGER column, and getUser maps 1 back to true
            // and anything else to false.
            values.put(COLUMN_NAME_VENUER, u.has_venue ? 1 : 0);
            // A null or empty token is left out of the values, so the token column is null for
            // that row.
            if (!TextUtils.isEmpty(u.token)) {
                values.put(COLUMN_NAME_TOKEN, u.token);
            }
        }
        return values;
    }

    /**
     * Returns null when the table is empty or the database is not open.
     */
    public static UserInfo getUser() {
        UserInfo user = null;
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen()) {
            String sql = "select * from " + TABLE_NAME;
            Cursor cs = db.rawQuery(sql, null);
            if (cs != null && cs.getCount() > 0) {
                user = new UserInfo();
                cs.moveToFirst();
                // Every row overwrites the same UserInfo, so with several rows the last one wins;
                // saveUser keeps the table to one row.
                for (int i = 0; i < cs.getCount(); i++) {
                    user.username = cs.getString(cs.getColumnIndex(COLUMN_NAME_UNAME));
                    user.avatar = cs.getString(cs.getColumnIndex(COLUMN_NAME_AVATAR));
                    user.mobile = cs.getString(cs.getColumnIndex(COLUMN_NAME_PHONE));
                    user.token = cs.getString(cs.getColumnIndex(COLUMN_NAME_TOKEN));
                    user.realname = cs.getString(cs.getColumnIndex(COLUMN_NAME_NICK));
                    user.has_venue = cs.getInt(cs.getColumnIndex(COLUMN_NAME_VENUER)) == 1 ? true : false;
                    cs.moveToNext();
                }
                cs.close();
            }
        }
        return user;
    }

    public static void clearAllUserInfo() {
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, null, null);
        }
    }

    /**
     * Same delete as clearAllUserInfo: every row in the table is removed.
     */
    public static void clearUserInfo() {
        SQLiteDatabase db = DatabaseManager.open();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, null, null);
        }
    }
}
