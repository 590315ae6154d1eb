package com.melridex.map;

import java.util.ArrayList;

/**
 * trilaterate calls this once per run; coordinates may be null or empty, and anchors may be null.
 */
public
interface LocationCallback
{
    /**
     * Called with the result of a trilateration: a status or error
     * description, the computed (x,y) coordinates (or null), and the
     * beacons that were used as anchors.
     */
    public void onTrilaterated(
        String       desc,
        ArrayList    coordinates,
        ArrayList    anchors);
}
