/*
 * Defines the SQLite schema for one table of app records, one row per package with a label, a
 * start status and a PNG icon; AppInfoDAO extends this class to reach the database.
 */
package com.fenreren.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade drop the table, so every saved row is lost before the
     * table is recreated empty.
     */
    public static final int DB_VERSION = 1;
    public static final String DATABASE = "uninstaller.fenreren";
    public static final String TAB_NAME = "appinfo";
    public static final String _ID = "_id";
    public static final String PKGNAME = "pkgName";
    public static final String APPLABEL = "appLabel";
    public static final String STATUS = "status";
    public static final String ICON = "icon";

    public AppDBHelper(Context context) {
        super(context, DATABASE, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("create table");
        // _id autoincrements, so each later insert gets a higher id; the DAO orders rows by _id to
        // get insertion order.
        String createsql = "create table " + TAB_NAME + "(" +
                _ID + " integer primary key autoincrement," +
                APPLABEL + " text," +
                PKGNAME + " text," +
                STATUS + " INTEGER," +
                ICON + " BLOB" +
                ");";
        db.execSQL(createsql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropsql = "DROP TABLE IF EXISTS " + TAB_NAME;
        db.execSQL(dropsql);

        onCreate(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }


}
