/*
 * greenDAO DAO that maps AdEntry to table ADS_MODEL, with the string id as primary key. The column
 * order is fixed in four places that must agree: the Properties ordinals, the CREATE TABLE
 * statement, bindValues and readEntity. Binding uses 1-based indexes, while reading uses cursor
 * offsets from 0. The key always comes from the entity, never from SQLite.
 */
package com.melridex.service.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** DAO of table ADS_MODEL: the malls' ads, keyed by the ad's id. */
public class AdsModelDao extends AbstractDao<AdEntry, String> {
    public static final String TABLENAME = "ADS_MODEL";

    /**
     * Per column: ordinal, Java type, field name, primary-key flag and column name; the ordinals
     * match the offsets added in readEntity.
     */
    public static class Properties {
        public static final Property Id = new Property(0, String.class, "id", true, "ID");
        public static final Property ActivityTimeFrom = new Property(1, String.class, "activityTimeFrom", false, "ACTIVITY_TIME_FROM");
        public static final Property ActivityTimeTo = new Property(2, String.class, "activityTimeTo", false, "ACTIVITY_TIME_TO");
        public static final Property CityId = new Property(3, String.class, "cityId", false, "CITY_ID");
        public static final Property Image = new Property(4, String.class, "image", false, "IMAGE");
        public static final Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public static final Property SendTimeFrom = new Property(6, String.class, "sendTimeFrom", false, "SEND_TIME_FROM");
        public static final Property SendTimeTo = new Property(7, String.class, "sendTimeTo", false, "SEND_TIME_TO");
        public static final Property SpaceId = new Property(8, String.class, "spaceId", false, "SPACE_ID");
        public static final Property SpaceName = new Property(9, String.class, "spaceName", false, "SPACE_NAME");
        public static final Property Title = new Property(10, String.class, "title", false, "TITLE");
        public static final Property Url = new Property(11, String.class, "url", false, "URL");
        public static final Property ShowCount = new Property(12, Integer.class, "showCount", false, "SHOW_COUNT");
        public static final Property ClickCount = new Property(13, Integer.class, "clickCount", false, "CLICK_COUNT");
        public static final Property Status = new Property(14, Integer.class, "status", false, "STATUS");
        public static final Property AdType = new Property(15, Integer.class, "adType", false, "AD_TYPE");
        public static final Property Forbidden = new Property(16, Integer.class, "forbidden", false, "FORBIDDEN");
        public static final Property ShowFlag = new Property(17, Integer.class, "showFlag", false, "SHOW_FLAG");
    }

    public AdsModelDao(DaoConfig config, AdsSession session) {
        super(config, session);
    }

    /**
     * ifNotExists lets the call run on every open without failing when the table already exists.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'ADS_MODEL' ("
                + "'ID' TEXT PRIMARY KEY NOT NULL, 'ACTIVITY_TIME_FROM' TEXT,"
                + " 'ACTIVITY_TIME_TO' TEXT, 'CITY_ID' TEXT, 'IMAGE' TEXT, 'DESCRIPTION' TEXT,"
                + " 'SEND_TIME_FROM' TEXT, 'SEND_TIME_TO' TEXT, 'SPACE_ID' TEXT, 'SPACE_NAME' TEXT,"
                + " 'TITLE' TEXT, 'URL' TEXT, 'SHOW_COUNT' INTEGER, 'CLICK_COUNT' INTEGER,"
                + " 'STATUS' INTEGER, 'AD_TYPE' INTEGER NOT NULL DEFAULT 0,"
                + " 'FORBIDDEN' INTEGER NOT NULL DEFAULT 0, 'SHOW_FLAG' INTEGER NOT NULL DEFAULT 0);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists avoids an error when the table is missing.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADS_MODEL'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdEntry entity) {
        // Clearing first matters because the statement may be reused: a null field then stays
        // unbound, and SQLite stores an unbound parameter as NULL.
        stmt.clearBindings();
        // Order follows columns 1 to 12, ID through URL; a null id leaves the NOT NULL primary key
        // as NULL, so SQLite rejects the row.
        String[] texts = {entity.id, entity.activityTimeFrom, entity.activityTimeTo, entity.cityId,
                entity.image, entity.description, entity.sendTimeFrom, entity.sendTimeTo,
                entity.spaceId, entity.spaceName, entity.title, entity.url};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                stmt.bindString(i + 1, texts[i]);
            }
        }
        // These follow the 12 text columns, so showCount binds index 13 and showFlag index 18; a
        // null adType, forbidden or showFlag binds NULL, which fails the NOT NULL check instead of
        // taking the default.
        Integer[] numbers = {entity.showCount, entity.clickCount, entity.status, entity.adType,
                entity.forbidden, entity.showFlag};
        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != null) {
                stmt.bindLong(texts.length + i + 1, numbers[i]);
            }
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, the ID.
        return cursor.getString(offset);
    }

    @Override
    protected AdEntry readEntity(Cursor cursor, int offset) {
        AdEntry entity = new AdEntry();
        // Both read paths share the three-argument mapping, so the column order lives in one
        // place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, AdEntry entity, int offset) {
        // offset lets this entity's columns start anywhere in the row; each column adds 0 to 17 to
        // it.
        entity.id = cursor.getString(offset);
        entity.activityTimeFrom = cursor.getString(offset + 1);
        entity.activityTimeTo = cursor.getString(offset + 2);
        entity.cityId = cursor.getString(offset + 3);
        entity.image = cursor.getString(offset + 4);
        entity.description = cursor.getString(offset + 5);
        entity.sendTimeFrom = cursor.getString(offset + 6);
        entity.sendTimeTo = cursor.getString(offset + 7);
        entity.spaceId = cursor.getString(offset + 8);
        entity.spaceName = cursor.getString(offset + 9);
        entity.title = cursor.getString(offset + 10);
        entity.url = cursor.getString(offset + 11);
        entity.showCount = readInteger(cursor, offset + 12);
        entity.clickCount = readInteger(cursor, offset + 13);
        entity.status = readInteger(cursor, offset + 14);
        entity.adType = readInteger(cursor, offset + 15);
        entity.forbidden = readInteger(cursor, offset + 16);
        entity.showFlag = readInteger(cursor, offset + 17);
    }

    private static Integer readInteger(Cursor cursor, int index) {
        // getInt alone would give 0 for NULL, so isNull is checked first to keep null distinct
        // from 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    @Override
    protected String updateKeyAfterInsert(AdEntry entity, long rowId) {
        // rowId is ignored because the key is the entity's own id, known before the insert.
        return entity.id;
    }

    @Override
    protected String getKey(AdEntry entity) {
        // A null entity gives a null key rather than throwing.
        return entity == null ? null : entity.id;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
