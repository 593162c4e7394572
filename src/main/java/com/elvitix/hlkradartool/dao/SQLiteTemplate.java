package com.elvitix.hlkradartool.dao;

import android.database.Cursor;

/**
 * Query helpers: a RowMapper turns one row of a query result into an object.
 */
public class SQLiteTemplate {

    /**
     * Generic in T, so each query gets back its own row type.
     */
    public interface RowMapper<T> {
        /** Maps the row the cursor stands on; rowNum is its position in the result. */
        T mapRow(Cursor cursor, int rowNum);
    }
}
