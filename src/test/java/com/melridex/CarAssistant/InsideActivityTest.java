/*
 * Robolectric tests of the indoor map screen, run against a real BeaconService and the sample mall
 * of the map server. setUp runs AsyncTasks inline, downloads the mall's map data by confirming the
 * update offer, enables Bluetooth and binds the service. The tests then save a car straight into
 * the prefs and BEACON_BASE_UNIT, open the map from the home screen, and feed it beacon scans.
 * hear drives the adapter's scan callbacks round by round, and confirmAndRecord drives the manual
 * record path.
 */
package com.melridex.CarAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melridex.map.ViewIds;
import com.melridex.mapserver.MapServer;
import com.melridex.mbsmap.MBSIndoorMapView;
import com.melridex.service.BeaconBaseUnit;
import com.melridex.service.BeaconService;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;
import com.melridex.service.scan.BeaconData;
import com.melridex.service.scan.BluetoothReceiver;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * "Where is my car": the indoor map screen as the home screen opens it for a car that the beacon
 * service saved, with the stand-in map server and its sample mall (major 1001; floor 1 has beacons
 * 1-3, beacon 3 at spot P1-01; floor 2 has beacons 4-5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsideActivityTest {
    /**
     * The car park's beacon UUID, written into every advertisement built below.
     */
    private static final String CAR_PARK_UUID = "7C711E3C-E501-A373-1EC0-E4DCD5510C9F";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final SharedPreferences prefs = app.getSharedPreferences("BeaconServicePerf", 0);
    private MapServer server;
    private ServiceController<BeaconService> service;
    private ActivityController<OutsideActivity> home;
    private ActivityController<InsideActivity> inside;

    @Before
    public void setUp() throws Exception {
        // AsyncTasks run at once on the calling thread, so their results are in place when the
        // next line runs; tearDown undoes this.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = OfflineDataTest.startServer(app);
        // the mall's map data comes down through the app's own offer first
        PushActivity push = Robolectric.buildActivity(PushActivity.class, new Intent(app, PushActivity.class)
                .putExtra("update", "1")).setup().get();
        // Confirming the offer with update set to 1 starts the download, and await polls until the
        // success message appears among the container's texts.
        push.findViewById(R.id.notification_msg_confirm_button).performClick();
        await(() -> OfflineDataTest.texts(push.messageContainer).contains(push.getString(R.string.update_success)));
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.buildService(BeaconService.class).create();
        // Binding to BeaconService yields the real service's binder, so the screens share the
        // service that the tests also drive.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        OfflineDataTest.resetSingletons();
        ShadowPausedAsyncTask.reset();
        // Screens are torn down before the service. Either screen is null when a test did not open
        // it or already closed it itself.
        if (inside != null)
            inside.pause().stop().destroy();
        if (home != null)
            home.destroy();
        try {
            service.destroy();
        } catch (IllegalArgumentException e) {
            // Robolectric drops the shared Bluetooth receiver for every context at the screen's
            // unregister; Android keeps the service's own registration.
        }
    }

    private static CarLocateDao dao() {
        // Each call opens melridexCarLocate-db anew through the helper, which builds the tables on
        // first use, and inserted rows go to that file.
        return new CarLocateDao(new CarLocateDbHelper(RuntimeEnvironment.getApplication(), "melridexCarLocate-db", null)
                .getWritableDatabase());
    }

    /** The car as BeaconService saves it: the prefs and the beacon rows (beacon id, signal, distance). */
    private void saveCar() {
        // The car is saved as five minutes old, which is the age the details' time label is
        // checked against.
        prefs.edit().putInt("MBS_CAR_SAVE_STATE", 1).putLong("locationMajor", 1001)
                .putLong("lastCarLocateTimeStamp", System.currentTimeMillis() - 5 * 60 * 1000).commit();
        // Beacon 3 goes in first and so gets the lower _id; another test inserts beacon 5 ahead of
        // it.
        dao().getBeaconSession().getBeaconBaseUnitDao().insert(new BeaconBaseUnit(null, 3L, -62L, 1.4));
        dao().getBeaconSession().getBeaconBaseUnitDao().insert(new BeaconBaseUnit(null, 1L, -70L, 3.5));
    }

    private OutsideActivity launchHome() {
        home = Robolectric.buildActivity(OutsideActivity.class).setup();
        // Runs the work the home screen posted during setup.
        idle();
        return home.get();
    }

    /** The map screen from the started intent, once its map shows the mall. */
    private InsideActivity openInside(Intent started) throws Exception {
        assertEquals(InsideActivity.class.getName(), started.getComponent().getClassName());
        inside = Robolectric.buildActivity(InsideActivity.class, started).setup();
        // Waits until the map view exists, holds its custom view and has hidden its progress bar,
        // that is, until the mall is drawn.
        await(() -> map() != null && map().customMapView != null
                && inside.get().findViewById(ViewIds.custom_map_layout_progress_bar).getVisibility() == View.GONE);
        return inside.get();
    }

    /** A saved car; the home screen's panel is tapped. */
    private InsideActivity openFromHome() throws Exception {
        saveCar();
        OutsideActivity activity = launchHome();
        // The panel's first child opens the map of the saved car for result.
        activity.panelView.getChildAt(0).performClick();
        return openInside(shadowOf(activity).getNextStartedActivityForResult().intent);
    }

    private MBSIndoorMapView map() {
        return (MBSIndoorMapView) inside.get().findViewById(ViewIds.custom_map_layout_map_view);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds of idling plus a 20 ms sleep, about ten seconds, before the
        // final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Beacons of the car park (major 1001) heard at the given distances in metres, until done. */
    private void hear(BooleanSupplier done, int[] minors, double[] metres) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            for (int b = 0; b < minors.length; b++) {
                UUID id = UUID.fromString(CAR_PARK_UUID);
                // Builds an advertisement that carries the UUID, major 1001 and the beacon's minor
                // as shorts, with -59 as its last byte.
                byte[] ad = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 0x02, 0x15})
                        .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                        .putShort((short) 1001).putShort((short) minors[b]).put((byte) -59).array();
                // The signal follows a log-distance formula that gives -59 at one metre. For
                // example, 22 m gives -59 - 26.85 = -85.85, rounded to -86, while 3 m gives -69
                // and 5 m gives -73.
                int rssi = (int) Math.round(-59 - 20 * Math.log10(metres[b]));
                // Iterates over a copy, so callbacks that register or unregister during onLeScan
                // do not disturb the loop. The device address ends in the minor in hex, so minor 3
                // gives 00:11:22:33:44:03 and each beacon is a distinct device.
                for (LeScanCallback callback : new ArrayList<LeScanCallback>(shadowOf(adapter).getLeScanCallbacks()))
                    callback.onLeScan(adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", minors[b])), rssi, ad);
            }
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Record by hand: the confirm dialog is answered, then the service records from a scan. */
    private void confirmAndRecord(Activity screen, int major) throws Exception {
        // The record button first asks through a DialogActivity started for result.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DialogActivity.class.getName(), asked.getComponent().getClassName());
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, asked).setup().get();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(dialog.isFinishing());
        // The dialog's result goes back to the screen as RESULT_OK, as the system would deliver
        // it.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        idle();
        List<BeaconData> batch = new ArrayList<BeaconData>();
        for (int n = 1; n <= 5; n++) {
            UUID id = UUID.fromString(CAR_PARK_UUID);
            // Builds beacons 1 to 5 of the given major with signals -55, -60, -65, -70 and -75
            // (that is, -50 - 5n), so beacon 1 is the strongest.
            batch.add(new BeaconData(adapter.getRemoteDevice("00:11:22:33:44:0" + n), -50 - 5 * n,
                    ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 0x02, 0x15})
                            .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                            .putShort((short) major).putShort((short) n).put((byte) -59).array()));
        }
        service.get().onBeaconsScanned(batch);
        // The service's own handler runs on its own looper. Idling that looper for three seconds
        // lets the service's delayed work finish before the main looper runs the screen's updates.
        shadowOf(((Handler) ReflectionHelpers.getField(service.get(), "handler")).getLooper()).idleFor(Duration.ofSeconds(3));
        idle();
    }

    @Test
    public void theSavedCarOpensItsMallWithTheCarOnTheMapAndTheDetails() throws Exception {
        InsideActivity activity = openFromHome();
        assertEquals("F1", map().getCurrentFloor());
        // the car icon sits on spot P1-01 (centre 100,240 of floor 1), the spot of saved beacon 3
        PointF car = map().getCarLocation();
        // The map draws in scaled pixels, so the car's point is divided by the view's scale to get
        // map units.
        float scale = ReflectionHelpers.getField(map().customMapView, "scale");
        assertEquals(100f, car.x / scale, 0.5f);
        assertEquals(240f, car.y / scale, 0.5f);
        await(() -> text(activity, R.id.map_list_item_time).length() > 0);
        assertEquals("Sample Mall", text(activity, R.id.map_list_item_name));
        assertEquals("5分钟前", text(activity, R.id.map_list_item_time));
    }

    @Test
    public void theStrongestSavedBeaconChoosesTheCarsFloorWhichAloneShowsTheCar() throws Exception {
        // beacon 5 (spot P2-01 on floor 2) was heard strongest, so the service saved it first
        dao().getBeaconSession().getBeaconBaseUnitDao().insert(new BeaconBaseUnit(null, 5L, -55L, 1.5));
        openFromHome();
        assertEquals("F2", map().getCurrentFloor());
        float scale = ReflectionHelpers.getField(map().customMapView, "scale");
        assertEquals(300f, map().getCarLocation().x / scale, 0.5f);
        assertEquals(240f, map().getCarLocation().y / scale, 0.5f);

        // floor 1 shows no car; back on floor 2 the car and its balloon show again
        for (int floor : new int[] {0, 1}) {
            ListView floors = (ListView) inside.get().findViewById(ViewIds.lv_floor_switch_control);
            // List position 0 is floor 1 and position 1 is floor 2, as the assertion below shows:
            // only position 1 draws the car icon.
            floors.performItemClick(null, floor, floor);
            // One second of main-looper time lets the switch start before await waits for the
            // refresh to end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(() -> !(Boolean) ReflectionHelpers.getField(map(), "mapRefreshing"));
            assertEquals(floor == 1, ReflectionHelpers.getField(map().customMapView, "carImageView") != null);
        }
        assertEquals(View.VISIBLE, map().infoPanel.getVisibility());
    }

    @Test
    public void beaconsOfTheFloorPlaceTheUserAndTellFloorAndArea() throws Exception {
        InsideActivity activity = openFromHome();
        // 22 m from beacons 1 (60,220), 2 (100,220) and 3 (80,250): near the middle of the three
        hear(() -> map().customMapView.lastUserPosition != null, new int[] {1, 2, 3}, new double[] {22, 22, 22});
        // Each of the three beacons is heard at -86 (22 m), so the position must land within 20
        // units of (80, 230).
        PointF at = map().customMapView.userPosition;
        assertTrue(at.toString(), Math.hypot(at.x - 80, at.y - 230) < 20);
        assertEquals("F1层Parking", text(activity, R.id.map_list_item_floor));

        // the locate button stops following the user
        activity.findViewById(ViewIds.custom_map_layout_locate).performClick();
        idle();
        assertEquals(null, map().customMapView.lastUserPosition);
    }

    @Test
    public void beaconsOfAnotherFloorRaiseTheWrongFloorNotice() throws Exception {
        InsideActivity activity = openFromHome();
        // Forgets the intents started so far, so the peek below sees only what the scans cause.
        shadowOf(activity).clearNextStartedActivities();
        // A one-slot array lets the lambda keep the peeked intent, since captured locals must be
        // effectively final.
        Intent[] notice = new Intent[1];
        // Beacons 4 and 5 are on floor 2, while the car and the floor shown are on floor 1.
        hear(() -> (notice[0] = shadowOf(activity).peekNextStartedActivity()) != null, new int[] {4, 5},
                new double[] {3, 5});
        assertEquals(DialogActivity.class.getName(), notice[0].getComponent().getClassName());
        assertTrue(notice[0].getBooleanExtra("floorwrong", false));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, notice[0]).setup().get();
        assertEquals(app.getString(R.string.floor_wrong), texts(dialog.findViewById(R.id.dialog_root)));
        dialog.findViewById(R.id.dialog_root).performClick();
        assertTrue(dialog.isFinishing());
    }

    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup fails the loop test at once and adds
        // nothing.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++)
            all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    @Test
    public void recordByHandOnTheMapScreenRebuildsTheMapOrTellsTheFailure() throws Exception {
        InsideActivity activity = openFromHome();
        activity.findViewById(R.id.map_list_item_button).performClick();
        confirmAndRecord(activity, 1001);
        // After the record, the overlay is gone and touch is back. The table holds the batch's
        // five rows, not the 2 + 5 = 7 that keeping the earlier rows would give.
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        assertTrue(activity.touchEnabled);
        assertEquals(5, dao().getBeaconSession().getBeaconBaseUnitDao().loadAll().size());
        await(() -> map() != null && map().customMapView != null);

        // beacons of a car park without map data are not recorded
        activity.findViewById(R.id.map_list_item_button).performClick();
        confirmAndRecord(activity, 4242);
        // Touch comes back even when the record fails, and a dialog with the recordfailed extra is
        // started for result.
        assertTrue(activity.touchEnabled);
        Intent failed = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(failed.getBooleanExtra("recordfailed", false));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, failed).setup().get();
        dialog.findViewById(R.id.dialog_dismiss).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void recordByHandOnTheHomeScreenOpensTheMapOrTellsTheFailure() throws Exception {
        OutsideActivity activity = launchHome();
        // a car park nearby: the panel offers to record
        activity.beaconNearby = true;
        // Setting these fields and refreshing takes the place of a scan that found major 1001
        // nearby, which brings up record_button.
        activity.locationMajor = 1001;
        activity.refreshPanel();
        // beacons of a car park without map data are not recorded
        activity.findViewById(R.id.record_button).performClick();
        confirmAndRecord(activity, 4242);
        assertTrue(activity.touchEnabled);
        Intent failed = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DialogActivity.class.getName(), failed.getComponent().getClassName());
        assertTrue(failed.getBooleanExtra("recordfailed", false));

        activity.findViewById(R.id.record_button).performClick();
        confirmAndRecord(activity, 1001);
        // A successful record sets isNewBeacon and starts the map screen for result.
        assertTrue(prefs.getBoolean("isNewBeacon", false));
        openInside(shadowOf(activity).getNextStartedActivityForResult().intent);
        // The screen is closed and cleared, so the broadcast below opens a fresh map screen and
        // tearDown does not destroy it twice.
        inside.pause().stop().destroy();
        inside = null;

        // a car recorded in the background: the service's broadcast opens the map
        app.sendBroadcast(new Intent("com.melridex.CarAssistant.BEACON_ACTION"));
        // Idling delivers the broadcast to the home screen before the started intent is read.
        idle();
        assertNotNull(openInside(shadowOf(activity).getNextStartedActivityForResult().intent));
    }

    @Test
    public void carFoundForgetsTheCar() throws Exception {
        InsideActivity activity = openFromHome();
        activity.findViewById(R.id.map_park_text).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(activity.isCarSaveActive());
        // Finding the car resets locationMajor to -1 and empties BEACON_BASE_UNIT.
        assertEquals(-1, prefs.getLong("locationMajor", 0));
        assertTrue(dao().getBeaconSession().getBeaconBaseUnitDao().loadAll().isEmpty());
        // back on the home screen, no car is shown
        shadowOf(home.get()).receiveResult(activity.getIntent(), Activity.RESULT_CANCELED, null);
        // After the map's canceled result reaches the home screen, its panel must show the no_park
        // text.
        assertTrue(texts(home.get().panelView).contains(app.getString(R.string.no_park)));
    }

    @Test
    public void aClosedMapScreenLeavesTheBluetoothReceiver() throws Exception {
        InsideActivity activity = openFromHome();
        // After two pause-and-resume cycles, the screen may appear at most twice among the
        // receiver's listeners, so resuming does not keep adding it.
        inside.pause().resume().pause().resume();
        List<?> listeners = ReflectionHelpers.getField(BluetoothReceiver.getInstance(), "listeners");
        assertTrue(listeners.stream().filter(l -> l == activity).count() <= 2);
        inside.pause().stop().destroy();
        inside = null;
        // After destroy, the screen must be gone from the same list that was read above.
        assertFalse(listeners.contains(activity));
    }
}
