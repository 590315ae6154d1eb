/*
 * Runs once when the process starts. It starts the map engine, the beacon service, Fresco and the
 * push service, in that order. The mall list is read lazily from the shared database and cached
 * until reloadMallList clears it.
 */
package com.melridex;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.melridex.CarAssistant.DiaodaoPushService;
import com.melridex.CarAssistant.R;
import com.melridex.map.MallDataUtil;
import com.melridex.map.MapLauncher;
import com.melridex.service.BeaconService;
import com.melridex.service.database.MallRecord;

import java.util.List;

/**
 * The application: starts the indoor map engine once, with the map server settings of
 * res/values/strings.xml, and the beacon service, so that the car is recorded without a screen. It
 * keeps the list of malls whose map data is stored; the home map sorts that list by distance in
 * place, so every screen sees the same order.
 */
public class TheApp extends Application {
    private List<MallRecord> mallList;

    @Override
    public void onCreate() {
        super.onCreate();
        MapLauncher.initialize(this, null, getString(R.string.map_client_id), getString(R.string.map_client_secret));
        startService(new Intent(this, BeaconService.class));
        // Fresco is set up here, before AdsChecker or any screen asks for its image pipeline.
        Fresco.initialize(this);
        startService(new Intent(this, DiaodaoPushService.class));
    }

    public List<MallRecord> getMallList() {
        // The first call after start, or after reloadMallList, reads the database; later calls
        // return the same list object, so a reorder made by one caller is seen by all.
        if (mallList == null) {
            mallList = MallDataUtil.getInstance(this, "melridexCarLocate-db").getAllMalls();
        }
        return mallList;
    }

    /** The stored malls changed: the list is read again when next asked for. */
    public void reloadMallList() {
        mallList = null;
    }
}
