/*
 * Binds the cursor's titulo column to text1 and asignatura to text2 of the platform's two-line
 * row. The cursor must also include an _id column.
 */
package com.solletor.vulture.cheatsheets;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * The list's rows: each sheet's title over its subject.
 */
public class SQLCursorAdapter extends SimpleCursorAdapter {

    public SQLCursorAdapter(Context context, Cursor cursor) {
        super(context, android.R.layout.simple_list_item_2, cursor,
                new String[] {"titulo", "asignatura"},
                new int[] {android.R.id.text1, android.R.id.text2}, 0);
    }
}
