/*
 * Maps MallRecord objects to MALL_DATA rows for greenDAO, reading and writing the record's
 * package-private fields directly rather than through its setters. Every column is TEXT, so
 * coordinates, sizes and times are stored and returned as the strings given. The key is the mall
 * id supplied by the caller, not a SQLite row id, so updateKeyAfterInsert only hands it back.
 * bindValues and readEntity share one column order, which is also the order of the Properties
 * ordinals.
 */
package com.melridex.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO of table MALL_DATA: the malls whose offline map data was downloaded, keyed by mall id. */
public class MallDataDao extends AbstractDao<MallRecord, String> {
    public static final String TABLENAME = "MALL_DATA";

    public static class Properties {
        /**
         * ID is the primary key column and holds a string; greenDAO looks rows up by it for load,
         * update and delete.
         */
        public static final Property Id = new Property(0, String.class, "id", true, "ID");
        public static final Property Value = new Property(1, String.class, "value", false, "VALUE");
        public static final Property Hash = new Property(2, String.class, "hash", false, "HASH");
        public static final Property Length = new Property(3, String.class, "length", false, "LENGTH");
        public static final Property Lat = new Property(4, String.class, "lat", false, "LAT");
        public static final Property Lng = new Property(5, String.class, "lng", false, "LNG");
        public static final Property Type = new Property(6, String.class, "type", false, "TYPE");
        public static final Property Py = new Property(7, String.class, "py", false, "PY");
        public static final Property Aleph = new Property(8, String.class, "aleph", false, "ALEPH");
        public static final Property Name = new Property(9, String.class, "name", false, "NAME");
        public static final Property Mjid = new Property(10, String.class, "mjid", false, "MJID");
        /**
         * The property is named update, but its column is UPDATE_TIME, and queries built from this
         * Property use the column name.
         */
        public static final Property Update = new Property(11, String.class, "update", false, "UPDATE_TIME");
        public static final Property LogoUrl = new Property(12, String.class, "logoUrl", false, "LOGO_URL");
        public static final Property LogoPath = new Property(13, String.class, "logoPath", false, "LOGO_PATH");
    }

    public MallDataDao(DaoConfig config, MallSession session) {
        super(config, session);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Because ID is declared NOT NULL, inserting a record whose id is null fails, since
        // bindValues leaves that slot unbound.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'MALL_DATA' ("
                + "'ID' TEXT PRIMARY KEY NOT NULL, 'VALUE' TEXT, 'HASH' TEXT, 'LENGTH' TEXT,"
                + " 'LAT' TEXT, 'LNG' TEXT, 'TYPE' TEXT, 'PY' TEXT, 'ALEPH' TEXT, 'NAME' TEXT,"
                + " 'MJID' TEXT, 'UPDATE_TIME' TEXT, 'LOGO_URL' TEXT, 'LOGO_PATH' TEXT);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MALL_DATA'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MallRecord entity) {
        stmt.clearBindings();
        // The array order must match the columns: values[i] goes to bind index i + 1, so id binds
        // to 1 and logoPath to 14. distance is not in the array and is never stored.
        String[] values = {entity.id, entity.value, entity.hash, entity.length, entity.lat,
                entity.lng, entity.type, entity.py, entity.aleph, entity.name, entity.mjid,
                entity.update, entity.logoUrl, entity.logoPath};
        for (int i = 0; i < values.length; i++) {
            // Null fields are skipped after clearBindings, so they are stored as NULL.
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // There is no null check, because the ID column can never hold NULL.
        return cursor.getString(offset);
    }

    @Override
    protected MallRecord readEntity(Cursor cursor, int offset) {
        // Builds an empty record and fills it through the other readEntity, so both methods share
        // one column mapping.
        MallRecord entity = new MallRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, MallRecord entity, int offset) {
        // Cursor.getString gives null for a NULL column, so absent values come back as null
        // fields.
        entity.id = cursor.getString(offset);
        entity.value = cursor.getString(offset + 1);
        entity.hash = cursor.getString(offset + 2);
        entity.length = cursor.getString(offset + 3);
        entity.lat = cursor.getString(offset + 4);
        entity.lng = cursor.getString(offset + 5);
        entity.type = cursor.getString(offset + 6);
        entity.py = cursor.getString(offset + 7);
        entity.aleph = cursor.getString(offset + 8);
        entity.name = cursor.getString(offset + 9);
        entity.mjid = cursor.getString(offset + 10);
        entity.update = cursor.getString(offset + 11);
        entity.logoUrl = cursor.getString(offset + 12);
        entity.logoPath = cursor.getString(offset + 13);
    }

    @Override
    protected String updateKeyAfterInsert(MallRecord entity, long rowId) {
        // The row id is ignored, and the key is the id already on the record; for example, m1001
        // stays m1001 after insert.
        return entity.id;
    }

    @Override
    protected String getKey(MallRecord entity) {
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
