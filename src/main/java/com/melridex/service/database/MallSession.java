/*
 * Builds the mall DAO on the shared database and registers it for MallRecord, so generic session
 * calls on a record reach MallDataDao; the getter always returns that instance.
 */
package com.melridex.service.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/** Session that hands out the DAO of the malls with downloaded map data. */
public class MallSession extends AbstractDaoSession {
    private final MallDataDao mallDataDao;

    public MallSession(SQLiteDatabase db, DaoConfig config) {
        super(db);
        mallDataDao = new MallDataDao(config, this);
        registerDao(MallRecord.class, mallDataDao);
    }

    public MallDataDao getMallDataDao() {
        return mallDataDao;
    }
}
