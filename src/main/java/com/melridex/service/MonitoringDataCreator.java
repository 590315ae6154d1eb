/*
 * Parcelable.Creator that rebuilds a MonitoringData through its Parcel constructor and allocates
 * typed arrays; the raw-typed interface methods delegate to the typed helpers.
 */
package com.melridex.service;

import android.os.Parcel;
import android.os.Parcelable;

final class MonitoringDataCreator implements Parcelable.Creator {
    public MonitoringData createMonitoringData(Parcel parcel) {
        return new MonitoringData(parcel);
    }

    public MonitoringData[] createMonitoringDataArray(int size) {
        // Every slot starts null, for the caller to fill.
        return new MonitoringData[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createMonitoringData(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createMonitoringDataArray(size);
    }
}
