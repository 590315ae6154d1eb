package com.melridex;

import android.app.Application;
import android.content.Intent;

import com.melridex.map.MallDataUtil;
import com.melridex.service.BeaconService;
import com.melridex.service.database.MallRecord;

import java.util.List;

/**
 * The application: starts the beacon service, so that the car is recorded without a screen, and
 * keeps the list of malls whose map data is stored. The home map sorts that list by distance in
 * place, so every screen sees the same order.
 */
public class TheApp extends Application {
    private List<MallRecord> mallList;

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, BeaconService.class));
    }

    public List<MallRecord> getMallList() {
        if (mallList == null) {
            mallList = MallDataUtil.getInstance(this, "melridexCarLocate-db").getAllMalls();
        }
        return mallList;
    }
}
