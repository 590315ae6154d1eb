/*
 * Builds the DAO of the parking snapshot's beacon rows on the shared database and registers it for
 * BeaconBaseUnit, so generic session calls on such an entity reach BeaconBaseUnitDao; every getter
 * call returns that same instance.
 */
package com.melridex.service.database;

import android.database.sqlite.SQLiteDatabase;

import com.melridex.service.BeaconBaseUnit;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/** Session that hands out the DAO of the car's last parking snapshot. */
public class BeaconSession extends AbstractDaoSession {
    private final BeaconBaseUnitDao beaconBaseUnitDao;

    public BeaconSession(SQLiteDatabase db, DaoConfig config) {
        super(db);
        beaconBaseUnitDao = new BeaconBaseUnitDao(config, this);
        registerDao(BeaconBaseUnit.class, beaconBaseUnitDao);
    }

    public BeaconBaseUnitDao getBeaconBaseUnitDao() {
        return beaconBaseUnitDao;
    }
}
