/*
 * Parcelable.Creator that rebuilds a BeaconBaseUnit through its Parcel constructor and allocates
 * typed arrays; the raw-typed interface methods delegate to the typed helpers.
 */
package com.melridex.service;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconBaseUnitCreator implements Parcelable.Creator {
    public BeaconBaseUnit createBeaconBaseUnit(Parcel parcel) {
        return new BeaconBaseUnit(parcel);
    }

    public BeaconBaseUnit[] createBeaconBaseUnitArray(int size) {
        // Every slot starts null, for the caller to fill.
        return new BeaconBaseUnit[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createBeaconBaseUnit(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createBeaconBaseUnitArray(size);
    }
}
