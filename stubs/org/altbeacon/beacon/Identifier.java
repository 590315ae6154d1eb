/*
 * Stand-in for the AltBeacon library's beacon identifier (org.altbeacon.beacon.Identifier, which
 * the app uses): the bytes of one identifier of a beacon.
 */
package org.altbeacon.beacon;

import java.util.Arrays;

public class Identifier {
    private final byte[] value;

    Identifier(byte[] value) {
        this.value = value;
    }

    /** An identifier from bytes of an advertisement. */
    static Identifier fromBytes(byte[] data, int offset, int length) {
        return new Identifier(Arrays.copyOfRange(data, offset, offset + length));
    }

    /**
     * Parses a UUID written in hex (dashes allowed), "0x" followed by hex, or a decimal number
     * (stored in two bytes, as majors and minors are).
     */
    public static Identifier parse(String text) {
        String s = text.trim();
        if (s.matches("[0-9]+")) {
            int number = Integer.parseInt(s);
            return new Identifier(new byte[] {(byte) (number >> 8), (byte) number});
        }
        String hex = s.startsWith("0x") ? s.substring(2) : s.replace("-", "");
        if (hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
            throw new IllegalArgumentException("not an identifier: " + text);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
        }
        return new Identifier(bytes);
    }

    /** The identifier as an unsigned number (big-endian). */
    public int toInt() {
        // No length check: bytes past four push the first out, while the library throws for
        // identifiers over two bytes.
        int number = 0;
        for (byte b : value) {
            number = (number << 8) | (b & 0xff);
        }
        return number;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier && Arrays.equals(value, ((Identifier) other).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        // Every length but 16 prints in decimal here; the library does so only for two-byte
        // identifiers, others as 0x hex.
        if (value.length != 16) {
            return Integer.toString(toInt());
        }
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 16; k++) {
            if (k == 4 || k == 6 || k == 8 || k == 10) {
                sb.append('-');
            }
            sb.append(String.format("%02x", value[k] & 0xff));
        }
        return sb.toString();
    }
}
