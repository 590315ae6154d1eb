/*
 * Robolectric tests of the ad flow. Each test runs against its own map server, which setUp starts
 * and tearDown stops before calling OfflineDataTest.resetSingletons. check starts the push service
 * and waits until its log shows the ads arrived. ads reads them back through MallDataUtil, and row
 * builds a list row through the screen's adapter. The tests cover storing ads without duplicates,
 * the paged deals list, opening an ad's page, the home screen's red dot, and the ad shown once
 * after a new car record.
 */
package com.melridex.CarAssistant;

import static com.melridex.CarAssistant.OfflineDataTest.await;
import static com.melridex.CarAssistant.OfflineDataTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melridex.CarAssistant.util.ThrottleGuard;
import com.melridex.map.MallDataUtil;
import com.melridex.mapserver.MapServer;
import com.melridex.service.BeaconService;
import com.melridex.service.database.AdEntry;
import com.melridex.service.database.MallRecord;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The malls' ads: the check against the stand-in map server, the deals list and an ad's page. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MapServer server;

    @Before
    public void setUp() throws Exception {
        server = OfflineDataTest.startServer(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        OfflineDataTest.resetSingletons();
    }

    private List<AdEntry> ads() {
        // Each call asks MallDataUtil for the instance of melridexCarLocate-db and reads every
        // stored ad afresh.
        return MallDataUtil.getInstance(app, "melridexCarLocate-db").getAllAdsModels();
    }

    /** The list's row of the deal with the given title, made anew or from a recycled row. */
    private static View row(AdsListActivity deals, String title, View recycled) {
        // Only the rows the adapter holds are searched, so a title beyond the loaded page throws
        // an AssertionError naming that title.
        for (int i = 0; i < deals.adapter.getCount(); i++) {
            if (title.equals(deals.adapter.getAdAt(i).getTitle())) {
                // Passing a recycled row exercises the adapter's reuse path, where the old state
                // of a row has to be reset.
                return deals.adapter.getView(i, recycled, deals.listView);
            }
        }
        throw new AssertionError(title);
    }

    /** Starts the app's service, which asks for the ads, and waits until they are stored. */
    private void check(int times) throws Exception {
        // A new service is built on every call, so each call triggers one more ads request.
        Robolectric.buildService(DiaodaoPushService.class).create().startCommand(0, 1);
        // Logs pile up during a test, so the count is cumulative, and the second call of a test
        // waits for 2. The count must equal times exactly, so an extra "ads received" entry keeps
        // the wait from ending.
        await(() -> ShadowLog.getLogsForTag("DiaodaoPushService").stream()
                .filter(log -> log.msg.equals("ads received")).count() == times);
    }

    @Test
    public void theAdsCheckStoresTheSampleAdsOnce() throws Exception {
        check(1);
        assertEquals(3, ads().size());
        AdEntry ad = ads().stream().filter(a -> a.getMid().equals("ad1001-1")).findFirst().get();
        assertEquals("1001", ad.getMajor());
        assertEquals("http://127.0.0.1:8888/img/deal1.png", ad.getImageUrl());
        assertEquals("2099-12-31", ad.getEndDate());
        // The second request returns the same ads and the count stays at 3, so the stored ads are
        // not duplicated.
        check(2);
        assertEquals(3, ads().size());
    }

    private AdsListActivity dealsWithMoreThanAPage() throws Exception {
        check(1);
        // Twenty extra ads plus the three from the server make 23, which is more than the list's
        // page of 20.
        for (int i = 0; i < 20; i++) {
            AdEntry ad = new AdEntry();
            ad.setMid("extra" + i);
            ad.setUrl("http://127.0.0.1:8888/img/deal1.html?" + i);
            ad.setImage("http://127.0.0.1:8888/img/deal1.png");
            ad.setTitle("Deal " + i);
            ad.setActivityTimeFrom("2020-01-01");
            ad.setActivityTimeTo("2099-12-31");
            ad.setStatus(0);
            MallDataUtil.getInstance(app, "melridexCarLocate-db").addAdsModel(ad);
        }
        return Robolectric.buildActivity(AdsListActivity.class).setup().get();
    }

    @Test
    public void theDealsListShowsTwentyAPageAndMarksTheExpiredOne() throws Exception {
        AdsListActivity deals = dealsWithMoreThanAPage();
        // The first page holds 20 of the 23 ads, and a footer offers the rest.
        assertEquals(20, deals.adapter.getCount());
        assertEquals(1, deals.listView.getFooterViewsCount());
        View valid = row(deals, "Winter sale", null);
        assertTrue(texts(valid).contains("30% off coats on floor 1"));
        assertEquals(View.GONE, valid.findViewById(R.id.expired_item).getVisibility());
        View expired = row(deals, "Summer fair", null);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.expired_item).getVisibility());
        // the expired row, recycled for a valid deal, loses the mark
        assertEquals(View.GONE, row(deals, "Free parking", expired).findViewById(R.id.expired_item).getVisibility());
        // the image comes through the disk cache
        await(() -> ((ImageView) valid.findViewById(R.id.image_item)).getDrawable() != null);

        // The footer first shows the loading text. Idling the main looper then runs the load,
        // which adds the last 3 rows (20 + 3 = 23) and removes the footer because nothing is left.
        deals.footerView.performClick();
        assertEquals(deals.getString(R.string.loading), deals.loadingText.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(23, deals.adapter.getCount());
        assertEquals(0, deals.listView.getFooterViewsCount());
    }

    @Test
    public void tappingADealOpensItsPage() throws Exception {
        AdsListActivity deals = dealsWithMoreThanAPage();
        row(deals, "Free parking", null).performClick();
        // The ad's mid travels as an extra, and the details screen loads that ad's url into its
        // WebView.
        Intent page = shadowOf(deals).getNextStartedActivityForResult().intent;
        assertEquals("ad1001-2", page.getStringExtra("mid"));
        AdsDetailsActivity details = Robolectric.buildActivity(AdsDetailsActivity.class, page).setup().get();
        assertEquals("http://127.0.0.1:8888/img/deal2.html", shadowOf(details.webView).getLastLoadedUrl());
    }

    @Test
    public void theHomeScreensDealsIconCarriesTheRedDotUntilTapped() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("BeaconServicePerf", 0);
        // With the flag set before setup, the home screen must show the red variant of the logo.
        prefs.edit().putBoolean("haveRedPoint", true).commit();
        OutsideActivity home = Robolectric.buildActivity(OutsideActivity.class).setup().get();
        assertEquals(R.drawable.pic_public_logo_red, shadowOf(home.redPointIcon.getDrawable()).getCreatedFromResId());

        // no other tap of the last second holds this one back
        OfflineDataTest.set(ThrottleGuard.class, null, "lastCallTime", 0L);
        home.redPointIcon.performClick();
        // The tap clears the flag, switches to the plain logo and opens the deals list for result.
        assertFalse(prefs.getBoolean("haveRedPoint", true));
        assertEquals(R.drawable.pic_public_logo, shadowOf(home.redPointIcon.getDrawable()).getCreatedFromResId());
        assertEquals(AdsListActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNewCarRecordInAMallWithAnUnshownAdOpensItsAdOnceAndSetsTheRedDot() throws Exception {
        // The ads, the mall and the saved car all carry major 1001, which links them to each
        // other.
        check(1);
        MallRecord mall = new MallRecord();
        mall.setSpid("m1001");
        mall.setName("Sample Mall");
        mall.setMjid("1001");
        MallDataUtil.getInstance(app, "melridexCarLocate-db").saveMallData(mall);
        // the car just recorded by the beacon service in that mall's car park
        SharedPreferences prefs = app.getSharedPreferences("BeaconServicePerf", 0);
        // State 1 with major 1001, a current timestamp and isNewBeacon set to true describe the
        // car just recorded, which the screen reacts to.
        prefs.edit().putInt("MBS_CAR_SAVE_STATE", 1).putLong("locationMajor", 1001)
                .putLong("lastCarLocateTimeStamp", System.currentTimeMillis()).putBoolean("isNewBeacon", true).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ServiceController<BeaconService> beacons = Robolectric.buildService(BeaconService.class).create();
        // Binding to BeaconService is answered with the binder of the service built above, so the
        // map screen talks to that real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                beacons.get().onBind(new Intent()));
        ActivityController<InsideActivity> inside = Robolectric.buildActivity(InsideActivity.class).setup();
        try {
            assertTrue(prefs.getBoolean("haveRedPoint", false));
            // The screen started the ad directly, not for result, and set the parksuccess extra.
            Intent ad = shadowOf(inside.get()).getNextStartedActivity();
            assertTrue(ad.getBooleanExtra("parksuccess", false));
            PushActivity push = Robolectric.buildActivity(PushActivity.class, ad).setup().get();
            List<String> shown = texts(push.findViewById(R.id.push_content));
            assertTrue(shown.contains("记录车位成功 欢迎光临Sample Mall"));
            assertTrue(shown.contains(push.pendingRecord.getTitle()));
            // Showing the ad once sets its show count to 1, while showFlag 1 is set on all three
            // stored ads, not only on the one shown.
            assertEquals(Integer.valueOf(1), ads().stream().filter(a -> a.getMid().equals(push.pendingRecord.getMid()))
                    .findFirst().get().getShowCount());
            assertTrue(ads().stream().allMatch(a -> a.getShowFlag().equals(1)));

            // the screen comes back: the ad is not shown again
            inside.pause().stop().start().resume();
            assertEquals(null, shadowOf(inside.get()).getNextStartedActivity());
        } finally {
            // The screen is torn down before the service in every case, even when an assertion
            // failed.
            inside.pause().stop().destroy();
            try {
                beacons.destroy();
            } catch (IllegalArgumentException e) {
                // Robolectric drops the shared Bluetooth receiver at the screen's unregister.
            }
        }
    }
}
