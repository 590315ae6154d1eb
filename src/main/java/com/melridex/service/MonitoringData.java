/*
 * A Parcelable holder for an enabled flag and a Region, written as one byte followed by the region
 * and read back in the same order.
 */
package com.melridex.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.altbeacon.beacon.Region;

public class MonitoringData implements Parcelable {
    /**
     * The Parcel framework reads this field to rebuild instances.
     */
    public static final Creator CREATOR = new MonitoringDataCreator();
    private boolean enabled;
    private Region region;

    MonitoringData(Parcel parcel)
    {
        // Any byte other than 1 reads as false; the read order must match writeToParcel.
        this.enabled = parcel.readByte() == 1;
        this.region = ((Region)parcel.readParcelable(getClass().getClassLoader()));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public boolean getEnabled()
    {
        return this.enabled;
    }

    public Region getRegion()
    {
        return this.region;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeByte((byte) (this.enabled ? 1 : 0));
        parcel.writeParcelable(this.region, flags);
    }
}
