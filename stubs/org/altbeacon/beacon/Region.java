/*
 * Stand-in for the AltBeacon library's Region (org.altbeacon.beacon.Region, called under
 * obfuscated member names): a name and up to three identifiers; a null identifier matches any.
 */
package org.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class Region implements Parcelable {
    private final String uniqueId;
    private final j[] identifiers;

    public Region(String uniqueId, j id1, j id2, j id3) {
        this.uniqueId = uniqueId;
        this.identifiers = new j[] {id1, id2, id3};
    }

    /** Whether the beacon's identifiers equal each identifier this region sets. */
    public boolean a(Beacon beacon) {
        j[] beaconIds = {beacon.b(), beacon.c(), beacon.d()};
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
        for (j id : identifiers) {
            out.writeString(id == null ? null : id.toString());
        }
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            String name = in.readString();
            j[] ids = new j[3];
            for (int k = 0; k < 3; k++) {
                String id = in.readString();
                ids[k] = id == null ? null : j.a(id);
            }
            return new Region(name, ids[0], ids[1], ids[2]);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
