/*
 * Writes a floor list and floor 1 into a mall's offline directory, loads them through
 * FloorManager, and shows them in an MBSIndoorMapView that is measured, laid out and drawn into a
 * bitmap. Tests then act on the view as the app would: zooming through isZoomInEnabled, selecting
 * rooms, tapping the popup, dragging the overview and releasing the view. Zoom animations and
 * clicks are posted to the main looper, so tests advance it with idleFor before checking.
 * IconManager and FloorManager are singletons whose state persists between tests, so a test that
 * changes icon settings sets them back.
 */
package com.melridex.mbsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
        // Files go under frmapPath for city 010; packed chooses whether the floor map is written
        // in the form the engine reads, and false gives a file it cannot read.
        MapFixtures.write(StorageManager.frmapPath("010", mall) + "spfloor.mbs", MapFixtures.FLOORS, false);
        MapFixtures.write(StorageManager.frmapPath("010", mall) + "frmap1.mbs", MapFixtures.floorMap(0), packed);
    }

    /** Lays the view out at 480 x 640 and draws it; returns the number of distinct colours. */
    static int draw(View view, String png) throws Exception {
        // Exact 480 x 640 specs make the view match the bitmap it is drawn into.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 640);
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Saves a PNG under target for inspection; the write throws if that directory is missing.
        try (FileOutputStream out = new FileOutputStream(new File("target", png))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Set<Integer> colours = new HashSet<>();
        // Samples every fourth pixel both ways, 120 x 160 = 19200 points, enough to count colours
        // without reading every pixel.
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
        // loadFloor answers from the cache before returning, so the listener has already fired
        // when the assert runs.
        floors.setFloorId(null);
        floors.loadFloor("m1");
        assertEquals("m1", loaded[0]);

        MBSIndoorMapView map = new MBSIndoorMapView(context);
        map.setViewHelper(helper);
        map.setMallId("m1");
        map.setExtraParams(0, "B2-07");
        TextView panel = new TextView(context);
        panel.setText("Shop");
        // The panel, text and arrow views are set before loading, so the popup has views to fill
        // when a room is selected.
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
        // release drops the scrollable map view.
        assertNull(map.customMapView);
    }

    @Test
    public void zoomAndUserPositionWorkOnTheShownFloor() throws Exception {
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        draw(map, "floor1.png");
        float scale = map.customMapView.scale;
        // Called for its effect of zooming in one step; the animation runs while idleFor advances
        // the clock.
        map.isZoomInEnabled();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(map.customMapView.scale > scale);
        PointF at = new PointF(100, 100);
        // In follow mode the location comes back unchanged.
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
        // A down and an up at (5,5) inside the panel, 50 ms apart, form a tap; idleFor lets the
        // posted click run.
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
        // The helper records onMapLoaded with false, the view has no map view, and the unreadable
        // file has been deleted.
        assertTrue(calls.contains("onMapLoaded[false]"));
        assertNull(map.customMapView);
        assertFalse(new File(StorageManager.frmapPath("010", "m1"), "frmap1.mbs").exists());
    }

    @Test
    public void popupTakesTouchesWithoutAHelperAndAReleasedMapHasNoCar() throws Exception {
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        draw(map, "floor1.png");
        map.switchFloor(0, 8);
        // The popup of an unnamed room shows the detail arrow.
        assertEquals(View.VISIBLE, map.arrowIcon.getVisibility());
        // the view embedded without the app's helper
        map.setViewHelper(null);
        long t = SystemClock.uptimeMillis();
        map.infoPanel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // popViewPressed goes true on down and false on up even with no helper to notify.
        assertTrue(map.popViewPressed);
        map.infoPanel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(map.popViewPressed);
        map.release();
        assertNull(map.getCarLocation());
    }

    @Test
    public void overviewFollowsTheMapToItsEdgesAndDragsAlongOneAxis() throws Exception {
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        // a low view: zoomed in once, the map is larger than the view both ways
        map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 480, 300);
        map.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
        map.isZoomInEnabled();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // a floor that zooms past 5 gets the overview
        map.getCurFloorInfo().maxZoom = "8";
        map.rebuildPathOverlay();
        MapOverviewView overview = map.pathOverlay;
        ScrollableMapView view = map.customMapView;
        // the map at its top edge, scrolled right and back to its origin
        view.moveBy(-60, 0);
        view.adjustOffsets(false, false);
        assertEquals(60 * overview.scale, overview.viewport.left, 0.01f);
        // moveBy(0,0) returns to the origin, putting the viewport back at the left edge.
        view.moveBy(0, 0);
        view.adjustOffsets(false, false);
        assertEquals(0f, overview.viewport.left, 0f);
        // a purely horizontal drag of the viewport scrolls the map
        float x = overview.viewport.centerX();
        float y = overview.viewport.centerY();
        long t = SystemClock.uptimeMillis();
        overview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 10 px move in x only: the viewport follows by 10 px and the map scrolls by 10 divided
        // by the overview scale.
        overview.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 10, y, 0));
        assertEquals(10f, overview.viewport.left, 0.01f);
        assertEquals(10f / overview.scale, view.getScrollX(), 1f);
    }

    @Test
    public void zoomEndResetsEveryTileAndOutlivesTheFrontLayer() throws Exception {
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        draw(map, "floor1.png");
        map.isZoomInEnabled();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ScrollableMapView view = map.customMapView;
        TileMapLayout front = view.frontTiles;
        assertTrue(front.getChildCount() > 1);
        // tiles left grown by a zoom step: each is reset, those wider than a tile dropped
        for (int i = 0; i < front.getChildCount(); i++) {
            ((ScaledImageView) front.getChildAt(i)).setScale(1.5f);
        }
        front.clearAnimations();
        for (int i = 0; i < front.getChildCount(); i++) {
            // Every tile still present must be back at scale 1.
            assertEquals(1f, ((ScaledImageView) front.getChildAt(i)).scale, 0f);
        }
        // a zoom animation that ends after the layers were dropped, a marker search pending
        view.releaseResources();
        view.markersLoaded = true;
        // The listener must still clear zoomLocked and markersLoaded when the layers it would
        // touch are gone.
        new MarkerAnimationListener(view, new View(view.getContext())).onAnimationEnd(null);
        assertFalse(view.zoomLocked);
        assertFalse(view.markersLoaded);
    }

    @Test
    public void firstCircleLabelOfAGateMapIsDrawn() throws Exception {
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        draw(map, "floor1.png");
        MapRenderer model = map.mapModel;
        // the floor answered as a map of type 512 with one circle label, boxed 100..180 x 140..180
        assertTrue(new MapXmlParser(model).parse(MapFixtures.xml("<map scale=\"1\" t=\"512\">"
                + MapFixtures.unit(ServerUrls.getSegment(24, 28), 9, "name=\"G1\" " + MapFixtures.rect("100,140,80,40,0"),
                        "M100 100 L180 140") + "</map>")));
        // type 512 turned on delayed icon loading; the other tests expect it off
        IconManager.getInstance().setDelayEnabled(false);
        // Renders tile 0,0 at 256 px and scale 1 with the view's mapKey; pixel (100,160) lies on
        // the label box's left edge halfway down, so a non-zero alpha shows the label was drawn.
        Bitmap tile = model.renderTile(0, 0, 256, 1f, map.customMapView.mapKey);
        assertNotEquals(0, Color.alpha(tile.getPixel(100, 160)));
    }

    @Test
    public void floorReloadWaitingForIconsRunsAfterAFacilityLookup() throws Exception {
        // the map is opened before any icons are in
        IconManager.getInstance().primaryIcons = null;
        MBSIndoorMapView map = shownMap(MapFixtures.helper(), true);
        draw(map, "floor1.png");
        // an unnamed room has no icon: its facility lookup asks for more icons
        map.switchFloor(0, 8);
        // The room has no icon, so this lookup asks IconManager for more icons.
        map.showCurrentFacility();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // the shown floor reloaded before the icons are in waits for them
        IconManager.getInstance().primaryIcons = null;
        map.loadCurrentFloor();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After one second the icons are in, the waiting floor switch has run, and zoom-in is
        // available again.
        assertTrue(IconManager.getInstance().hasIcons());
        assertFalse(map.pendingFloorSwitch);
        assertTrue(map.isZoomInEnabled());
    }
}
