/*
 * Runs BeaconTrilateration on four heard beacons on a single fake floor. loadFloor swaps
 * ConfigManager's private store for a MallDataParser holding only floor "F1", and makes F1 the
 * current area with its size. restore puts back the store and the area name after each test.
 * beacon registers a BeaconInfo on the floor and returns the matching heard unit, and the test
 * collects the callback's three values in order.
 */
package com.melridex.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.SparseArray;

import com.melridex.mbsmap.BeaconInfo;
import com.melridex.mbsmap.ConfigManager;
import com.melridex.mbsmap.FloorData;
import com.melridex.mbsmap.FloorManager;
import com.melridex.mbsmap.MallDataParser;
import com.melridex.service.BeaconBaseUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BeaconTrilaterationTest {
    private final FloorManager floors = FloorManager.getInstance();
    private final ConfigManager config = ConfigManager.getInstance();
    private final FloorData floor = new FloorData();
    private Object store;
    private String area;

    /** Floor "F1" of a 400 x 300 map, as ConfigManager keeps it once loaded. */
    @Before
    public void loadFloor() {
        // The store is saved before it is replaced, because ConfigManager is a singleton the next
        // test would otherwise see altered.
        store = ReflectionHelpers.getField(config, "store");
        area = floors.getAreaName();
        HashMap<String, FloorData> malls = new HashMap<String, FloorData>();
        malls.put("F1", floor);
        MallDataParser parser = new MallDataParser();
        ReflectionHelpers.setField(parser, "malls", malls);
        ReflectionHelpers.setField(config, "store", parser);
        floors.setAreaName("F1");
        floors.setFloorWidth(400);
        floors.setFloorHeight(300);
    }

    @After
    public void restore() {
        ReflectionHelpers.setField(config, "store", store);
        floors.setAreaName(area);
    }

    /**
     * The mnid keys the floor's beacon map and becomes the unit's id, which is how the
     * trilateration finds each beacon's position. The distance is in metres, with -60 passed as
     * the second value.
     */
    private BeaconBaseUnit beacon(int mnid, float x, float y, double metres) {
        BeaconInfo info = new BeaconInfo();
        info.mnid = String.valueOf(mnid);
        info.x = String.valueOf(x);
        info.y = String.valueOf(y);
        floor.beacons.put(mnid, info);
        return new BeaconBaseUnit(null, (long) mnid, -60L, metres);
    }

    @Test
    public void theBestPlacedThirdBeaconIsUsedAndAFarPointIsPulledIn() {
        // scale 8: a metre is 2 map units. The user is at (60,56), 11.7 units from beacon 1; beacon
        // 3 lies off the line of beacons 1 and 2, beacon 4 (heard last) on it.
        List<BeaconBaseUnit> heard = Arrays.asList(beacon(1, 50, 50, 5.83), beacon(2, 80, 50, 10.44),
                beacon(3, 50, 80, 13), beacon(4, 20, 50, 20.22));
        // Each distance matches (60,56) at 2 units per metre: beacon 2 is hypot(20,6) = 20.88
        // units, or 10.44 m; beacon 3 is hypot(10,24) = 26 units, or 13 m; beacon 4 is hypot(40,6)
        // = 40.45 units, or 20.22 m.
        BeaconTrilateration trilateration = new BeaconTrilateration();
        trilateration.setScale(8);
        List<Object> result = new ArrayList<Object>();
        // The description, coordinates and anchor list are appended in that order, so indices 0, 1
        // and 2 below refer to them.
        trilateration.trilaterate(heard, (desc, coordinates, anchors) -> result.addAll(Arrays.asList(desc, coordinates, anchors)));

        ArrayList anchors = (ArrayList) result.get(2);
        // The chosen third beacon is the last anchor, and it must be beacon 3 rather than beacon
        // 4.
        assertEquals("3", ((BeaconInfo) anchors.get(anchors.size() - 1)).mnid);
        ArrayList at = (ArrayList) result.get(1);
        // The description is the failure message if no coordinates came back.
        assertNotNull(result.get(0).toString(), at);
        // clamped to 9 units from beacon 1, on its way to (60,56)
        assertEquals(50 + 9 * 10 / Math.hypot(10, 6), (Double) at.get(0), 0.1);
        // x comes to about 57.72; y is 50 + 9 × 6 / 11.66, about 54.63, each within 0.1.
        assertEquals(50 + 9 * 6 / Math.hypot(10, 6), (Double) at.get(1), 0.1);
    }
}
