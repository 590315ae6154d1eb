package com.melridex.mbsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A floor map from the engine's cache files drawn into MBSIndoorMapView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

    /** Puts the floor list and floor 1 where a mall's offline data lies. */
    static void cacheMall(String mall, boolean packed) throws Exception {
        MapFixtures.write(StorageManager.frmapPath("010", mall) + "spfloor.mbs", MapFixtures.FLOORS, false);
        MapFixtures.write(StorageManager.frmapPath("010", mall) + "frmap1.mbs", MapFixtures.floorMap(0), packed);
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

    /** The view of floor 1 of a cached mall, laid out and drawn; the car is parked in B2-07. */
    private MBSIndoorMapView shownMap(MapViewHelper helper, boolean packed) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        cacheMall("m1", packed);
        FloorManager floors = FloorManager.getInstance();
        floors.setCacheDir("010");
        String[] loaded = new String[1];
        floors.addListener(new LoadCallback() {
            public void onFloorsLoaded(String id) { loaded[0] = id; }
            public void onFloorsFailed(String id) { }
        });
        floors.setFloorId(null);
        floors.loadFloor("m1");
        assertEquals("m1", loaded[0]);

        MBSIndoorMapView map = new MBSIndoorMapView(context);
        map.setViewHelper(helper);
        map.setMallId("m1");
        map.setExtraParams(0, "B2-07");
        TextView panel = new TextView(context);
        panel.setText("Shop");
        map.infoPanel = panel;
        map.titleText = new TextView(context);
        map.detailText = new TextView(context);
        map.arrowIcon = new FocusableImageView(context);
        map.loadCurrentFloor();
        return map;
    }

    @Test
    public void cachedFloorDrawsIntoTheMapView() throws Exception {
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        assertEquals("F1", map.getCurrentFloor());
        assertTrue(draw(map, "floor1.png") > 3);
        assertNotNull(map.getIndoorMapBitmap());
        // the car marker sits on the parking area tagged B2-07 (origin 70,250)
        assertEquals(70f, map.getCarLocation().x / map.customMapView.scale, 0.5f);
        assertEquals(250f, map.getCarLocation().y / map.customMapView.scale, 0.5f);
        map.release();
        assertNull(map.customMapView);
    }

    @Test
    public void zoomAndUserPositionWorkOnTheShownFloor() throws Exception {
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        draw(map, "floor1.png");
        float scale = map.customMapView.scale;
        map.isZoomInEnabled();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(map.customMapView.scale > scale);
        PointF at = new PointF(100, 100);
        assertEquals(at, map.onLocationUpdate(at, LocateMode.LOCATE_FOLLOW));
    }

    @Test
    public void tapOnTheSelectedRoomsPopupTellsTheApp() throws Exception {
        List<String> calls = new ArrayList<>();
        MBSIndoorMapView map = shownMap(MapFixtures.helper(calls), true);
        draw(map, "floor1.png");
        // an unnamed room: its popup shows the detail arrow, and a tap on it reports the room
        map.switchFloor(0, 8);
        assertEquals(8, map.getStore());
        long t = SystemClock.uptimeMillis();
        map.infoPanel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.infoPanel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertTrue(calls.contains("onItemSelected[8]"));
    }

    @Test
    public void floorFileThatIsNoMapIsReportedAsFailure() throws Exception {
        List<String> calls = new ArrayList<>();
        // the floor map stored unpacked: the engine cannot read it
        MBSIndoorMapView map = shownMap(MapFixtures.helper(calls), false);
        draw(map, "floor-failed.png");
        assertTrue(calls.contains("setVisible[false]"));
        assertNull(map.customMapView);
        assertFalse(new File(StorageManager.frmapPath("010", "m1"), "frmap1.mbs").exists());
    }
}
