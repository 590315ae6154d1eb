/*
 * Feeds small XML documents from MapFixtures to the engine's parsers and checks what each keeps.
 * FloorParser fills floor items and image slots. MapXmlParser sorts map units into the MapRenderer
 * lists by kind. MallDataParser keys beacons by floor and mnid for ConfigManager lookups, and
 * PathData and SvgPathUtils turn path strings into coordinates and Paths. The floor and config
 * managers are driven by calling their callbacks directly, so no network is used. IconManager,
 * ConfigManager and CacheMarkStore are singletons, so state such as loaded icons or the installed
 * store carries over into later tests.
 */
package com.melridex.mbsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine's parsers on small XML (floor list, floor map units, beacon layout, path data) and what keeps their results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapParseTest {

    /**
     * Unit lists are raw, so the first element is cast to PathData; an empty list throws
     * IndexOutOfBoundsException and fails the test.
     */
    private static PathData first(java.util.List units) {
        return (PathData) units.get(0);
    }

    /**
     * Rounds both coordinates so the float error of a rotation, where 1.5708 is only near a
     * quarter turn, cannot break exact PointF equality.
     */
    private static PointF round(PointF p) {
        return new PointF(Math.round(p.x), Math.round(p.y));
    }

    @Test
    public void floorListGivesFloorItems() throws Exception {
        FloorParser parser = new FloorParser();
        assertTrue(parser.parseDocument(MapFixtures.xml(MapFixtures.FLOORS), true));
        FloorInfo f = (FloorInfo) parser.getFloors().get(0);
        assertEquals("1", f.floorId);
        assertEquals("F1", f.floorName);
        assertEquals("Ground", f.floorBrief);
        assertEquals("1", f.minZoom);
        assertEquals("4", f.maxZoom);
        assertEquals("400", f.width);
        assertEquals("300", f.height);
        assertEquals(0.5f, f.nar, 0f);
        // Two floors with four image slots each give the eight images checked next.
        assertEquals(2, parser.getFloors().size());
        // four image slots per floor, padded with null
        assertEquals(8, parser.images.size());
        // a zoom with a single value fails the parse
        assertFalse(parser.parseDocument(MapFixtures.xml("<floors><floor id=\"1\" zoom=\"3\"/></floors>"), false));
    }

    @Test
    public void floorMapSplitsUnitsByKind() throws Exception {
        // Registers a wc icon in the singleton IconManager before the map is parsed; the marker
        // unit below is expected to carry that name as its description, and the icon stays loaded
        // for later tests.
        IconManager.getInstance().parseIcons(MapFixtures.xml(
                "<icons><icon nm=\"wc\" chnm=\"Toilet\" size=\"40\"><path d=\"M0 0 L40 40\"/></icon></icons>"), "11");
        MapRenderer map = new MapRenderer("m1", "1", 1f, 1f, 4f, 1f);
        MapXmlParser parser = new MapXmlParser(map);
        assertTrue(parser.parse(MapFixtures.xml(MapFixtures.floorMap(0))));
        assertFalse(parser.isDirty());
        assertEquals(1, map.borderPolygons.size());
        PathData shop = first(map.routes);
        assertEquals(1, shop.itemType);
        assertEquals("Shop A", shop.label);
        // RectF equality compares exact floats, so the shop's bounds must match to the last bit.
        assertEquals(new RectF(20, 20, 180, 140), shop.pathBounds);
        assertEquals(1, map.polygons.size());
        assertEquals(2, first(map.markers).itemType);
        assertEquals("wc", first(map.markers).description);
        assertEquals("B2-07", first(map.labeledPolygons).tag);
        assertEquals(7, first(map.labeledPolygons).itemType);
        assertEquals(9, first(map.polylines).itemType);
        assertEquals(10, first(map.dashedPolylines).itemType);
        // The dashed polyline keeps its raw source text, so the dash pattern can be checked as a
        // substring.
        assertTrue(first(map.dashedPolylines).source.contains("stroke-dasharray:4,2"));
        // a root without scale fails the parse
        assertFalse(new MapXmlParser(map).parse(MapFixtures.xml("<map t=\"1\"/>")));
    }

    @Test
    public void beaconLayoutIsKeyedByFloorAndMnid() throws Exception {
        MallDataParser parser = new MallDataParser();
        // One floor with two beacons; only mnid 7 carries a plp.
        assertTrue(parser.parseCityXml(MapFixtures.xml("<floor spid=\"m1\" frno=\"1\" nm=\"F1\" brief=\"Ground\" mjid=\"1001\">"
                + "<beacon mnid=\"7\" x=\"10\" y=\"20\" plp=\"B2-07\"/><beacon mnid=\"8\" x=\"30\" y=\"40\"/></floor>"), "010"));
        ConfigManager cm = ConfigManager.getInstance();
        // Installs this parser as the singleton's store, so getBeacon and findRegionName read the
        // beacons just parsed.
        cm.store = parser;
        BeaconInfo b = cm.getBeacon(1, 7);
        assertEquals("20", b.y);
        assertEquals("F1", b.floorName);
        // findRegionName takes only an mnid and answers with its floor's name, here F1 for beacon
        // 8.
        assertEquals("F1", cm.findRegionName(8));
        // An unknown mnid on a known floor gives null rather than throwing.
        assertNull(cm.getBeacon(1, 9));
        // a beacon id that is not a number drops the floor
        assertFalse(parser.parseCityXml(MapFixtures.xml("<floor frno=\"2\"><beacon mnid=\"x\"/></floor>"), "010"));
        assertNull(parser.getFloors().get("2"));
    }

    @Test
    public void pathDataReadsAbsoluteCommands() {
        PathData d = new PathData();
        // Trace: M10,20 gives (10,20); in L30-40 the minus sign splits the numbers into (30,-40);
        // H50 keeps y at -40; V60 keeps x at 50; Z adds a command but no point, so there are five
        // commands and four coordinate pairs.
        d.parsePathData("M10,20L30-40H50V60Z");
        assertEquals("[10.0, 30.0, 50.0, 50.0]", d.xCoords.toString());
        assertEquals("[20.0, -40.0, -40.0, 60.0]", d.yCoords.toString());
        assertEquals(5, d.commands.size());
    }

    @Test
    public void svgPathReadsAbsoluteAndRelativeMoves() {
        RectF bounds = new RectF();
        // At scale 2 the line from (10,10) to (30,30) becomes (20,20) to (60,60); the boolean and
        // the zero offsets stay fixed in these calls.
        SvgPathUtils.parsePath("M10 10 L30 30", 2f, true, 0f, 0f).computeBounds(bounds, true);
        assertEquals(new RectF(20, 20, 60, 60), bounds);
        // The first m of a path acts as absolute and moves to (10,10); the pair 5,5 after it is
        // relative, reaching (15,15).
        Path relative = SvgPathUtils.parsePath("m10,10 5,5", 1f, true, 0f, 0f);
        relative.computeBounds(bounds, true);
        assertEquals(new RectF(10, 10, 15, 15), bounds);
    }

    @Test
    public void type256MapPlacesRotatedLabelsAndSkipsARectlessTouchPoint() throws Exception {
        MapRenderer map = new MapRenderer("m1", "1", 1f, 1f, 4f, 1f);
        // the renderer already shows a type 256 map, so no icon level is loaded
        map.mapType = 256;
        // The rect string built by MapFixtures ends in 1.5708, which the expected origins below
        // treat as a quarter turn.
        String turned = MapFixtures.rect("100,100,40,20,1.5708");
        assertTrue(new MapXmlParser(map).parse(MapFixtures.xml("<map scale=\"1\" t=\"256\">"
                + MapFixtures.unit(ServerUrls.getSegment(44, 50), 1, "", "M0 0")
                + MapFixtures.unit(ServerUrls.getSegment(24, 28), 2, "name=\"A\" " + turned, "M100 100 L140 120")
                + MapFixtures.unit(ServerUrls.getSegment(36, 41), 3, "rno=\"B\" " + turned, "M100 100 L140 120")
                + "</map>")));
        // The first unit has no rect attributes; the parse still succeeds and leaves touchPoint
        // null.
        assertNull(map.touchPoint);
        // a quarter turn about the bottom-left corner (100,120) moves the centre (120,110) to (90,100)
        assertEquals(new PointF(90, 100), round(first(map.circleLabels).origin));
        // The rno unit has the same rect as the named unit, so both labels land on the same
        // rotated origin.
        assertEquals(new PointF(90, 100), round(first(map.textItems).origin));
    }

    @Test
    public void pathDataCreatePathReachesTheLastPoint() {
        PathData d = new PathData();
        d.parsePathData("M0,0L10,0L10,10");
        RectF bounds = new RectF();
        // Points (0,0), (10,0) and (10,10) at scale 2 span 0..20 both ways; a path that stopped
        // before the last point would be 20 wide but 0 high.
        d.createPath(2f).computeBounds(bounds, true);
        assertEquals(new RectF(0, 0, 20, 20), bounds);
    }

    @Test
    public void svgPathScalesAndShiftsEachPointOnce() {
        RectF bounds = new RectF();
        // smooth curves: the reflected control points (10,-10) and (20,10) at scale 2
        SvgPathUtils.parsePath("M0 0 C0 10 10 10 10 0 S20 -10 20 0 30 10 30 0", 2f, true, 0f, 0f)
                .computeBounds(bounds, true);
        // computeBounds counts control points, so y reaches -20 and 20 from the controls (10,-10)
        // and (10,10) scaled by 2, and x reaches 60 from the end point (30,0).
        assertEquals(new RectF(0, -20, 60, 20), bounds);
        // relative pairs after the opening move, and a later relative move, are not shifted
        SvgPathUtils.parsePath("m10,10 5,5", 1f, true, 100f, 100f).computeBounds(bounds, true);
        // The offset applies to the opening point only, giving (110,110); the pair 5,5 is relative
        // to it, giving (115,115), while shifting it again would reach 215.
        assertEquals(new RectF(110, 110, 115, 115), bounds);
        SvgPathUtils.parsePath("M0 0 L10 0 m5 5 5 0", 1f, true, 100f, 100f).computeBounds(bounds, true);
        // Trace: M0 0 goes to (100,100), L10 0 to (110,100), m5 5 relative to (115,105), then 5 0
        // to (120,105).
        assertEquals(new RectF(100, 100, 120, 105), bounds);
    }

    @Test
    public void eachMallKeepsItsCachedFloors() throws Exception {
        FloorManager manager = new FloorManager();
        // a floor list that fails to parse (one zoom value) before any other is only a failure
        manager.callback.onDocumentLoaded(MapFixtures.xml("<floors><floor id=\"1\" zoom=\"3\"/></floors>"), "m0");
        // A failed mall gets no cache entry at all, not an empty list.
        assertNull(manager.getCachedFloors("m0"));
        // an answer before any listener is cached; a listener added later keeps the cache
        manager.setFloorId("m1");
        manager.callback.onDocumentLoaded(MapFixtures.xml(MapFixtures.FLOORS), "m1");
        String[] failed = new String[1];
        // The listener records failures, so the m3 case below can check which mall was reported.
        manager.addListener(new LoadCallback() {
            public void onFloorsLoaded(String id) { }
            public void onFloorsFailed(String id) { failed[0] = id; }
        });
        assertEquals(2, manager.getCachedFloors("m1").size());
        // the next mall's floors leave the first mall's list as it was
        manager.setFloorId("m2");
        manager.callback.onDocumentLoaded(MapFixtures.xml("<floors><floor id=\"9\" nm=\"B1\" zoom=\"1,4\"/></floors>"), "m2");
        assertEquals(2, manager.getCachedFloors("m1").size());
        // m2's only floor has nm B1, which becomes its floorName.
        assertEquals("B1", ((FloorInfo) manager.getCachedFloors("m2").get(0)).floorName);
        // a mall whose floors fail to parse gets no other mall's floors
        manager.callback.onDocumentLoaded(MapFixtures.xml("<floors><floor id=\"1\" zoom=\"3\"/></floors>"), "m3");
        // The failure is reported to the listener with the failing mall's id.
        assertEquals("m3", failed[0]);
        assertNull(manager.getCachedFloors("m3"));
    }

    @Test
    public void beaconLayoutThatFailsToParseIsAnError() throws Exception {
        ConfigManager cm = new ConfigManager();
        String[] heard = new String[1];
        cm.addListener(new StatusListener() {
            public void onDataLoaded(String k) { heard[0] = "loaded " + k; }
            public void onDataError(String e) { heard[0] = "error " + e; }
        });
        new ConfigCallback(cm).onDocumentLoaded(MapFixtures.xml("<floor frno=\"2\"><beacon mnid=\"x\"/></floor>"), "m1,2");
        // The key m1,2 reaches onDataError unchanged, and the listener adds the error prefix.
        assertEquals("error m1,2", heard[0]);
    }

    @Test
    public void fileMarkSetAgainReadsTheNewMark() {
        CacheMarkStore store = CacheMarkStore.getInstance();
        store.setFileMark("010/m1/a.mbs", 1);
        store.setFileMark("010/m1/a.mbs", 2);
        // A second setFileMark on the same path replaces the first value.
        assertEquals(2, store.getFileMark("010/m1/a.mbs"));
    }
}
