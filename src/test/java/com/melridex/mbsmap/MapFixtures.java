/*
 * Builds map data for the engine's tests as text. FLOORS is a two-floor list, and floorMap is a
 * floor whose units come from unit. Element and attribute names come from NetUtil.decryptParam and
 * type codes from ServerUrls.getSegment. xml parses such text into a DOM Document, and write saves
 * it to disk, optionally gzipped. helper fakes the app's MapViewHelper with a dynamic proxy that
 * records every call.
 */
package com.melridex.mbsmap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Small map data for the engine's tests; the hidden names come from the engine's own calls. */
final class MapFixtures {
    /**
     * Both floors are 400 × 300 with zoom 1,4; only F1 gives cx, cy and nar.
     */
    static final String FLOORS = "<floors><floor id=\"1\" nm=\"F1\" brief=\"Ground\" zoom=\"1,4\" zoom-org=\"1\""
            + " x=\"400\" y=\"300\" cx=\"200\" cy=\"150\" nar=\"0.5\"/>"
            + "<floor id=\"2\" nm=\"F2\" brief=\"Upper\" zoom=\"1,4\" zoom-org=\"1\" x=\"400\" y=\"300\"/></floors>";

    /** One map unit: type, id, extra attributes, path data. */
    static String unit(String type, int id, String attrs, String d) {
        // Every unit gets one attribute fixed at 1 and another at 0,0,400,300, so units differ
        // only in type, id, attrs and path.
        return "<" + NetUtil.decryptParam("dW5pdC") + " id=\"" + id + "\" type=\"" + type + "\" "
                + NetUtil.decryptParam("ZmFrZS") + "=\"1\" " + NetUtil.decryptParam("bWF4cmVjdA") + "=\"0,0,400,300\" " + attrs + " " + NetUtil.decryptParam("ZC") + "=\"" + d + "\"/>";
    }

    static String rect(String value) {
        return NetUtil.decryptParam("cmVjdC") + "=\"" + value + "\"";
    }

    /** A floor with a border, a shop and an unnamed room (route units), a polygon, a toilet marker, a parking area, a line and a zebra. */
    static String floorMap(int shift) {
        // shift moves the shop's top-right corner left: shift 20 puts it at (160,20) instead of
        // (180,20), so two calls give maps that differ in one outline.
        return "<map scale=\"1\" t=\"1\">"
                + unit(ServerUrls.getSegment(5, 10), 1, "", "M0 0 L400 0 L400 300 L0 300 Z")
                + unit(ServerUrls.getSegment(0, 3), 2, "name=\"Shop A\" rno=\"101\" " + rect("20,140,160,120,0"),
                        "M20 20 L" + (180 - shift) + " 20 L180 140 L20 140 Z")
                + unit(ServerUrls.getSegment(0, 3), 8, rect("220,280,60,40,0"), "M220 240 L280 240 L280 280 L220 280 Z")
                + unit(ServerUrls.getSegment(3, 5), 3, "", "M220 20 H370 V120 H220 Z")
                + unit(ServerUrls.getSegment(15, 20), 4, "icon=\"wc\" " + rect("300,200,20,20,0"), "M300 200 L320 220")
                + unit("PLP", 5, "name=\"P\" rno=\"B2-07\" " + rect("20,280,100,60,0"), "M20 220 L120 220 L120 280 L20 280 Z")
                + unit("STYLEMT", 6, "style=\"stroke:#00ff00\"", "M0 150 L400 150")
                + unit("ZEBRA", 7, "style=\"stroke:#ffffff;stroke-width:2;stroke-dasharray:4,2\"", "M200 0 L200 300")
                + "</map>";
    }

    static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    static void write(String path, String text, boolean gzip) throws Exception {
        // Missing parent folders are created first. getParentFile is null for a bare file name, so
        // path needs a folder part.
        new File(path).getParentFile().mkdirs();
        // With gzip, the GZIPOutputStream wraps the file stream, and closing it in
        // try-with-resources finishes the gzip data and closes the file.
        try (OutputStream out = gzip ? new GZIPOutputStream(new FileOutputStream(path)) : new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The app's side of the map view: a colour per getter, labels 8 to 20 px; notices go to calls. */
    static MapViewHelper helper(List<String> calls) {
        // Every call is logged as the method name plus its argument array before an answer is
        // chosen.
        return (MapViewHelper) Proxy.newProxyInstance(MapViewHelper.class.getClassLoader(),
                new Class[] {MapViewHelper.class}, (p, m, a) -> {
                    calls.add(m.getName() + Arrays.toString(a));
                    Class<?> t = m.getReturnType();
                    if (t == int.class) {
                        // An int return is an opaque colour: the top byte is 0xFF and the low 24
                        // bits come from the method name's hash, so each getter gets its own
                        // stable colour.
                        return 0xFF000000 | (m.getName().hashCode() & 0xFFFFFF);
                    }
                    // Float getters answer 20 for getMaxLabelSize and 8 otherwise; every other
                    // return type, void included, gets null.
                    return t == float.class ? (Object) (m.getName().equals("getMaxLabelSize") ? 20f : 8f) : null;
                });
    }

    static MapViewHelper helper() {
        // For tests that do not inspect the calls, the log goes to a list that nothing reads.
        return helper(new ArrayList<>());
    }
}
