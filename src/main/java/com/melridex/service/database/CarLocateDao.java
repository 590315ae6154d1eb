/*
 * Ties the three sessions to one SQLiteDatabase and offers the schema calls that CarLocateDbHelper
 * runs. Each session gets its own DaoConfig built for its DAO class. The constructor only wraps a
 * database that is already open, so the caller must open it first.
 */
package com.melridex.service.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * The master of the app's database: creates its tables and hands out the sessions of the malls,
 * the car's parking snapshot and the ads, all on one SQLiteDatabase. Entities are not cached
 * between reads, so every session sees what the others wrote.
 */
public class CarLocateDao {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes an existing install run onUpgrade, which drops
     * every table along with its rows.
     */
    public static final int SCHEMA_VERSION = 1;

    private final MallSession mallSession;
    private final BeaconSession beaconSession;
    private final AdsSession adsSession;

    public CarLocateDao(SQLiteDatabase db) {
        mallSession = new MallSession(db, new DaoConfig(db, MallDataDao.class));
        beaconSession = new BeaconSession(db, new DaoConfig(db, BeaconBaseUnitDao.class));
        adsSession = new AdsSession(db, new DaoConfig(db, AdsModelDao.class));
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MallDataDao.createTable(db, ifNotExists);
        BeaconBaseUnitDao.createTable(db, ifNotExists);
        AdsModelDao.createTable(db, ifNotExists);
    }

    /**
     * With ifExists false, a missing table makes execSQL throw, and the tables after it are not
     * dropped.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MallDataDao.dropTable(db, ifExists);
        BeaconBaseUnitDao.dropTable(db, ifExists);
        AdsModelDao.dropTable(db, ifExists);
    }

    public MallSession getMallSession() {
        return mallSession;
    }

    public BeaconSession getBeaconSession() {
        return beaconSession;
    }

    public AdsSession getAdsSession() {
        return adsSession;
    }
}
