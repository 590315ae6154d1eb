package com.melridex.mbsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A floor map from the engine's cache files drawn into MBSIndoorMapView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    /** Puts the floor list and floor 1 where the engine's offline data lies. */
    static void cacheMall(String mall) throws Exception {
        MapFixtures.write(StorageManager.frmapPath("010", mall) + "spfloor.mbs", MapFixtures.FLOORS, false);
        MbsConnection conn = new MbsConnection();
        conn.setSubDir("010/" + mall + "/frmap1.mbs");
        MapFixtures.write(conn.buildCachePath(UrlBuilder.buildCityFrameUrl("010", mall, "1")), MapFixtures.floorMap(0), true);
    }

    /** Lays the view out at 480 x 640 and draws it; returns the number of distinct colours. */
    static int draw(View view, String png) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < 480; x += 4) {
            for (int y = 0; y < 640; y += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        return colours.size();
    }

    @Test
    public void cachedFloorDrawsIntoTheMapView() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapFixtures.start(context);
        cacheMall("m1");
        FloorManager floors = FloorManager.getInstance();
        floors.setCacheDir("010");
        String[] loaded = new String[1];
        floors.addListener(new LoadCallback() {
            public void onFloorsLoaded(String id) { loaded[0] = id; }
            public void onFloorsFailed(String id) { }
        });
        floors.loadFloor("m1");
        assertEquals("m1", loaded[0]);

        MBSIndoorMapView map = new MBSIndoorMapView(context);
        map.setViewHelper(MapFixtures.helper(new int[1]));
        map.setMallId("m1");
        map.loadCurrentFloor();
        assertEquals("F1", map.getCurrentFloor());
        assertTrue(draw(map, "floor1.png") > 3);
        assertNotNull(map.customMapView);
    }
}
