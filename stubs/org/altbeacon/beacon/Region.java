/*
 * Stand-in for the AltBeacon library's Region (org.altbeacon.beacon.Region): a name and up to
 * three identifiers; a null identifier matches any.
 */
package org.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * With no equals here Regions compare by reference, whereas the library's Regions are equal when
 * their unique ids are.
 */
public class Region implements Parcelable {
    private final String uniqueId;
    private final Identifier[] identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.identifiers = new Identifier[] {id1, id2, id3};
    }

    /** Whether the beacon's identifiers equal each identifier this region sets. */
    public boolean matchesBeacon(Beacon beacon) {
        Identifier[] beaconIds = {beacon.getId1(), beacon.getId2(), beacon.getId3()};
        for (int k = 0; k < identifiers.length; k++) {
            if (identifiers[k] != null && !identifiers[k].equals(beaconIds[k])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uniqueId);
        for (Identifier id : identifiers) {
            out.writeString(id == null ? null : id.toString());
        }
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            String name = in.readString();
            Identifier[] ids = new Identifier[3];
            for (int k = 0; k < 3; k++) {
                String id = in.readString();
                ids[k] = id == null ? null : Identifier.parse(id);
            }
            return new Region(name, ids[0], ids[1], ids[2]);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
