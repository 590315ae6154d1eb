/*
 * Parcelable.Creator that rebuilds a RangingData through its Parcel constructor and allocates
 * typed arrays; the raw-typed methods delegate to the typed helpers.
 */
package com.melridex.service;

import android.os.Parcel;
import android.os.Parcelable;

final class RangingDataCreator implements Parcelable.Creator {
    public RangingData createRangingData(Parcel parcel) {
        return new RangingData(parcel);
    }

    public RangingData[] createRangingDataArray(int size) {
        // Every slot starts null, for the caller to fill.
        return new RangingData[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createRangingData(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createRangingDataArray(size);
    }
}
