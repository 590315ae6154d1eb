/*
 * Stand-in for the AltBeacon library's BeaconParser (org.altbeacon.beacon.BeaconParser, called
 * by the app): finds the manufacturer-specific field of a BLE advertisement
 * whose beacon type code matches and reads a Beacon from it.
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothDevice;

public class BeaconParser {
    private static final int FIELD_LENGTH = 26;
    private final int typeCode;

    /** typeCode: the two bytes after the manufacturer id that mark this beacon layout. */
    BeaconParser(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Reads the advertisement's fields ([length][type][data]) for a manufacturer field (0xFF) of
     * the layout: company id (2), type code (2), id1 (16), id2 (2), id3 (2), transmit power at
     * 1 m (1, signed). Returns null when no field matches.
     */
    public Beacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device) {
        // device is ignored, whereas the library takes the beacon's Bluetooth address from it.
        int pos = 0;
        while (scanData != null && pos + 1 < scanData.length) {
            int length = scanData[pos] & 0xff;
            if (length == 0 || pos + length >= scanData.length) {
                break;
            }
            int type = scanData[pos + 1] & 0xff;
            if (type == 0xff && length >= FIELD_LENGTH
                    && (((scanData[pos + 4] & 0xff) << 8) | (scanData[pos + 5] & 0xff)) == typeCode) {
                return new Beacon(Identifier.fromBytes(scanData, pos + 6, 16),
                        Identifier.fromBytes(scanData, pos + 22, 2),
                        Identifier.fromBytes(scanData, pos + 24, 2), scanData[pos + 26], rssi);
            }
            pos += length + 1;
        }
        return null;
    }
}
