/*
 * Exercises MallDataUtil's mall and ad tables on a fresh database per test. Malls are built as
 * MallRecord values and saved directly. Ads are written as JSON text, parsed by AdsParser and
 * stored one entry at a time. Results are read back through getAllMalls, getAllAdsModels and
 * getValidAds and compared as sorted id lists, so the order the database or parser returns does
 * not matter. Ad days are relative to today, so the tests hold on whatever day they run.
 */
package com.melridex.map;

import static org.junit.Assert.assertEquals;

import com.melridex.c.AdsParser;
import com.melridex.service.database.AdEntry;
import com.melridex.service.database.MallRecord;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MallDataUtilTest {
    private MallDataUtil util;

    @Before
    public void openDatabase() throws Exception {
        // The singleton outlives a test; each test starts on its own database file.
        Field instance = MallDataUtil.class.getDeclaredField("instance");
        // The static field is private; nulling it makes getInstance build a new helper instead of
        // returning the one left by an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        util = MallDataUtil.getInstance(RuntimeEnvironment.getApplication(), "melridexCarLocate-db");
    }

    /**
     * Each setter is read back under another name: spid as getMallId, mjid as getMajorId, value as
     * getZipUrl and length as getZipSize.
     */
    private static MallRecord mall(String spid, String name, String hash, String mjid) {
        MallRecord mall = new MallRecord();
        mall.setSpid(spid);
        mall.setName(name);
        mall.setHash(hash);
        mall.setMjid(mjid);
        mall.setValue("http://127.0.0.1:8888/zip/" + spid + ".zip");
        mall.setLength("2048");
        mall.setLat("39.9");
        mall.setLng("116.4");
        return mall;
    }

    /**
     * Today moved by offset days in the default time zone, formatted "yyyy-MM-dd"; for example,
     * day(-1) is yesterday.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * The same from and to serve as both the activity window and the send window. spaceId "10086"
     * is what getMajor returns once the ad is stored.
     */
    private static String ad(String mid, String url, String from, String to) {
        return "{\"activityTimeFrom\":\"" + from + "\",\"activityTimeTo\":\"" + to + "\","
                + "\"cityId\":\"010\",\"image\":\"http://127.0.0.1:8888/img/" + mid + ".png\","
                + "\"mdescription\":\"deal " + mid + "\",\"mid\":\"" + mid + "\","
                + "\"sendTimeFrom\":\"" + from + "\",\"sendTimeTo\":\"" + to + "\","
                + "\"spaceId\":\"10086\",\"spaceName\":\"Mall\",\"title\":\"Ad " + mid + "\","
                + "\"url\":\"" + url + "\"}";
    }

    /** Parses an ads answer and stores each ad, as the ads check does. */
    private void storeAds(String... ads) {
        AdsParser parser = new AdsParser();
        // The ad objects become one JSON array, the form the parser reads. Its entries come back
        // from a map, so the order in which they are stored is not fixed.
        String json = "[" + String.join(",", ads) + "]";
        parser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        for (Object entry : parser.getEntries().values()) {
            util.addAdsModel((AdEntry) entry);
        }
    }

    /**
     * Anything that is not an AdEntry is cast to MallRecord, so another type throws
     * ClassCastException. Sorting makes the result comparable with fixed lists.
     */
    private static List<String> ids(List<?> entries) {
        List<String> ids = new ArrayList<String>();
        for (Object entry : entries) {
            ids.add(entry instanceof AdEntry ? ((AdEntry) entry).getMid() : ((MallRecord) entry).getMallId());
        }
        java.util.Collections.sort(ids);
        return ids;
    }

    @Test
    public void storesMallsAndAdsAndReadsThemBack() {
        util.saveMallData(mall("1001", "North Mall", "h1", "10086"));
        util.saveMallData(mall("1002", "South Mall", "h2", "10087"));
        storeAds(ad("a1", "http://deal/1", day(-1), day(1)), ad("a2", "http://deal/2", day(0), day(3)),
                ad("a3", "http://deal/3", day(-5), day(0)));

        List<?> malls = util.getAllMalls();
        assertEquals(List.of("1001", "1002"), ids(malls));
        MallRecord north = (MallRecord) malls.get(ids(malls).indexOf("1001"));
        assertEquals("North Mall", north.getMallName());
        assertEquals("10086", north.getMajorId());
        assertEquals("http://127.0.0.1:8888/zip/1001.zip", north.getZipUrl());
        // The size is stored as the text "2048" and read back as a number.
        assertEquals(2048, Integer.valueOf(north.getZipSize()).intValue());

        List<?> ads = util.getAllAdsModels();
        assertEquals(List.of("a1", "a2", "a3"), ids(ads));
        AdEntry first = (AdEntry) ads.get(ids(ads).indexOf("a1"));
        assertEquals("deal a1", first.getContent());
        assertEquals("10086", first.getMajor());
        // A parsed ad is stored with show flag 0 and type 0.
        assertEquals(Integer.valueOf(0), first.getShowFlag());
        assertEquals(Integer.valueOf(0), first.getType());
    }

    @Test
    public void savingAMallReplacesTheOneWithTheSameMallId() {
        util.saveMallData(mall("1001", "North Mall", "old", "10086"));
        // Both saves use spid 1001, so the second must replace the first; the hash tells which one
        // survived.
        util.saveMallData(mall("1001", "North Mall", "new", "10086"));

        List<?> malls = util.getAllMalls();
        assertEquals(1, malls.size());
        assertEquals("new", ((MallRecord) malls.get(0)).getHash());
    }

    @Test
    public void anAdWhoseUrlIsStoredIsNotAddedAgain() {
        storeAds(ad("a1", "http://deal/1", day(0), day(1)));
        // The second batch repeats a1 with the same URL, so only a2 is added and a1 stays single.
        storeAds(ad("a1", "http://deal/1", day(0), day(1)), ad("a2", "http://deal/2", day(0), day(1)));

        assertEquals(List.of("a1", "a2"), ids(util.getAllAdsModels()));
    }

    @Test
    public void validAdsAreTheAllowedOnesWhoseDaysHoldToday() {
        // "today" starts and ends today, which makes both bounds inclusive. "later" starts
        // tomorrow and "over" ended yesterday.
        storeAds(ad("today", "u1", day(0), day(0)), ad("running", "u2", day(-2), day(2)),
                ad("later", "u3", day(1), day(4)), ad("over", "u4", day(-4), day(-1)),
                ad("hidden", "u5", day(-1), day(1)));
        // The user's delete must keep "hidden" out of getValidAds even though its days are
        // current.
        util.userDeleteAdsModel(byMid("hidden"));

        // "later" is left out because it has not started yet, but unlike "over" it stays stored.
        assertEquals(List.of("running", "today"), ids(util.getValidAds()));
        // The expired ad is gone from the database; the user's delete keeps its row.
        assertEquals(List.of("hidden", "later", "running", "today"), ids(util.getAllAdsModels()));
    }

    @Test
    public void revokingAPlainAdDeletesIt() {
        storeAds(ad("plain", "u1", day(0), day(1)), ad("kept", "u2", day(0), day(1)));
        // The ad is fetched from storage first, so the entry revoked is the stored one with its
        // database fields.
        util.revokeAdsModel(byMid("plain"));
        assertEquals(List.of("kept"), ids(util.getAllAdsModels()));
    }

    /**
     * A linear search over the stored ads. An absent mid throws AssertionError, so the test fails
     * naming that mid.
     */
    private AdEntry byMid(String mid) {
        for (Object entry : util.getAllAdsModels()) {
            if (((AdEntry) entry).getMid().equals(mid)) {
                return (AdEntry) entry;
            }
        }
        throw new AssertionError("no ad " + mid);
    }
}
