package com.quavedor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地保存登录过的账号：表user(name, pwd, time, realname)
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "quavedor.db";

    public DbHelper(Context context) {
        // Version 1: raising it calls onUpgrade, which changes nothing.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" makes a repeated create harmless; all four columns are text.
        db.execSQL("create table if not exists user(name text, pwd text, time text, realname text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the given SQL as is on the writable database; nothing is returned.
     */
    public void executeSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
