package com.elvitix.hlkradartool.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table helpers shared by the DAOs over one open database.
 */
public class DBBaseDao {
    private final SQLiteDatabase mDB;

    public DBBaseDao(SQLiteDatabase db) {
        mDB = db;
    }

    /** Whether the database holds a table of this name. */
    public boolean tabIsExist(String tableName) {
        // The name is bound as an argument, not pasted into the SQL.
        Cursor cursor = mDB.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{tableName});
        try {
            // An empty result counts as no table.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
