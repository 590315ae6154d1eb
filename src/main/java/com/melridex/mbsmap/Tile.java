/*
 * Integer grid coordinate used as a value key: tiles with equal x and y are equal.
 */
package com.melridex.mbsmap;

class Tile {

    int x;
    int y;

    public Tile(int x, int y) {

        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        Tile tile = (Tile) object;

        if (x != tile.x) return false;
        if (y != tile.y) return false;

        return true;
    }

    @Override
    public int hashCode() {

        // x * 31 + y, e.g. (2, 3) gives 65; equal tiles always give equal hashes, as equals
        // requires.
        return x * 31 + y;
    }

    @Override
    public String toString() {

        return "Tile{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
