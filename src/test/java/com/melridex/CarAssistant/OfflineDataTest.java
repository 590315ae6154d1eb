/*
 * Drives the offline map data flow under Robolectric against a local MapServer that is started on
 * port 8888 before each test and stopped after it. Each test either opens a PushActivity offer or
 * starts DiaodaoPushService. It then pumps the main looper through await until the expected text
 * or state appears. Finally it checks the unpacked files under StorageManager.frmapPath, the saved
 * MallRecord and the progress bar. The app's singletons and PushActivity's list of open screens
 * are cleared by reflection on both sides of every test, so no manager or open screen carries over
 * from one test to the next.
 */
package com.melridex.CarAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.melridex.TheApp;
import com.melridex.callback.OfflineDataManager;
import com.melridex.map.MallDataUtil;
import com.melridex.mapserver.MapServer;
import com.melridex.mbsmap.StorageManager;
import com.melridex.mbsmap.TokenManager;
import com.melridex.service.database.MallRecord;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The offline map data: the check against the stand-in map server, the offer and the download. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {
    /**
     * The Robolectric application, used by every helper that reads resources, preferences or
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in setUp and stopped in tearDown; tests also ask it for the archive bytes of a mall to
     * compare sizes and hashes.
     */
    private MapServer server;

    /**
     * Writes a field declared on type itself, not an inherited one; owner is null for the static
     * fields that resetSingletons clears. An unknown name throws NoSuchFieldException, which fails
     * the test.
     */
    static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Drops the app's singletons, which hold an app and its database, and the open push screens. */
    static void resetSingletons() throws Exception {
        set(OfflineDataManager.class, null, "instance", null);
        set(MallDataUtil.class, null, "instance", null);
        set(PushActivity.class, null, "openScreens", new ArrayList());
    }

    /** The stand-in server on the app's map server port, and the app's singletons fresh. */
    static MapServer startServer(Application app) throws Exception {
        // Runs first, so OfflineDataManager and MallDataUtil are rebuilt against this test's
        // application and database instead of reusing an earlier test's instances.
        resetSingletons();
        // a token of an earlier server is unknown to this one
        set(TokenManager.class, TokenManager.getInstance(), "expiresIn", -1);
        // Serves mall data from stubs/mapdata and icons from the app's allicon assets, and checks
        // the client id and secret read from the app's own string resources, so the app's requests
        // carry matching credentials.
        MapServer server = new MapServer(new File("stubs/mapdata"), new File("src/main/assets/allicon"),
                app.getString(com.melridex.R.string.map_client_id),
                app.getString(com.melridex.R.string.map_client_secret), 3600);
        // The port is fixed, which is why tearDown must stop the server; otherwise the next test's
        // start would find it taken.
        server.start(8888);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = startServer(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clears any executor override left by a test, such as the held-runnable executor in
        // theServicesCheckReachesTheHomeScreenWhichOpensTheOffer, before singletons are cleared
        // again.
        ShadowPausedAsyncTask.reset();
        resetSingletons();
    }

    /** Runs the main looper until the condition holds (answers come back on it). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 300 rounds, each idling the main looper and then sleeping 20 ms, which gives
        // background work about 6 seconds. The loop ends as soon as the condition holds.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Turns a timeout into a test failure rather than letting the test carry on with a false
        // condition.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects the text of every TextView in the tree depth-first, parent before children. A leaf
     * that is not a TextView yields an empty list.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test sits in the loop condition, so for a plain View the body never runs
        // and no cast is attempted.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Opens an update offer for "Sample Mall" (update "1", size "1K") and checks that its message
     * is shown. It then presses confirm, the step after which the tests wait for the download's
     * outcome.
     */
    private PushActivity offer() {
        Intent intent = new Intent(app, PushActivity.class).putExtra("update", "1")
                .putExtra("message", "Sample Mall").putExtra("size", "1K");
        // setup() takes the screen through create, start and resume, so its views exist before the
        // message is read.
        PushActivity push = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        assertTrue(texts(push.messageContainer).contains("Sample Mall"));
        push.findViewById(R.id.notification_msg_confirm_button).performClick();
        return push;
    }

    /**
     * True when any TextView under messageContainer reads exactly the string resource text.
     */
    private static boolean shows(PushActivity push, int text) {
        return texts(push.messageContainer).contains(push.getString(text));
    }

    private String sha1(byte[] b) throws Exception {
        // The digest is read as an unsigned number (signum 1), so a high first bit cannot make it
        // negative. %040x restores the leading zeros that BigInteger drops; for example, a digest
        // starting with 0x00 still yields 40 hex digits.
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(b)));
    }

    @Test
    public void anOutdatedMallIsDownloadedWithProgressUnpackedAndSaved() throws Exception {
        // Fetched before the offer so the byte count and hash can be checked against what the app
        // stored.
        byte[] zip = server.zip("m1001");
        PushActivity push = offer();
        await(() -> shows(push, R.string.update_success));

        // Both the maximum and the final progress are expected to equal the archive's byte count,
        // so progress is counted in bytes.
        assertEquals(zip.length, push.progressBar.getMax());
        assertEquals(zip.length, push.progressBar.getProgress());
        File mall = new File(StorageManager.frmapPath("010", "m1001"));
        assertTrue(new File(mall, "spfloor.mbs").isFile());
        assertTrue(new File(mall, "logo/m1001.png").isFile());
        // The first and only record is expected to carry the mall id, the SHA-1 of the exact
        // archive bytes and the major id "1001".
        MallRecord saved = (MallRecord) MallDataUtil.getInstance(app, "melridexCarLocate-db").getAllMalls().get(0);
        assertEquals("m1001", saved.getMallId());
        assertEquals(sha1(zip), saved.getHash());
        assertEquals("1001", saved.getMajorId());
        // the screens' list of malls has it too
        assertEquals("m1001", ((TheApp) app).getMallList().get(0).getMallId());
    }

    @Test
    public void withEveryMallCurrentNothingIsDownloaded() throws Exception {
        MallRecord current = new MallRecord();
        current.setSpid("m1001");
        // A stored hash equal to the server archive's hash marks the mall as current.
        current.setHash(sha1(server.zip("m1001")));
        MallDataUtil.getInstance(app, "melridexCarLocate-db").saveMallData(current);
        PushActivity push = offer();
        await(() -> shows(push, R.string.update_success));
        // Success is still reported, but zero progress and no mall folder show that nothing was
        // fetched.
        assertEquals(0, push.progressBar.getProgress());
        assertFalse(new File(StorageManager.frmapPath("010", "m1001")).exists());
    }

    @Test
    public void aFailedDownloadShowsTheFailureAndItsRetryDownloadsAgain() throws Exception {
        // the download's temp folder can't be made
        File tmp = new File(app.getCacheDir(), "tmp");
        // Makes sure the cache folder exists so the plain file can be created inside it.
        tmp.getParentFile().mkdirs();
        // A plain file named tmp occupies the path where the download's folder would go; the
        // assertion confirms the file was newly made here.
        assertTrue(tmp.createNewFile());
        PushActivity push = offer();
        await(() -> shows(push, R.string.update_failed));
        // One more idle followed by a second check confirms that the failure text stays and is not
        // replaced by later work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(push, R.string.update_failed));
        // the mall is not taken as current, so it is offered again
        assertTrue(MallDataUtil.getInstance(app, "melridexCarLocate-db").getAllMalls().isEmpty());

        // With the blocking file gone, the retry button's download can create its folder and
        // finish.
        tmp.delete();
        push.findViewById(R.id.ads_finish_button).performClick();
        await(() -> shows(push, R.string.update_success));
        assertTrue(new File(StorageManager.frmapPath("010", "m1001"), "spfloor.mbs").isFile());
    }

    @Test
    public void theServicesCheckReachesTheHomeScreenWhichOpensTheOffer() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        OutsideActivity home = Robolectric.buildActivity(OutsideActivity.class).setup().get();
        // Flags 0 and start id 1; the service's check runs and its answer reaches the already
        // resumed home screen.
        Robolectric.buildService(DiaodaoPushService.class).create().startCommand(0, 1);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("Sample Mall", offer.getStringExtra("message"));
        // The size extra is whole kilobytes by integer division; a 5000-byte archive, for example,
        // would read "4K".
        assertEquals(server.zip("m1001").length / 1024 + "K", offer.getStringExtra("size"));
        assertEquals("1", offer.getStringExtra("update"));
        // and its notification opens the home screen to download at once
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() == 1);
        // Reads the intent wrapped in the notification's PendingIntent; its holdon extra marks it
        // as the tap that asks for an immediate download.
        Intent holdOn = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertTrue(holdOn.getBooleanExtra("holdon", false));

        // on a mobile network, without the user's leave, the update is only offered
        app.getSharedPreferences("BeaconServicePerf", 0).edit().putBoolean("MobileNetworkAutoUpdate", false).commit();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected mobile network as the active one, so the check now goes by the
        // MobileNetworkAutoUpdate preference set to false just above.
        shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(DiaodaoPushService.class).create().startCommand(0, 1);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("0", shadowOf(home).getNextStartedActivity().getStringExtra("update"));

        // the notification tapped over the open offer: Android destroys the offer without finish(),
        // the home screen comes anew, and its download screen stays with the progress until the end
        Robolectric.buildActivity(PushActivity.class, offer).setup().pause().stop().destroy();
        OutsideActivity again = Robolectric.buildActivity(OutsideActivity.class, holdOn).setup().get();
        // Idles so the new home screen, opened from the notification's intent, gets to start the
        // download screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(again).getNextStartedActivity();
        List<Runnable> held = new ArrayList<Runnable>();
        // Collects the screen's AsyncTask work instead of running it, so the test can check that
        // the screen stays open before any download has run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        PushActivity push = Robolectric.buildActivity(PushActivity.class, download).setup().get();
        assertFalse(push.isFinishing());
        // Later tasks run inline, and the held ones run now, which starts the download.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        held.forEach(Runnable::run);
        // The download screen is expected to close itself once the transfer completes; the idle
        // after it delivers the last progress update.
        await(push::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.zip("m1001").length, push.progressBar.getProgress());
        // once it closes, the home screen shows the mall on its map and in its list
        shadowOf(again).receiveResult(download, Activity.RESULT_CANCELED, null);
        assertTrue(texts(again.panelView).contains("Sample Mall"));
        assertEquals(1, ((MapView) again.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
    }

    @Test
    public void theBackgroundDownloadLeavesItsResultForTheHomeScreen() throws Exception {
        Robolectric.buildService(DiaodaoPushService.class).create().startCommand(0, 1);
        // The first start only checks for updates; the test waits until the manager knows the mall
        // before asking for a download.
        await(() -> OfflineDataManager.getInstance(app, "010").getMall("m1001") != null);
        // the offer's "download" button
        Robolectric.buildService(DiaodaoPushService.class, new Intent().putExtra("download", true)).create().startCommand(0, 2);
        android.content.SharedPreferences prefs = app.getSharedPreferences("BeaconServicePerf", 0);
        await(() -> prefs.getBoolean("backgroundUpdateSuccess", false));
        assertEquals("Sample Mall", prefs.getString("backgroundUpdateMessage", null));
        assertTrue(new File(StorageManager.frmapPath("010", "m1001"), "spfloor.mbs").isFile());

        // A fresh home screen reads the stored background result and is expected to start a
        // PushActivity flagged bgUpdateSuccess.
        OutsideActivity home = Robolectric.buildActivity(OutsideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(home).getNextStartedActivity();
        assertTrue(result.getBooleanExtra("bgUpdateSuccess", false));
        PushActivity push = Robolectric.buildActivity(PushActivity.class, result).setup().get();
        assertTrue(texts(push.messageContainer).contains("Sample Mall"));
        // Read with a default of true, so false means the flag is present and was explicitly reset
        // once the result was shown.
        assertFalse(prefs.getBoolean("backgroundUpdateSuccess", true));
    }

    @Test
    public void aPushScreenOverAnOfferThatRunsClosesAndLeavesTheOfferInCharge() throws Exception {
        PushActivity offer = offer();
        Intent install = new Intent(app, PushActivity.class).putExtra("update", "0").putExtra("message", "Other");
        // While the offer's download runs, a second push screen is expected to finish at once
        // without ever showing its own message.
        PushActivity second = Robolectric.buildActivity(PushActivity.class, install).setup().get();
        assertTrue(second.isFinishing());
        assertFalse(texts(second.messageContainer).contains("Other"));
        // the offer still counts: a third screen closes too, and the offer finishes its download
        assertTrue(Robolectric.buildActivity(PushActivity.class, install).setup().get().isFinishing());
        assertFalse(offer.isFinishing());
        await(() -> shows(offer, R.string.update_success));
    }

    @Test
    public void aMallListWithoutATagBeforeAnyListIsNoMallList() throws Exception {
        OfflineDataManager manager = OfflineDataManager.getInstance(app, "010");
        // Feeds a document whose root infos element has no children, with a null second argument;
        // afterwards no mall is expected to be known.
        manager.onDocumentLoaded(javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream("<infos/>".getBytes())), null);
        assertEquals(null, manager.getMall("m1001"));
    }
}
