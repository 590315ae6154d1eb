/*
 * Tests the home screen OutsideActivity and the screens reached from it, under Robolectric. setUp
 * clears the MallDataUtil singleton, writes one stored mall straight into the app's database, and
 * registers a real BeaconService's binder so the screen's bind succeeds. Each test launches the
 * screen with a launcher intent, then drives Bluetooth state, fake LE scan results, preferences,
 * buttons or menu items. Screens that the app starts are built by next() from the recorded intent,
 * as the system would build them. Panel text and public fields are read back after the main looper
 * is idled.
 */
package com.melridex.CarAssistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.melridex.CarAssistant.util.ThrottleGuard;
import com.melridex.map.MallDataUtil;
import com.melridex.service.BeaconService;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;
import com.melridex.service.database.MallRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The home screen's jobs, with the screen started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class OutsideActivityTest {
    /**
     * The proximity UUID written into every fake beacon advertisement built by beacon().
     */
    private static final String CAR_PARK_UUID = "7C711E3C-E501-A373-1EC0-E4DCD5510C9F";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default adapter, which each test sets on or off through its shadow before launching.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Created in setUp and destroyed in tearDown; its binder is what the screen receives when it
     * binds.
     */
    private ServiceController<BeaconService> service;
    /**
     * Set only by launch, so tearDown destroys a screen only for tests that launched one.
     */
    private ActivityController<OutsideActivity> screen;

    @Before
    public void setUp() throws Exception {
        // Each test has a database of its own: the app's database singleton starts anew.
        Field instance = MallDataUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A mall with major "10086" is the one that the beacon, saved-car and manual-entry tests
        // expect to see named on the panel.
        MallRecord mall = new MallRecord();
        mall.setSpid("1001");
        mall.setName("North Mall");
        mall.setMjid("10086");
        mall.setLat("39.9");
        mall.setLng("116.4");
        // Inserted through the DAO before any screen starts, so the home screen finds it on its
        // first read.
        new CarLocateDao(new CarLocateDbHelper(app, "melridexCarLocate-db", null).getWritableDatabase())
                .getMallSession().getMallDataDao().insert(mall);
        // The screen binds the real beacon service.
        service = Robolectric.buildService(BeaconService.class).create();
        // Makes bindService for the BeaconService component hand back the created service's own
        // binder; this is why beaconService is non-null after launch.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Null when the test never launched the home screen.
        if (screen != null) {
            screen.destroy();
        }
        service.destroy();
    }

    private OutsideActivity launch() {
        // Uses ACTION_MAIN with CATEGORY_LAUNCHER and an explicit class, the way the launcher
        // starts the app.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, OutsideActivity.class.getName());
        screen = Robolectric.buildActivity(OutsideActivity.class, intent).setup();
        // Runs everything the screen posted during setup before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Requires launch to have run first; otherwise screen is null.
     */
    private List<String> panel() {
        return texts(screen.get().panelView);
    }

    /** Waits for the service's answer to reach the screen's main thread. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, sleeping 50 ms before each idle, about 5 seconds in all. Sleeping
        // first gives the service's thread time to post its answer.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] beacon(int major, int minor) {
        UUID id = UUID.fromString(CAR_PARK_UUID);
        // A 30-byte scan record: 9 header bytes, 16 UUID bytes, 2 for major, 2 for minor and 1
        // signed byte, so 9 + 16 + 2 + 2 + 1 = 30. ByteBuffer writes big-endian, and putShort
        // keeps only the low 16 bits, so majors above 65535 would wrap.
        return ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 0x02, 0x15})
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
    }

    @Test
    public void bluetoothOffOffersToTurnItOnAndThePanelFollowsTheState() {
        shadowOf(adapter).setEnabled(false);
        OutsideActivity activity = launch();
        assertEquals(OutsideActivity.PANEL_BLUETOOTH_OFF, activity.panelState);
        assertTrue(panel().contains(app.getString(R.string.bluetooth_off)));

        // The enable button turns the adapter on. The test then sends the state-change broadcast
        // itself, so the panel is moved only by that broadcast.
        activity.findViewById(R.id.enable_button).performClick();
        assertTrue(adapter.isEnabled());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OutsideActivity.PANEL_NO_PARK, activity.panelState);
        assertTrue(panel().contains(app.getString(R.string.no_park)));
        // Even with no car park nearby, the panel is expected to list the stored mall.
        assertTrue(panel().contains("North Mall"));
    }

    @Test
    public void aBeaconOfAStoredCarParkShowsItsMall() throws Exception {
        shadowOf(adapter).setEnabled(true);
        OutsideActivity activity = launch();
        assertNotNull(activity.beaconService);

        // The single LE scan callback registered by the app receives a result for major 10086 and
        // minor 1 at -60 dBm.
        shadowOf(adapter).getSingleLeScanCallback()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:01"), -60, beacon(10086, 1));
        await(() -> activity.beaconNearby);
        assertEquals(10086, activity.locationMajor);
        assertEquals(OutsideActivity.PANEL_PARK, activity.panelState);
        assertTrue(panel().contains(app.getString(R.string.near_park)));
        assertTrue(panel().contains("North Mall"));
    }

    @Test
    public void noCarParkBeaconLeavesTheCarParkUnknown() throws Exception {
        shadowOf(adapter).setEnabled(true);
        OutsideActivity activity = launch();

        shadowOf(adapter).getSingleLeScanCallback()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:02"), -60, beacon(20000, 1));
        // Major 20000 matches no stored mall. The test waits until the scan callbacks are gone,
        // that is until the scan has stopped, then idles to let the result reach the screen.
        await(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.beaconNearby);
        // locationMajor stays at 0, its value when no car park has been found.
        assertEquals(0, activity.locationMajor);
        assertTrue(panel().contains(app.getString(R.string.no_park)));
    }

    @Test
    public void aSavedCarShowsItsMallAndTheTimeSinceParking() {
        shadowOf(adapter).setEnabled(true);
        SharedPreferences prefs = app.getSharedPreferences("BeaconServicePerf", 0);
        long now = System.currentTimeMillis();
        // Saved state 1 with major 10086, parked five minutes before now.
        prefs.edit().putInt("MBS_CAR_SAVE_STATE", 1).putLong("locationMajor", 10086)
                .putLong("lastCarLocateTimeStamp", now - 5 * 60 * 1000).commit();
        OutsideActivity activity = launch();
        assertTrue(panel().contains("North Mall"));
        assertEquals("5分钟前", activity.timeText.getText().toString());

        // Each age gets an extra second, so it sits just past its whole minutes. 59 stays in
        // minutes, 60 moves to hours, 1439 still shows 23 hours because whole hours are rounded
        // down, 1440 moves to days, and 2879 still shows one day.
        long[] agesInMinutes = {59, 60, 23 * 60 + 59, 24 * 60, 2 * 24 * 60 - 1};
        String[] labels = {"59分钟前", "1小时前", "23小时前", "1天前", "1天前"};
        for (int i = 0; i < agesInMinutes.length; i++) {
            prefs.edit().putLong("lastCarLocateTimeStamp", now - agesInMinutes[i] * 60 * 1000 - 1000).commit();
            // Sends what = 6 to uiHandler and idles so the label is recomputed from the new
            // timestamp before it is read.
            activity.uiHandler.sendEmptyMessage(6);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(labels[i], activity.timeText.getText().toString());
        }
        java.util.Calendar parked = java.util.Calendar.getInstance();
        parked.add(java.util.Calendar.DAY_OF_MONTH, -3);
        prefs.edit().putLong("lastCarLocateTimeStamp", parked.getTimeInMillis()).commit();
        activity.uiHandler.sendEmptyMessage(6);
        shadowOf(Looper.getMainLooper()).idle();
        // Three days back is expected to switch to month-day form. Calendar.MONTH is zero-based,
        // hence the +1, and neither part is padded; 5 March reads "3-5".
        assertEquals((parked.get(java.util.Calendar.MONTH) + 1) + "-" + parked.get(java.util.Calendar.DAY_OF_MONTH),
                activity.timeText.getText().toString());
    }

    @Test
    public void theUpdateCheckAnswersNoUpdate() {
        shadowOf(adapter).setEnabled(true);
        OutsideActivity activity = launch();
        // The quiet check at start says nothing when there is no update.
        assertNull(ShadowToast.getLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a button that ThrottleGuard lets through once a second. */
    private static void clickThrottled(View button) throws Exception {
        // Sets the static lastCallTime to 0 so an earlier click within the last second cannot
        // swallow this one.
        Field last = ThrottleGuard.class.getDeclaredField("lastCallTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        button.performClick();
    }

    /** The screen that was started last, started as the system starts it. */
    private <T extends Activity> T next(Class<T> type) {
        // Takes the oldest intent still queued on the application and checks that it targets the
        // expected class before building the screen from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Menu menuOf(Activity activity) {
        // PopupMenu only supplies an empty Menu; onCreateOptionsMenu fills it so that real items
        // can be found by id.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** The screen that an item of the home screen's options menu opens. */
    private <T extends Activity> T fromMenu(int item, Class<T> type) {
        OutsideActivity home = launch();
        shadowOf(app).clearNextStartedActivities(); // the intro video
        // The item must report itself handled; the started screen is then taken from the queue.
        assertTrue(home.onOptionsItemSelected(menuOf(home).findItem(item)));
        return next(type);
    }

    @Test
    public void theIntroVideoShowsAtLaunchPlaysAndClosesWhenDoneOrSkipped() {
        // Registers a 96x64 frame at time 0 for the splash video's resource URI, so the frame read
        // for the cover returns a bitmap.
        ShadowMediaMetadataRetriever.addFrame(app, Uri.parse("android.resource://" + app.getPackageName() + "/"
                + R.raw.splashvideo), 0, Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888));
        launch();
        // Peeked, not taken, so the same intent can build the second splash screen after next()
        // has consumed it.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        SplashVideoActivity splash = next(SplashVideoActivity.class);
        // The cover holds the video's first frame, blurred to the cover's size over 8.
        assertEquals(splash.coverImage.getWidth() / 8, splash.coverImage.getDrawable().getIntrinsicWidth());
        ShadowVideoView video = shadowOf(splash.videoView);
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.splashvideo));

        splash.findViewById(R.id.splash_play).performClick();
        assertEquals(View.INVISIBLE, splash.coverView.getVisibility());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // A tap on the playing video shows the seconds left.
        video.setDuration(15000);
        splash.videoView.seekTo(3400);
        splash.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.bottomPanel.getVisibility());
        assertEquals("11s", splash.subtitleView.getText().toString());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(splash.isFinishing());

        // A second splash screen from the same intent checks the skip button on its own.
        SplashVideoActivity skipped = Robolectric.buildActivity(SplashVideoActivity.class, intent).setup().get();
        skipped.findViewById(R.id.splash_cover_skip).performClick();
        assertTrue(skipped.isFinishing());
    }

    /** A share from the home screen's menu: the share sheet it opens, and what a pick there sends. */
    private IntentSender share(OutsideActivity home) {
        // Returns the IntentSender that the chooser fires when a target is picked; firing it
        // stands for the user's pick.
        assertTrue(home.onOptionsItemSelected(menuOf(home).findItem(R.id.action_share)));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
    }

    @Test
    public void eachShareTellsItsOwnResultOnce() throws Exception {
        OutsideActivity home = launch();
        shadowOf(app).clearNextStartedActivities(); // the intro video
        share(home); // dismissed without a pick
        // The first share is never fired and the second is fired once with code 0, so exactly one
        // toast proves that each share reports only its own pick.
        share(home).sendIntent(app, 0, null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAutoUpdateSettingIsSavedAndReadBack() {
        OptionActivity option = fromMenu(R.id.action_option, OptionActivity.class);
        Switch autoUpdate = (Switch) option.findViewById(R.id.option_autoupdate_switch);
        // Auto update on a mobile network is expected to be on when nothing has been saved yet.
        assertTrue(autoUpdate.isChecked());
        autoUpdate.performClick();
        assertFalse(app.getSharedPreferences("BeaconServicePerf", 0).getBoolean("MobileNetworkAutoUpdate", true));
        option.findViewById(R.id.option_back_button).performClick();
        assertTrue(option.isFinishing());

        // A new OptionActivity reads the stored false back and shows the switch off.
        OptionActivity again = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.option_autoupdate_switch)).isChecked());
    }

    @Test
    public void helpOpensFromTheHomeScreenAndItsMenuAndCloses() throws Exception {
        OutsideActivity home = launch();
        shadowOf(app).clearNextStartedActivities();
        clickThrottled(home.findViewById(R.id.help_button));
        // Help is started for a result with request code 300, the same code used by the more-parks
        // button.
        assertEquals(300, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        HelpActivity2 page = next(HelpActivity2.class);
        page.findViewById(R.id.help2_close).performClick();
        assertTrue(page.isFinishing());

        HelpActivity help = fromMenu(R.id.action_help, HelpActivity.class);
        help.findViewById(R.id.help_close).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void howItWorksLeadsToWhatItNeeds() {
        WorkDescriptionActivity work = fromMenu(R.id.action_work_description, WorkDescriptionActivity.class);
        work.findViewById(R.id.work_description_competence).performClick();
        CompetenceActivity competence = next(CompetenceActivity.class);
        competence.findViewById(R.id.competence_close).performClick();
        assertTrue(competence.isFinishing());
        work.findViewById(R.id.work_description_close).performClick();
        assertTrue(work.isFinishing());
    }

    @Test
    public void feedbackIsSentFromTheMenu() throws Exception {
        FeedbackActivity feedback = fromMenu(R.id.action_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText(" 地图没有更新 ");
        feedback.onOptionsItemSelected(menuOf(feedback).findItem(R.id.action_send));
        assertEquals("地图没有更新\n",
                new String(Files.readAllBytes(new File(app.getFilesDir(), "feedback_outbox.txt").toPath()), "UTF-8"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void anEnteredMajorMakesTheHomeScreenShowASavedCar() throws Exception {
        shadowOf(adapter).setEnabled(true);
        cheweiActivity chewei = fromMenu(R.id.action_chewei, cheweiActivity.class);
        // an empty field saves nothing
        chewei.minorInput.setText("7");
        chewei.findViewById(R.id.inputSave).performClick();
        assertEquals(0, app.getSharedPreferences("BeaconServicePerf", 0).getInt("MBS_CAR_SAVE_STATE", 0));
        // With the major filled in, save succeeds, and the chewei button starts a new home screen
        // for the saved car.
        chewei.majorInput.setText("10086");
        chewei.findViewById(R.id.inputSave).performClick();
        chewei.findViewById(R.id.chewei).performClick();

        // a second home screen opens over the first one
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OutsideActivity.class.getName(), intent.getComponent().getClassName());
        // The first home screen is paused and stopped, as when another screen covers it.
        screen.pause().stop();
        ActivityController<OutsideActivity> second = Robolectric.buildActivity(OutsideActivity.class, intent).setup();
        OutsideActivity home = second.get();
        assertEquals(OutsideActivity.PANEL_PARK, home.panelState);
        assertTrue(texts(home.panelView).contains(app.getString(R.string.car_parked)));
        assertTrue(texts(home.panelView).contains("North Mall"));

        // once it and the entry close, the first one is shown, shows the car and works
        second.pause().stop().destroy();
        chewei.onBackPressed();
        // Hands the first screen the entry screen's cancelled result, then brings it back through
        // restart, start and resume.
        shadowOf(screen.get()).receiveResult(chewei.getIntent(), Activity.RESULT_CANCELED, null);
        screen.restart().start().resume();
        assertTrue(texts(screen.get().panelView).contains(app.getString(R.string.car_parked)));
        // The help button still opening help shows that the returning screen handles input again.
        clickThrottled(screen.get().findViewById(R.id.help_button));
        assertEquals(HelpActivity2.class.getName(),
                shadowOf(screen.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void moreParksShowsTheLogosOfAllMallsTwoARow() throws Exception {
        File logo = new File(app.getFilesDir(), "logo.png");
        // A 20x10 PNG in the files folder serves as the stored logo of both added malls.
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String id : new String[] {"1002", "1003"}) {
            MallRecord mall = new MallRecord();
            mall.setSpid(id);
            mall.setName("Mall " + id);
            mall.setMjid(id);
            mall.setLat("39.9");
            mall.setLng("116.4");
            mall.setLogoUrl("http://127.0.0.1/" + id + ".png");
            mall.setLogoPath(logo.getPath());
            // Each mall is inserted through a fresh helper before the screen launches, so all
            // three malls are stored when it reads them.
            new CarLocateDao(new CarLocateDbHelper(app, "melridexCarLocate-db", null).getWritableDatabase())
                    .getMallSession().getMallDataDao().insert(mall);
        }
        shadowOf(adapter).setEnabled(true);
        OutsideActivity home = launch();
        shadowOf(app).clearNextStartedActivities();
        clickThrottled(home.findViewById(R.id.more_parks_button));
        assertEquals(300, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        MoreParkActivity parks = next(MoreParkActivity.class);

        // Three malls: a row of two, then a row of one; the two stored logos are shown.
        assertEquals(2, parks.parkList.getChildCount());
        int[] perRow = {2, 1};
        int logos = 0;
        for (int row = 0; row < 2; row++) {
            android.view.ViewGroup images = (android.view.ViewGroup) parks.parkList.getChildAt(row);
            assertEquals(perRow[row], images.getChildCount());
            for (int i = 0; i < images.getChildCount(); i++) {
                logos += ((android.widget.ImageView) images.getChildAt(i)).getDrawable() == null ? 0 : 1;
            }
        }
        // Only the two added malls have a logo path, and the first mall has none, so two images
        // carry drawables.
        assertEquals(2, logos);
        // The map text closes the list and returns to the home screen.
        parks.findViewById(R.id.map_park_text).performClick();
        assertTrue(parks.isFinishing());
    }
}
