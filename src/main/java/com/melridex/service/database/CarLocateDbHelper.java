/*
 * SQLiteOpenHelper calls onCreate for a new file, which has no tables yet, so no IF NOT EXISTS is
 * needed there. onUpgrade drops with IF EXISTS, so a table absent from the old file does not
 * throw, and then rebuilds the schema, losing every saved mall, car row and ad.
 */
package com.melridex.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the app's database file and creates its tables; an older schema is dropped and made anew. */
public class CarLocateDbHelper extends SQLiteOpenHelper {
    public CarLocateDbHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory, CarLocateDao.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CarLocateDao.createAllTables(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CarLocateDao.dropAllTables(db, true);
        onCreate(db);
    }
}
