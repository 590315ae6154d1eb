/*
 * Runs the engine against a local MapServer on port 8888 that serves the mall under stubs/mapdata
 * and issues tokens with a set lifetime. Requests run in the background and post their callbacks
 * to the main looper. Each test therefore starts a server, fires a request, then pumps the looper
 * with await until a flag set by a callback appears. TokenManager is a singleton: tests move its
 * fetchTime and expiresIn to force a renewal or to keep a token the server has already expired.
 * Two tests put a plain HttpServer or a silent socket on the same port to drive the retry and
 * timeout paths.
 */
package com.melridex.mbsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.melridex.b.ZipExtractor;
import com.melridex.mapserver.MapServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The engine against the stand-in map server and its sample mall (stubs/mapdata). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapServerTest {
    /**
     * Stopped after each test so the next one can bind port 8888 again.
     */
    private MapServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    private void startServer(int tokenSeconds) throws Exception {
        // Client id and secret are read from string resources; the last argument is the token
        // lifetime in seconds, which the expiry tests set to 1.
        server = new MapServer(new File("stubs/mapdata"), new File("src/main/assets/allicon"),
                context.getString(com.melridex.R.string.map_client_id),
                context.getString(com.melridex.R.string.map_client_secret), tokenSeconds);
        server.start(8888);
        // a token of an earlier server is unknown to this one
        TokenManager.getInstance().expiresIn = -1;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds (results come back on it). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s, before the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // idle runs every callback already posted to the main looper, which is where results
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Keeps the last answer of a request. */
    static class Answer implements MapDataLoader {
        /**
         * Polled in a loop, so it is volatile to make writes from any thread visible.
         */
        volatile boolean done;
        /**
         * Set only by onDocumentLoaded, so it stays null on failure or on an answer without a
         * document.
         */
        Document doc;
        public void onStreamLoaded(InputStream in, String key) { done = true; }
        public void onLoadFinished(String key) { done = true; }
        public void onLoadFailed(String key, ErrorCode code) { done = true; }
        public void onUrlResult(String text, String key) { done = true; }
        public void onDocumentLoaded(Document d, String key) { doc = d; done = true; }
    }

    private Document offlineCheck(String hash) throws Exception {
        Answer answer = new Answer();
        MbsConnection conn = new MbsConnection(answer);
        conn.setUseCache(false);
        // The body names one mall with a hash; the tests below show the mall is listed only when
        // the hash is outdated.
        conn.asyncPost(MapSdkFacade.getQueryUrl("010"),
                ("<infos><info spid=\"m1001\" hash=\"" + hash + "\"/></infos>").getBytes(StandardCharsets.UTF_8));
        await(() -> answer.done);
        // Null when no document came back.
        return answer.doc;
    }

    @Test
    public void mallFloorsAreFetchedAndDrawnFloorByFloor() throws Exception {
        startServer(3600);
        FloorManager floors = FloorManager.getInstance();
        floors.setCacheDir("010");
        String[] loaded = new String[1];
        floors.addListener(new LoadCallback() {
            public void onFloorsLoaded(String id) { loaded[0] = id; }
            public void onFloorsFailed(String id) { }
        });
        // loadFloor fetches from the server, so the floors arrive later through the listener.
        floors.loadFloor("m1001");
        await(() -> "m1001".equals(loaded[0]));
        assertEquals(2, floors.getCachedFloors("m1001").size());

        MBSIndoorMapView map = new MBSIndoorMapView(context);
        map.setViewHelper(MapFixtures.helper());
        map.setMallId("m1001");
        map.setExtraParams(0, "P1-01");
        map.loadCurrentFloor();
        // Both the model's presence and loading being false are waited on, so drawing starts only
        // on a finished model.
        await(() -> map.mapModel != null && !map.mapModel.loading);
        int first = MapViewTest.draw(map, "m1001-floor1.png");
        assertEquals("F1", map.getCurrentFloor());
        // More than three sampled colours shows a drawn floor rather than a plain background.
        assertTrue(first > 3);

        map.switchFloorIndex(1);
        // Advances the looper clock by one second so delayed work from the floor switch runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The wait ends when the model has finished loading and reports version 2 for the second
        // floor.
        await(() -> !map.mapModel.loading && "2".equals(map.mapModel.getMapVersion()));
        assertTrue(MapViewTest.draw(map, "m1001-floor2.png") > 3);
        assertEquals("F2", map.getCurrentFloor());
    }

    @Test
    public void beaconLayoutLoadsThroughConfigManager() throws Exception {
        startServer(3600);
        ConfigManager cm = ConfigManager.getInstance();
        cm.setStoragePath("010");
        String[] key = new String[1];
        cm.addListener(new StatusListener() {
            public void onDataLoaded(String k) { key[0] = k; }
            public void onDataError(String e) { }
        });
        // startDownload returns true when the request starts; the layout arrives later through
        // onDataLoaded.
        assertTrue(cm.startDownload("m1001", "1"));
        await(() -> key[0] != null);
        assertEquals("P1-01", cm.getBeacon(1, 3).plp);
        assertEquals("F1", cm.findRegionName(2));
    }

    @Test
    public void offlineCheckListsOnlyOutdatedMalls() throws Exception {
        startServer(3600);
        Document list = offlineCheck("old");
        Element mall = (Element) list.getElementsByTagName("mall").item(0);
        assertEquals("1001", mall.getAttribute("mjid"));
        // the mall's logo, as the app shows it
        ImageView logo = new ImageView(context);
        // The attribute name goes through NetUtil.decryptParam before the lookup; its value is the
        // base that the logo path is appended to.
        String images = list.getDocumentElement().getAttribute(NetUtil.decryptParam("aW1hZ2VTZXJ2ZXI"));
        // display returns true once the load starts; the drawable arrives later, so it is awaited.
        assertTrue(new ImageLoader().display(images + "/" + mall.getAttribute("logo"), logo, null));
        await(() -> logo.getDrawable() != null);
        byte[] zip;
        try (InputStream in = new URL(mall.getAttribute("value")).openStream()) {
            zip = in.readAllBytes();
        }
        // The length attribute is the zip size in bytes.
        assertEquals(mall.getAttribute("length"), String.valueOf(zip.length));
        // Sent with the mall's current hash, the check lists nothing and gives no document.
        assertNull(offlineCheck(mall.getAttribute("hash")));
        // unpacked where the app puts it, the zip gives the engine the mall's floors offline
        File file = File.createTempFile("mall", ".zip");
        Files.write(file.toPath(), zip);
        // Unpacks into the same frmapPath directory that the floor cache is read from.
        new ZipExtractor(file.getPath(), StorageManager.frmapPath("010", "m1001")).unzip();
        // With the server stopped, the floors below can only come from the unpacked files.
        server.stop();
        FloorManager floors = FloorManager.getInstance();
        floors.setCacheDir("010");
        floors.addListener(new LoadCallback() {
            public void onFloorsLoaded(String id) { }
            public void onFloorsFailed(String id) { }
        });
        floors.setFloorId(null);
        floors.loadFloor("m1001");
        // loadFloor answers from the files before returning, so the size is checked with no wait.
        assertEquals(2, floors.getCachedFloors("m1001").size());
        assertTrue(new File(StorageManager.frmapPath("010", "m1001"), mall.getAttribute("logo")).isFile());
    }

    @Test
    public void tokenIsKeptUntilExpiryAndRefusedForAWrongSecret() throws Exception {
        startServer(3600);
        TokenManager tokens = TokenManager.getInstance();
        String token = tokens.getToken();
        assertNotNull(token);
        // A second call within the lifetime returns the same token.
        assertEquals(token, tokens.getToken());
        // past its lifetime a new one is fetched
        tokens.fetchTime -= 3600 + 481;
        assertNotEquals(token, tokens.getToken());
        tokens.saveAccessSecret(context.getString(com.melridex.R.string.map_client_id), "wrong");
        // After a wrong secret is saved for the same client id, the server grants nothing and
        // fetchToken returns null.
        assertNull(tokens.fetchToken());
    }

    @Test
    public void expiredTokenAnswer400IsRetriedWithANewToken() throws Exception {
        startServer(1);
        TokenManager tokens = TokenManager.getInstance();
        String token = tokens.getToken();
        // The server's token lives 1 s; an expiresIn of 3600 makes the manager keep using it.
        tokens.expiresIn = 3600;
        // 1100 ms outlasts the server's 1 s lifetime.
        Thread.sleep(1100);
        // the manager still trusts the token; the server answers 400 801002 and the request is
        // sent again with a new one
        ConfigManager cm = ConfigManager.getInstance();
        cm.setStoragePath("010");
        String[] key = new String[1];
        cm.addListener(new StatusListener() {
            public void onDataLoaded(String k) { key[0] = k; }
            public void onDataError(String e) { key[0] = "error"; }
        });
        cm.startDownload("m1001", "2");
        await(() -> key[0] != null);
        assertEquals("P2-01", cm.getBeacon(2, 5).plp);
        // A different token shows that the retry fetched a new one.
        assertNotEquals(token, tokens.token);
    }

    @Test
    public void tokenIsRenewedInTheLast480SecondsOfItsLifetime() throws Exception {
        startServer(3600);
        TokenManager tokens = TokenManager.getInstance();
        String token = tokens.getToken();
        // Moving back 3500 s leaves 100 s of a 3600 s lifetime, inside the last 480 s, so getToken
        // renews early.
        tokens.fetchTime -= 3600 - 100;
        assertNotEquals(token, tokens.getToken());
    }

    @Test
    public void postWithAnExpiredTokenIsSentAgainWithANewOne() throws Exception {
        startServer(1);
        TokenManager tokens = TokenManager.getInstance();
        tokens.getToken();
        tokens.expiresIn = 3600;
        Thread.sleep(1100);
        // the server answers 400 801002; the offline check is posted again, body and all, with a new token
        Element mall = (Element) offlineCheck("old").getElementsByTagName("mall").item(0);
        assertEquals("1001", mall.getAttribute("mjid"));

        // Second round: the manager again holds a token the server has expired, this time for a
        // post with extra headers.
        tokens.expiresIn = 3600;
        Thread.sleep(1100);
        Answer answer = new Answer();
        MbsConnection conn = new MbsConnection(answer);
        conn.setUseCache(false);
        Map<String, String> headers = new HashMap<>();
        headers.put("city", "010");
        conn.asyncPostWithHeaders(MapSdkFacade.getQueryUrl("010"),
                "<infos><info spid=\"m1001\" hash=\"old\"/></infos>".getBytes(StandardCharsets.UTF_8), headers);
        await(() -> answer.done);
        // One mall element shows the retried post kept its body.
        assertEquals(1, answer.doc.getElementsByTagName("mall").getLength());
    }

    @Test
    public void requestWithoutQueryRefusedForItsTokenFails() throws Exception {
        startServer(3600);
        Answer answer = new Answer();
        MbsConnection conn = new MbsConnection(answer);
        conn.setUseCache(false);
        // floors is a bare path with no query string; the server refuses it and no document comes
        // back.
        conn.asyncGet("floors");
        await(() -> answer.done);
        assertNull(answer.doc);
    }

    @Test
    public void frmapDownloadIsSavedWhereTheCacheIsRead() throws Exception {
        startServer(3600);
        File saved = new File(StorageManager.frmapPath("010", "m1001"), "frbeacon1.mbs");
        // Deleted first so that only a fresh download can make the file appear.
        saved.delete();
        ConfigManager cm = ConfigManager.getInstance();
        cm.setStoragePath("010");
        assertTrue(cm.startDownload("m1001", "1"));
        // The wait is the check itself: await fails if the file never appears.
        await(saved::isFile);
    }

    /** A server on the map server's port: a token, then a busy answer, then a 400 whose body names no error. */
    @Test
    public void busyRetryEndsOnA400WithoutErrorId() throws Exception {
        HttpServer busy = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 8888), 0);
        int[] calls = {0};
        busy.createContext("/", ex -> {
            // Token requests are told apart by client_secret in the URI; every other request
            // counts as a data call.
            boolean token = ex.getRequestURI().toString().contains("client_secret=");
            byte[] body = (token ? "<token value=\"tk\" expired=\"3600\"/>"
                    : calls[0]++ == 0 ? "<error id=\"400001\"/>" : "<result/>").getBytes(StandardCharsets.UTF_8);
            // Every data answer has status 400, so both rounds fail at the HTTP level and only the
            // body differs.
            ex.sendResponseHeaders(token ? 200 : 400, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        busy.start();
        try {
            // Forces a token fetch from this server.
            TokenManager.getInstance().expiresIn = -1;
            Answer answer = new Answer();
            MbsConnection conn = new MbsConnection(answer);
            conn.setUseCache(false);
            conn.asyncGet(UrlBuilder.buildSpaceUrl(null, "m1001", false));
            await(() -> answer.done);
            assertNull(answer.doc);
            // Exactly two data calls: the first answer was retried once, and the 400 with no error
            // id ended the retries.
            assertEquals(2, calls[0]);
        } finally {
            busy.stop(0);
        }
    }

    /** A server on the map server's port that takes the connection and never answers: the POST gives up after 30 s. */
    @Test
    public void postToAServerThatNeverAnswersFails() throws Exception {
        // A backlog of 5 lets the system accept the connection while nothing ever reads or
        // replies.
        try (ServerSocket silent = new ServerSocket(8888, 5, InetAddress.getLoopbackAddress())) {
            Answer answer = new Answer();
            MbsConnection conn = new MbsConnection(answer);
            conn.setUseCache(false);
            conn.asyncPostWithHeaders("/", new byte[] {'x'}, new HashMap<String, String>());
            // Up to 45 one-second rounds, longer than the 30 s timeout, pumping the looper so the
            // failure callback can run.
            for (int i = 0; i < 45 && !answer.done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(1000);
            }
            assertTrue(answer.done);
        }
    }
}
