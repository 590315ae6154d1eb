/*
 * Parcelable bundle of ranged beacons and their Region for passing between processes.
 * writeToParcel writes the typed beacon list and then the region. The package-private Parcel
 * constructor reads them back in that same order. Any field added must be written and read at the
 * same position on both sides.
 */
package com.melridex.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Region;

/**
 * The beacons ranged in a region, as RangingDataCreator rebuilds them from a Parcel.
 */
public class RangingData implements Parcelable {
    public static final Creator CREATOR = new RangingDataCreator();
    private List<BeaconBaseUnit> beacons;
    private Region region;

    /**
     * Fields must be read in the order writeToParcel writes them: the beacons first, then the
     * region.
     */
    RangingData(Parcel parcel)
    {
        this.beacons = new ArrayList<BeaconBaseUnit>();
        // readTypedList fills a list it is given, so the list is created first;
        // BeaconBaseUnit.CREATOR builds each entry.
        parcel.readTypedList(this.beacons, BeaconBaseUnit.CREATOR);
        // This class's class loader is used to find the Region class while unparcelling.
        this.region = ((Region)parcel.readParcelable(getClass().getClassLoader()));
    }

    @Override
    public int describeContents()
    {
        // 0 means no file descriptors are written.
        return 0;
    }

    public List<BeaconBaseUnit> getBeacons()
    {
        // Returns the field itself, so a caller's changes show up in later writes.
        return this.beacons;
    }

    public Region getRegion()
    {
        return this.region;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeTypedList(this.beacons);
        parcel.writeParcelable(this.region, flags);
    }
}
