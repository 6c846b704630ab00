/*
 * Stores and reads app records in the appinfo table. saveApp flattens an AppInfo's icon to PNG
 * bytes and inserts a row, the fetch methods rebuild AppInfo objects with decoded icons, and the
 * remaining methods change the status column or delete rows. Each method opens its own database
 * handle and closes it before returning, so calls share no open connection and can be made in any
 * order; the rows themselves are the only shared state.
 */
package com.fenreren.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenreren.bean.AppInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AppInfoDAO extends AppDBHelper {

    private Context context = null;

    public AppInfoDAO(Context context) {
        super(context);
        this.context = context;
    }

    public void saveApp(AppInfo app) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(APPLABEL, app.getAppLabel());
        cv.put(PKGNAME, app.getPkgName());
        // The start status from getAuto goes into the status column; ForbidApp and StartApp later
        // overwrite it with 1 or 0.
        cv.put(STATUS, app.getAuto());

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Drawable icon = app.getIcon();
        // Drawables without an intrinsic size report -1, so each side is clamped to at least 1: a
        // 48x48 icon gives a 48x48 bitmap, a sizeless one gives 1x1.
        Bitmap bmp = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
        icon.draw(new Canvas(bmp));
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        cv.put(ICON, os.toByteArray());

        // If insert throws, the exception is dropped, setTransactionSuccessful is never reached,
        // and endTransaction rolls the insert back.
        db.beginTransaction();
        try {
            db.insert(AppDBHelper.TAB_NAME, null, cv);
            db.setTransactionSuccessful(); 
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public void ForbidApp(String pkgname) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(STATUS, 1);

        db.beginTransaction();
        try {
            // Every row whose pkgName matches is updated; with no match nothing changes and no
            // error is raised.
            db.update(TAB_NAME, cv, "pkgName=?", new String[]{pkgname});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public void StartApp(String pkgname) {

        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(STATUS, 0);

        db.beginTransaction();
        try {
            db.update(TAB_NAME, cv, "pkgName=?", new String[]{pkgname});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public ArrayList<AppInfo> fetchAll_DESC() {
        ArrayList<AppInfo> AppRecordlist = new ArrayList<AppInfo>();
        AppInfo app = null;
        SQLiteDatabase db = getReadableDatabase();
        // Newest rows come first because ids grow with each insert; AppManager hands this order on
        // to its callers.
        Cursor cursor = db.query(TAB_NAME, null, null, null, null, null,
                _ID + " DESC", null);
        while (cursor.moveToNext()) {
            app = new AppInfo();
            app.appLabel = cursor.getString(cursor.getColumnIndex(APPLABEL));
            app.pkgName = cursor.getString(cursor.getColumnIndex(PKGNAME));
            app.autostatus = cursor.getInt(cursor.getColumnIndex(STATUS));

            byte[] in = cursor.getBlob(cursor.getColumnIndex(ICON));
            // The bytes are the PNG written by saveApp, so the icon comes back exactly as it was
            // drawn at save time.
            Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
            @SuppressWarnings("deprecation")
            BitmapDrawable bd = new BitmapDrawable(bmpout);
            app.icon = bd;

            AppRecordlist.add(app);
        }
        cursor.close();
        db.close();
        return AppRecordlist;
    }

    public AppInfo fetchByPkgName(String pkgname) {
        AppInfo app = new AppInfo();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TAB_NAME, null, "pkgName=?",
                new String[]{pkgname}, null, null, null, null);

        // If several rows share the name, the last one read wins; if none match, a new AppInfo
        // with unset fields is returned rather than null.
        while (cursor.moveToNext()) {
            app.setAppLabel(cursor.getString(cursor.getColumnIndex(APPLABEL)));
            app.pkgName = cursor.getString(cursor.getColumnIndex(PKGNAME));
            app.autostatus = cursor.getInt(cursor.getColumnIndex(STATUS));
            byte[] in = cursor.getBlob(cursor.getColumnIndex(ICON));
            Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
            @SuppressWarnings("deprecation")
            BitmapDrawable bd = new BitmapDrawable(bmpout);
            app.icon = bd;
        }
        cursor.close();
        db.close();
        return app;
    }

    public void delByPkgName(String pkgname) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TAB_NAME, PKGNAME + "=?", new String[]{pkgname});
        } catch (Exception e) {
        }
        db.close();

    }
    
    /**
     * Removes every row but keeps the table; with AUTOINCREMENT, SQLite keeps counting, so rows
     * inserted afterwards never reuse an old id.
     */
    public void delAll() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TAB_NAME,null,null);
        } catch (Exception e) {
        }
        db.close();

    }

    public ArrayList<AppInfo> fetchAll() {
        ArrayList<AppInfo> AppRecordlist = new ArrayList<AppInfo>();
        AppInfo app = null;
        SQLiteDatabase db = getReadableDatabase();
        // Same mapping as fetchAll_DESC, but with the oldest row first.
        Cursor cursor = db.query(TAB_NAME, null, null, null, null, null, _ID
                + " ASC", null);
        while (cursor.moveToNext()) {
            app = new AppInfo();
            app.setAppLabel(cursor.getString(cursor.getColumnIndex(APPLABEL)));
            app.pkgName = cursor.getString(cursor.getColumnIndex(PKGNAME));
            app.autostatus = cursor.getInt(cursor.getColumnIndex(STATUS));

            byte[] in = cursor.getBlob(cursor.getColumnIndex(ICON));
            Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0, in.length);
            @SuppressWarnings("deprecation")
            BitmapDrawable bd = new BitmapDrawable(bmpout);
            app.icon = bd;

            AppRecordlist.add(app);
        }
        cursor.close();
        db.close();
        return AppRecordlist;
    }
    

    /**
     * Walks all rows in ascending id order and keeps the last id seen, so it returns the highest
     * id, or 0 when the table is empty; for ids 3, 4 and 7 it returns 7.
     */
    public int fetchToid() {
        int i = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TAB_NAME, null, null, null, null, null, _ID
                + " ASC", null);
        while (cursor.moveToNext()) {
        	i = cursor.getInt(cursor.getColumnIndex(_ID));
        }
        cursor.close();
        db.close();
        return i;
    }
}
