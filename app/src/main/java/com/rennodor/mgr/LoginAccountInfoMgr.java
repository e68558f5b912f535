/*
 * Keeps the last used login account in a single-row SQLite table and mirrors it in mAccountInfo.
 * readAccountInfoFromDB creates the database helper and loads the newest row. It must run before
 * updateAccountInfo or updateAccountInfoToDB, which reuse that helper. Saving deletes every row
 * and then inserts the current account, so the table holds one row after each save.
 */
package com.rennodor.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rennodor.databaseaccess.MySQLiteHelper;
import com.rennodor.tools.AccountInfo;

/**
 * 类描述：保存访问的账户信息
 *
 */
public class LoginAccountInfoMgr {

    private static final String logtag = "LoginAccountInfoMgr";

    /**
     * Created lazily by readAccountInfoFromDB with database version 1, and null until then.
     */
    private MySQLiteHelper mMySqliteHelper = null;
    public AccountInfo mAccountInfo = null;

    /**
     * Call readAccountInfoFromDB first, since this uses mMySqliteHelper. It writes the account on
     * every call, and it always returns true.
     */
    public boolean updateAccountInfo(AccountInfo accountInfo) {
        mAccountInfo = accountInfo;
        updateAccountInfoToDB();
        return true;
    }

    public boolean readAccountInfoFromDB(Context context) {

        if (mAccountInfo == null)
            mAccountInfo = new AccountInfo();

        if (mMySqliteHelper == null) {
            mMySqliteHelper = new MySQLiteHelper(context,
                    "mpclient_account_info.db", null, 1);
        }
        SQLiteDatabase db = mMySqliteHelper.getReadableDatabase();
        // Sorting by id in descending order puts the newest row first. If the table is empty, the
        // loop below never runs, mAccountInfo keeps its earlier or default values, and the method
        // still returns true.
        Cursor cursor = db.query("mp_account_info", null, null,
                null, null, null, "id desc");
        if (null == cursor) {
            Log.d(logtag, " queryAllDataFromSqlite  database no record. ");
            // A null cursor is the only case that returns false.
            return false;
        }

        int serverColumn = cursor
                .getColumnIndex("server");
        int portColumn = cursor
                .getColumnIndex("port");
        int accountColumn = cursor
                .getColumnIndex("account");
        int pwdColumn = cursor.getColumnIndex("pwd");
        int keepPwdColumn = cursor
                .getColumnIndex("keep_pwd");

        // only the newest record is read
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            mAccountInfo.setStrServerIP(cursor.getString(serverColumn));
            mAccountInfo.setiPort(cursor.getInt(portColumn));
            mAccountInfo.setStrAccount(cursor.getString(accountColumn));
            mAccountInfo.setStrPwd(cursor.getString(pwdColumn));
            // keep_pwd is stored as 1 or 0, and any other stored value reads back as false.
            boolean keepPwd = cursor.getInt(keepPwdColumn) == 1;
            mAccountInfo.setbKeepPwd(keepPwd);
            break;
        }
        cursor.close();
        db.close();
        return true;
    }

    public boolean updateAccountInfoToDB() {
        SQLiteDatabase db = mMySqliteHelper.getReadableDatabase();
        // Every row is cleared before the insert, so the newest save replaces all earlier
        // accounts. This needs mAccountInfo to be non-null.
        db.execSQL("DELETE FROM mp_account_info");
        ContentValues values = new ContentValues();
        values.put("server",
                mAccountInfo.getStrServerIP());
        values.put("port", mAccountInfo.getiPort());
        values.put("account",
                mAccountInfo.getStrAccount());
        values.put("pwd", mAccountInfo.getStrPwd());
        values.put("keep_pwd",
                mAccountInfo.isbKeepPwd() ? 1 : 0);
        db.insert("mp_account_info", "id",
                values);
        db.close();
        return true;
    }
}
