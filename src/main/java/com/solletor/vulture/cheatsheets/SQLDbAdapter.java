package com.solletor.vulture.cheatsheets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The sheets' table: one row a sheet, with its subject, title, type ("TEXTO", "TXT" or "IMAGEN"),
 * its text, the path of its .txt file and the paths of its twelve picture slots.
 */
public class SQLDbAdapter {

    private static final String BASEDATOS = "chuletas.db";
    private static final int VERSION = 1;
    private static final String TABLA = "chuletas";

    private final Context context;
    private SQLiteDatabase db;

    public SQLDbAdapter(Context context) {
        this.context = context;
    }

    public SQLDbAdapter abrir() {
        db = new Ayudante(context).getWritableDatabase();
        return this;
    }

    public void cerrar() {
        db.close();
    }

    /**
     * Every sheet, grouped by subject.
     */
    public Cursor getCursor() {
        return db.query(TABLA, null, null, null, null, null, "asignatura, titulo");
    }

    /**
     * The sheet with this id, the cursor already on its row.
     */
    public Cursor getRegistro(long id) {
        Cursor cursor = db.query(TABLA, null, "_id = ?", new String[] {String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public long insert(ContentValues reg) {
        return db.insert(TABLA, null, reg);
    }

    /**
     * Rewrites the row named by the values' "_id".
     */
    public int update(ContentValues reg) {
        return db.update(TABLA, reg, "_id = ?", new String[] {reg.getAsString("_id")});
    }

    public int delete(long id) {
        return db.delete(TABLA, "_id = ?", new String[] {String.valueOf(id)});
    }

    private static class Ayudante extends SQLiteOpenHelper {

        Ayudante(Context context) {
            super(context, BASEDATOS, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLA
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, asignatura TEXT, titulo TEXT,"
                    + " texto TEXT, tipo TEXT, archivo TEXT");
            for (int i = 1; i <= 12; i++) {
                sql.append(", imagen").append(i).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
