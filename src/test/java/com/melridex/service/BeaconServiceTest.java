/*
 * Runs BeaconService under Robolectric with fake motion, sensor, Bluetooth and location input,
 * then checks what it records and reports. setUp puts one car park with map data (major 10086) in
 * the database, makes AsyncTasks synchronous and binds to the service. Each test then feeds beacon
 * batches, LE scan callbacks or fixes, and moves the service handler's clock with runHandler.
 * Results are read back from the database, shared preferences, broadcasts, notifications, alarms
 * and remote callbacks, and the callbacks hand their answers to a blocking queue.
 */
package com.melridex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;

import com.melridex.motion.Motion;
import com.melridex.motion.MotionManager;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;
import com.melridex.service.database.MallRecord;
import com.melridex.service.scan.BeaconData;
import com.melridex.service.scan.BluetoothReceiver;
import com.melridex.service.scan.BluetoothStateListener;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
    /**
     * Proximity UUID that the car-park beacons advertise in these tests; beacons carrying OTHER
     * are expected to be left out.
     */
    static final String PLP = "7C711E3C-E501-A373-1EC0-E4DCD5510C9F";
    static final String OTHER = "F86FC808-2054-ED8A-BD90-B501E090D5A6";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
    private ServiceController<BeaconService> controller;
    private BeaconService service;
    private BeaconRemoteService remote;

    /** An advertisement: flags, then a manufacturer field of the given beacon type code. */
    static byte[] ad(int typeCode, String uuid, int major, int minor) {
        UUID id = UUID.fromString(uuid);
        // Builds 30 bytes. First comes a flags structure (length 2, type 1, value 6). Then comes a
        // manufacturer structure of length 26: company bytes 0x4c and 0, the big-endian type code,
        // the 16 UUID bytes, major and minor as big-endian shorts, and a measured power of -59.
        // Type code 0x0215 marks the iBeacon layout.
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, (byte) (typeCode >> 8), (byte) typeCode})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    private BluetoothDevice device(int n) {
        // The last address byte is n in hex, so device(9) is 00:11:22:33:44:09.
        return adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", n));
    }

    /** One scan batch: beacons 1..5 of the car park, minor n at -50-5n dBm. */
    private List<BeaconData> carPark(int major) {
        List<BeaconData> batch = new ArrayList<BeaconData>();
        for (int n = 1; n <= 5; n++) {
            // Signal falls as n rises: minor 1 is at -55 dBm and minor 5 is at -75 dBm.
            batch.add(new BeaconData(device(n), -50 - 5 * n, ad(0x0215, PLP, major, n)));
        }
        return batch;
    }

    private void addMall(String major, double lat, double lng) {
        MallRecord mall = new MallRecord();
        mall.setSpid("mall" + major);
        mall.setMjid(major);
        mall.setLat(String.valueOf(lat));
        mall.setLng(String.valueOf(lng));
        dao().getMallSession().getMallDataDao().insert(mall);
    }

    private CarLocateDao dao() {
        // Opens the database the service writes, by the same file name, so reads here see its
        // records; each call makes a new helper.
        return new CarLocateDao(new CarLocateDbHelper(app, "melridexCarLocate-db", null).getWritableDatabase());
    }

    private void runHandler(long seconds) {
        // Moves the handler looper's clock forward and runs every message due by then; a value of
        // 0 runs only the messages due now.
        shadowOf(service.handler.getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String answer() throws InterruptedException {
        // Callbacks may arrive on another thread, so this waits up to 5 seconds; a timeout returns
        // null, which makes the following assertEquals fail.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() {
        // AsyncTasks now run inline on the calling thread, so their work is finished before the
        // call that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sensors must exist before the service is created, because the MotionManager it builds
        // looks them up.
        Motion.addSensors();
        addMall("10086", 31.24, 121.47);
        controller = Robolectric.buildService(BeaconService.class).create();
        service = controller.get();
        // Calls reach the service through RemoteServiceProxy, wrapped around the binder that
        // onBind returns.
        remote = new RemoteServiceProxy(service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        controller.destroy();
        ShadowPausedAsyncTask.reset();
    }

    /** Still, then a drive that the accelerometer confirms. */
    private void drive() {
        Motion.report(1);
        Motion.report(4);
        // The service's MotionManager is read from its private motionDetector field so that
        // accelWindows can zero its lastTimeMs.
        Motion.accelWindows((MotionManager) ReflectionHelpers.getField(service, "motionDetector"), true);
    }

    @Test
    public void drivingThenWalkingRecordsTheCarPosition() throws RemoteException {
        drive();
        // A confirmed drive starts scanning (state 1) and recording.
        assertEquals(1, service.scanner.getState());
        assertTrue(remote.isRecording());

        // Another region's beacon and a non-iBeacon advertisement are not part of the car park.
        List<BeaconData> batch = carPark(10086);
        batch.add(0, new BeaconData(device(9), -40, ad(0x0215, OTHER, 7, 7)));
        batch.add(new BeaconData(device(8), -40, ad(0xbeac, PLP, 10086, 8)));
        service.scanner.onBeaconsScanned(batch);
        // The drive began 150 s before the walk.
        long now = System.currentTimeMillis();
        // The tracker is rebuilt by hand: still from 200 s ago, driving from 150 s ago, then the
        // walk reported now, so 150 s of driving come before the walk.
        service.motionStateTracker.clear();
        service.motionStateTracker.addState(new MotionState(now - 200000, 1));
        service.motionStateTracker.addState(new MotionState(now - 150000, 4));
        Motion.report(2);
        // Three seconds of handler time let the service handle the walk and save the car park.
        runHandler(3);

        List<BeaconBaseUnit> saved = dao().getBeaconSession().getBeaconBaseUnitDao().loadAll();
        assertEquals(5, saved.size());
        assertEquals(1L, (long) saved.get(0).getMajor());
        // A saved unit keeps the beacon's minor in its major field and the signal in its minor
        // field: beacon minor 1 at -50 - 5*1 = -55.
        assertEquals(-55L, (long) saved.get(0).getMinor());
        SharedPreferences prefs = BeaconService.getPreferences(app);
        assertEquals(10086L, prefs.getLong("locationMajor", 0));
        assertEquals(1, prefs.getInt("MBS_CAR_SAVE_STATE", 0));
        assertTrue(prefs.getBoolean("isNewBeacon", false));
        assertTrue(prefs.getLong("lastCarLocateTimeStamp", 0) > 0);
        assertEquals("com.melridex.CarAssistant.BEACON_ACTION",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());
        // Once the car park is saved, recording stops and the scanner returns to state 0.
        assertFalse(remote.isRecording());
        assertEquals(0, service.scanner.getState());
    }

    @Test
    public void scanningThroughALongStopEndsAfterTwentyMinutes() {
        drive();
        Motion.report(1);
        // The phone has been still for 21 minutes.
        service.motionStateTracker.addState(new MotionState(System.currentTimeMillis() - 1260000, 1));
        runHandler(1);
        assertEquals(1, service.scanner.getState());
        runHandler(1210);
        // Scanning survives the first second despite the 21-minute still entry, and ends within
        // the next 1210 s, just past 20 minutes of handler time.
        assertEquals(0, service.scanner.getState());
    }

    /** A callback living in another process: the service reaches it through its proxy. */
    class RecordAnswer extends RecordParkingPositionCallbackStub {
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes an AIDL asInterface call wrap this object in a proxy instead of
            // using it directly, so the service reaches it through binder calls.
            return null;
        }

        @Override
        public void onRecordSuccess() {
            answers.add("success");
        }

        @Override
        public void onRecordFailure(int error) {
            answers.add("failure " + error);
        }
    }

    @Test
    public void recordNowAnswersSuccessOrFailure() throws Exception {
        remote.registerRecordCallback(new RecordAnswer());
        // Registering a record callback starts the scan by itself.
        assertEquals(1, service.scanner.getState());
        service.scanner.onBeaconsScanned(carPark(10086));
        runHandler(2);
        assertEquals("success", answer());
        assertEquals(5, dao().getBeaconSession().getBeaconBaseUnitDao().loadAll().size());
        // A record asked for through the callback saves the five beacons but posts no
        // notification, unlike the save that follows a detected walk.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size());

        // A car park with no map data on the phone is not recorded.
        remote.registerRecordCallback(new RecordAnswer());
        service.scanner.onBeaconsScanned(carPark(4242));
        runHandler(2);
        // Major 4242 has no mall row, and the failure carries error 0.
        assertEquals("failure 0", answer());
    }

    class MajorIdAnswer extends GetMajorIdCallbackStub {
        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        public void onGetMajorId(long majorId) {
            answers.add("found " + majorId);
        }

        @Override
        public void onFailure(int error) {
            answers.add("none " + error);
        }
    }

    @Test
    public void carParkQueryAnswersTheFoundMajorOrZero() throws Exception {
        remote.registerMajorIdCallback(new MajorIdAnswer());
        // Registering the callback starts one LE scan; a PLP beacon of major 10086, a car park
        // with a mall row, answers with that major.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device(1), -60, ad(0x0215, PLP, 10086, 1));
        assertEquals("found 10086", answer());

        remote.registerMajorIdCallback(new MajorIdAnswer());
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device(2), -60, ad(0x0215, OTHER, 7, 1));
        // A beacon with another UUID gets a failure with error 0.
        assertEquals("none 0", answer());
    }

    @Test
    public void liveListSendsTheCarParkBeaconsNearestFirst() throws Exception {
        ScanResultCallbackStub callback = new ScanResultCallbackStub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void onListChanged(List list) {
                StringBuilder sb = new StringBuilder();
                for (Object unit : list) {
                    sb.append(((BeaconBaseUnit) unit).getMajor()).append(' ');
                }
                answers.add(sb.toString());
            }

            @Override
            public void onStateChanged(String state, boolean isRecording) {
            }
        };
        remote.registerScanCallback(callback);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(device(1), -80, ad(0x0215, PLP, 10086, 1));
        scan.onLeScan(device(2), -60, ad(0x0215, PLP, 10086, 2));
        scan.onLeScan(device(3), -50, ad(0x0215, OTHER, 10086, 3));
        // Only PLP beacons count, strongest first: minor 2 at -60 comes before minor 1 at -80, and
        // the OTHER beacon at -50 is left out. Each unit's getMajor gives the beacon's minor.
        assertEquals("2 1 ", answer());
        remote.unregisterScanCallback(callback);
        // Removing the only screen callback stops the LE scan.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void farFromEveryCarParkTheServiceSleeps() {
        // A second mall row in another city; the fixes below are measured against 10086, the
        // nearer one.
        addMall("10010", 39.90, 116.40);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        service.motionStateTracker.addState(new MotionState(System.currentTimeMillis(), 4));
        // Posts message 10000 to the service handler with a drive as the latest motion state;
        // runHandler(0) then handles it at once.
        service.handler.sendEmptyMessage(10000);
        runHandler(0);
        // About 220 m from a car park: keep going, and look again in 15 minutes.
        shadowOf(locations).simulateLocation(fix(31.242, 121.47));
        runHandler(0);
        assertFalse(service.isStopping);
        runHandler(900);
        // About 10 km away: sleep until the drive could reach it.
        shadowOf(locations).simulateLocation(fix(31.33, 121.47));
        runHandler(0);
        assertTrue(service.isStopping);
        assertTrue(shadowOf(service).isStoppedBySelf());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The service stopped itself and left an alarm with a trigger time above 400000.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > 400000);
    }

    private static Location fix(double lat, double lng) {
        // Accuracy, wall-clock time and elapsed-realtime time are all set so the fix is complete
        // and current when the location manager delivers it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void bluetoothOffStopsTheScan() throws RemoteException {
        remote.registerRecordCallback(new RecordAnswer());
        assertEquals(1, service.scanner.getState());
        // A screen listening as well does not take the service's place.
        BluetoothStateListener screen = new BluetoothStateListener() {
            @Override
            public void onBluetoothOn(String tag) {
            }

            @Override
            public void onBluetoothOff(String tag) {
                answers.add("off");
            }
        };
        BluetoothReceiver.getInstance().addListener(screen);
        // Sends the system's Bluetooth-off broadcast; idling the main looper then delivers it to
        // the receivers before the checks run.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // BluetoothReceiver is a shared instance, so the extra listener is removed before it can
        // outlive the test.
        BluetoothReceiver.getInstance().removeListener(screen);
        assertEquals(0, service.scanner.getState());
        // poll() does not wait here: the broadcast was delivered during idle, so the screen's
        // listener has already run.
        assertEquals("off", answers.poll());
    }

    @Test
    public void aScreenRegisteringTwiceStopsItsReportsWithOneUnregister() throws Exception {
        ScanResultCallbackStub callback = new ScanResultCallbackStub() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            public void onListChanged(List list) {
            }

            @Override
            public void onStateChanged(String state, boolean isRecording) {
            }
        };
        remote.registerScanCallback(callback);
        remote.registerScanCallback(callback);
        // Two registrations of one callback and a single unregister must leave no screen receiving
        // reports.
        remote.unregisterScanCallback(callback);
        // Each report round without beacons counts an empty round.
        int rounds = service.emptyRounds;
        // Waits 2.5 s of wall-clock time; an unchanged emptyRounds shows that no report round ran.
        Thread.sleep(2500);
        assertEquals(rounds, service.emptyRounds);
    }

    @Test
    public void aFixClosesTheDatabaseTheCarParksAreReadFrom() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        service.motionStateTracker.addState(new MotionState(System.currentTimeMillis(), 4));
        service.handler.sendEmptyMessage(10000);
        runHandler(0);
        // Snapshot of the databases open before the fix, taken through SQLiteDatabase's hidden
        // getActiveDatabases.
        List<?> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        shadowOf(locations).simulateLocation(fix(31.242, 121.47));
        runHandler(0);
        assertFalse(service.isStopping);
        List<?> left = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        left.removeAll(open);
        // Any database that handling the fix opened must be closed again, so nothing is open
        // beyond the earlier snapshot.
        assertEquals(0, left.size());
    }
}
