/*
 * Stores history and bookmark entries together in one SQLite table, tbl_hisbook, in HisBook.db.
 * The bookmark column is 0 for history and 1 for bookmarks, and the primary key (url, bookmark)
 * lets one URL be stored once as each kind. getInstance hands out one shared helper. An upgrade
 * drops and recreates the table, so every stored entry is lost.
 */
package com.obvitec.xvideozz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvitec.xvideozz.model.Bookmark;

import java.util.ArrayList;

public class HisBookDatabase extends SQLiteOpenHelper {

    private static HisBookDatabase instance;

    private HisBookDatabase(Context context) {
        super(context, "HisBook.db", null, 1);
    }

    /**
     * Synchronized so that concurrent first calls still create only one helper; later calls ignore
     * their context argument.
     */
    public static synchronized HisBookDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HisBookDatabase(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_hisbook (title TEXT, url TEXT NOT NULL, bookmark INTEGER NOT NULL, PRIMARY KEY (url, bookmark));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tbl_hisbook");
        onCreate(db);
    }

    public boolean deleteByUrl(Bookmark entry) {
        // Returns true when at least one row was deleted; rows of both kinds with this URL are
        // removed.
        return getWritableDatabase().delete("tbl_hisbook", "url=?", new String[]{entry.getUrl()}) > 0;
    }

    public int clearHistory() {
        // Removes only history rows (bookmark=0) and returns how many were deleted.
        return getWritableDatabase().delete("tbl_hisbook", "bookmark=?", new String[]{"0"});
    }

    public ArrayList<Bookmark> getBookmarks() {
        Cursor cursor =
                getReadableDatabase().rawQuery("SELECT * FROM tbl_hisbook WHERE bookmark=1", null);
        ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // Columns are read by position, so this relies on SELECT * returning title first and
            // url second, as in the CREATE statement.
            bookmarks.add(new Bookmark(cursor.getString(0), cursor.getString(1), 1));
            cursor.moveToNext();
        }

        cursor.close();
        return bookmarks;
    }

    public ArrayList<Bookmark> getHistory() {
        Cursor cursor =
                getReadableDatabase().rawQuery("SELECT * FROM tbl_hisbook WHERE bookmark=0", null);
        ArrayList<Bookmark> history = new ArrayList<Bookmark>();
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            history.add(new Bookmark(cursor.getString(0), cursor.getString(1), 0));
            cursor.moveToNext();
        }

        cursor.close();
        return history;
    }

    public long insertItem(Bookmark his) {
        SQLiteDatabase readableDatabase = getReadableDatabase();

        String cmd;

        cmd = "SELECT *  FROM tbl_hisbook WHERE url=? and "
                + "bookmark"
                + "=?";

        // skip entries that are already stored with the same url and kind
        Cursor cursor = readableDatabase.rawQuery(cmd,
                new String[]{String.valueOf(his.getUrl()), his.isBookmark() ? "1" : "0"});
        // Any existing row with the same URL and kind makes the method return -1 without
        // inserting.
        long count = cursor.getCount();
        cursor.close();

        if (count > 0) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("title", his.getTitle());
        values.put("url", his.getUrl());
        values.put("bookmark", his.isBookmark() ? 1 : 0);

        // insert returns the new row id, or -1 on failure, so callers cannot tell a failure from
        // the duplicate case above.
        return getWritableDatabase().insert("tbl_hisbook", null, values);
    }
}
