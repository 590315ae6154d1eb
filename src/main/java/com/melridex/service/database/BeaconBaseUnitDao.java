/*
 * Maps BeaconBaseUnit entities to rows of BEACON_BASE_UNIT for greenDAO. createTable and dropTable
 * manage the table, bindValues fills insert and update statements, and the two readEntity methods
 * rebuild entities from a cursor starting at a given column offset. The Property ordinals, the
 * 1-based bind indexes and the cursor offsets all follow one column order (_id, MAJOR, MINOR,
 * DISTANCE), so a new column must be added in all three places. Rows get their key from SQLite on
 * insert, and updateKeyAfterInsert copies it back onto the entity.
 */
package com.melridex.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melridex.service.BeaconBaseUnit;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO of table BEACON_BASE_UNIT: the beacons of the last saved parking snapshot. As in
 * BeaconBaseUnit, MAJOR holds the beacon's minor id and MINOR its RSSI.
 */
public class BeaconBaseUnitDao extends AbstractDao<BeaconBaseUnit, Long> {
    public static final String TABLENAME = "BEACON_BASE_UNIT";

    public static class Properties {
        /**
         * The ordinal is the column position, and true marks _id as the primary key, the column
         * greenDAO uses for load, update and delete by key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Major = new Property(1, Long.class, "major", false, "MAJOR");
        public static final Property Minor = new Property(2, Long.class, "minor", false, "MINOR");
        public static final Property Distance = new Property(3, Double.class, "distance", false, "DISTANCE");
    }

    public BeaconBaseUnitDao(DaoConfig config, BeaconSession session) {
        super(config, session);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // AUTOINCREMENT gives an inserted row with no bound _id a fresh id, and SQLite never
        // reuses an id after deletes.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'BEACON_BASE_UNIT' ("
                + "'_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'MAJOR' INTEGER, 'MINOR' INTEGER,"
                + " 'DISTANCE' REAL);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BEACON_BASE_UNIT'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BeaconBaseUnit entity) {
        // Clearing first leaves every null field unbound, which SQLite stores as NULL. For
        // example, new BeaconBaseUnit(null, 3L, -62L, 1.4) binds 3, -62 and 1.4 to indexes 2 to 4
        // and lets SQLite pick the _id.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getMajor() != null) {
            stmt.bindLong(2, entity.getMajor());
        }
        if (entity.getMinor() != null) {
            stmt.bindLong(3, entity.getMinor());
        }
        if (entity.getDistance() != null) {
            stmt.bindDouble(4, entity.getDistance());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected BeaconBaseUnit readEntity(Cursor cursor, int offset) {
        return new BeaconBaseUnit(readKey(cursor, offset),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
    }

    @Override
    protected void readEntity(Cursor cursor, BeaconBaseUnit entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setMajor(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMinor(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDistance(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(BeaconBaseUnit entity, long rowId) {
        // Sets the id that SQLite assigned, so the same object can then be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BeaconBaseUnit entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
