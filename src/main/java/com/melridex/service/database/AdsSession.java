/*
 * Builds the ads DAO on the shared database and registers it for AdEntry, so the session's generic
 * entity calls on an ad reach AdsModelDao; the getter always returns that one instance.
 */
package com.melridex.service.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/** Session that hands out the DAO of the malls' ads. */
public class AdsSession extends AbstractDaoSession {
    private final AdsModelDao adsModelDao;

    public AdsSession(SQLiteDatabase db, DaoConfig config) {
        super(db);
        adsModelDao = new AdsModelDao(config, this);
        registerDao(AdEntry.class, adsModelDao);
    }

    public AdsModelDao getAdsModelDao() {
        return adsModelDao;
    }
}
