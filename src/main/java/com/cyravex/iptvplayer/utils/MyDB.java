/*
 * Stores playlist rows (name, URL, category) in a local SQLite table and reads them back as
 * M3UItem lists in insertion order, either every row or only the rows of one category.
 */
package com.cyravex.iptvplayer.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyravex.iptvplayer.model.M3UItem;

import java.util.ArrayList;

public class MyDB extends SQLiteOpenHelper {

    public static final String TABLE = "playlist";
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String CATEGORY = "category";

    public MyDB(Context context) {
        super(context, "iptvplayer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + URL + " TEXT, " + CATEGORY + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<M3UItem> allValues() {
        return query(null, null);
    }

    /**
     * A null category yields an empty list rather than the whole table; a category that no row
     * carries also yields an empty list.
     */
    public ArrayList<M3UItem> allValuesCategoryList(String category) {
        if (category == null) {
            return new ArrayList<>();
        }
        return query(CATEGORY + " = ?", new String[]{category});
    }

    /**
     * Column indices 0 and 1 follow the NAME, URL projection order; sorting by _id keeps the order
     * rows were inserted, and the try block closes the cursor even if reading fails.
     */
    private ArrayList<M3UItem> query(String selection, String[] args) {
        ArrayList<M3UItem> items = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{NAME, URL},
                selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                items.add(new M3UItem(cursor.getString(0), cursor.getString(1)));
            }
        }
        return items;
    }
}
