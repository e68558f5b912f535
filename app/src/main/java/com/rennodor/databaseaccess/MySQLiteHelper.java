/*
 * Creates and versions the SQLite database that keeps saved login accounts, in one table of
 * server, port, account, password and keep-password flag. Any version change drops that table and
 * creates it again empty, so every stored account is lost on upgrade.
 */
package com.rennodor.databaseaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类描述：账户信息数据库, one table mp_account_info (newest row first by id).
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    public MySQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mp_account_info (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "server TEXT, port INTEGER, account TEXT, pwd TEXT, keep_pwd INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS mp_account_info");
        onCreate(db);
    }
}
