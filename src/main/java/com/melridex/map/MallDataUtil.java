/*
 * Gives one shared entry point to the account's local SQLite database. The instance opens the
 * database on first use and offers small load, insert and update methods over the mall, beacon and
 * ad DAOs. Ads are matched by URL: callers add, revoke or hide them. Both ad queries first purge
 * ads whose end date has passed, then keep only ads that are not forbidden and whose inclusive
 * start-to-end day range covers today. Saving a mall replaces any stored record with the same mall
 * id.
 */
package com.melridex.map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melridex.service.database.AdEntry;
import com.melridex.service.database.AdsModelDao;
import com.melridex.service.database.AdsSession;
import com.melridex.service.database.BeaconBaseUnitDao;
import com.melridex.service.database.BeaconSession;
import com.melridex.service.database.CarLocateDao;
import com.melridex.service.database.CarLocateDbHelper;
import com.melridex.service.database.MallDataDao;
import com.melridex.service.database.MallRecord;
import com.melridex.service.database.MallSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Data访问类，所有的数据库操作都通过此类
 *
 * @Components: 
 * -1. daoSession,分别生成mallSession，beaconSession，adsSession
 * 0. instance
 * 1. database
 * 2. mallDao
 * 3. beaconDao
 * 4. adsModelDao
 *
 * @Methods:
 * 0. getInstance 单例模式
 * 1. getAllMalls
 * 2. addAdsModel
 * 3. saveMallData
 * 4. getBeaconBaseUnits
 * 5. updateAdsModel
 * 6. getAllAdsModels
 * 7. revokeAdsModel
 * 8. getValidAds
 * 9. getDisplayableAds
 * 10.userDeleteAdsModel
 * 11.deleteExpiredAds
 */
public class MallDataUtil {

    /**
     * Shared instance; once it is set, getInstance returns it whatever context or account is
     * passed later, so the first account decides which database is used.
     */
    private static MallDataUtil instance = null;
    private SQLiteDatabase database;
    private MallDataDao mallDataDao;
    private BeaconBaseUnitDao beaconBaseUnitDao;
    private AdsModelDao adsModelDao;

    private MallSession mallSession;
    private BeaconSession beaconSession;
    private AdsSession adsSession;
    private CarLocateDao daoSession;

    /**
     * 单例模式
     */
    private MallDataUtil() {
    }

    /**
     * 初始化函数,主要是生成数据库databse，数据访问dao等
     */
    private MallDataUtil(Context context, String currentAccount) {
        // The account name is passed to the helper; the writable database it opens backs every DAO
        // below, so it is obtained before the DAO root that wraps it is built.
        CarLocateDbHelper helper = new CarLocateDbHelper(context, currentAccount, null);
        database = helper.getWritableDatabase();
        daoSession = new CarLocateDao(database);

        // Each DAO is taken from its session, so the session is fetched first.
        mallSession = daoSession.getMallSession();
        mallDataDao = mallSession.getMallDataDao();

        beaconSession = daoSession.getBeaconSession();
        beaconBaseUnitDao = beaconSession.getBeaconBaseUnitDao();
        adsSession = daoSession.getAdsSession();
        adsModelDao = adsSession.getAdsModelDao();
    }

    /**
     * 获取当前db的唯一对象
     *
     * @param context        上下文
     * @param currentAccount 用户名
     */
    public static MallDataUtil getInstance(Context context,
                                           String currentAccount) {
        // The first call opens the database; every later call returns that same instance and
        // ignores its arguments.
        if (instance == null) instance = new MallDataUtil(context,
                currentAccount);
        return instance;
    }

    /**
     * 获取全部商场的数据
     *
     * @return List<MallData>
     */
    public List getAllMalls() {
        return mallDataDao.loadAll();
    }

    /**
     * 向数据库中插入一条AdsModel记录
     */
    public void addAdsModel(AdEntry adsModel) {
        // Duplicates are found by URL over every stored ad: if any stored ad has the same URL, the
        // new one is not inserted. For example, stored URLs a and b plus an incoming b still
        // leaves two rows.
        List<AdEntry> storedAds = adsModelDao.loadAll();
        boolean alreadyStored = false;
        String url = adsModel.getUrl();
        for (AdEntry a : storedAds) {
            if (a.getUrl().equals(url)) {
                alreadyStored = true;
                Log.d("MallDataUtil", "addAdsModel add break");
                break;
            }
        }
        if (!alreadyStored) {
            adsModelDao.insert(adsModel);
            Log.d("MallDataUtil", "addAdsModel add success");
        }
    }

    /**
     * 保存路径查询返回的商场数据
     *
     * @param mallData 需要存下来的MallData
     */
    public void saveMallData(MallRecord mallData) {
        // The first stored record with the same mall id is deleted, then the new record is always
        // inserted, so saving an unknown mall simply adds it.
        List<MallRecord> mallList = mallDataDao.loadAll();
        for (int j = 0; j < mallList.size(); j++) {
            MallRecord mall = mallList.get(j);
            if (mall.getMallId().equals(mallData.getMallId())) {
                Log.d("CheckTask:", "mallid:  " + mall.getMallId() + "mall.getMallzip:  " + mall.getMallZip()
                        + "   mallData.getMallzip:  " + mallData.getMallZip());

                mallDataDao.delete(mall);
                break;
            }
        }
        mallDataDao.insert(mallData);
        Log.d("DaoExample", "Inserted new note, ID: " + mallData.getId());
    }

    /**
     * 获取当前地图的beacon信标的全部记录
     *
     * @return List<BeaconBaseUnit>
     */
    public List getBeaconBaseUnits() {
        return beaconBaseUnitDao.loadAll();
    }

    /**
     * 更新一条记录
     *
     * @param adsModel
     */
    public void updateAdsModel(AdEntry adsModel) {
        // Writes the entity's current fields back to its existing row; revoke and user-delete call
        // this after changing one field.
        adsModelDao.update(adsModel);
        Log.d("MallDataUtil", "updateAdsModel");
    }

    /**
     * 获取当前db的全部adsmodel数据 return List<adsmodel>
     */
    public List getAllAdsModels() {
        return adsModelDao.loadAll();
    }

    /**
     * 撤销当前adsmodel：类型为0时删除，否则将状态置为2
     */
    public void revokeAdsModel(AdEntry adsmodel) {
        // Only the first stored ad whose URL matches is acted on; with no match nothing changes
        // and only the final log line is written.
        List<AdEntry> storedAds = adsModelDao.loadAll();
        String currentUrl = adsmodel.getUrl();
        Iterator<AdEntry> iterator = storedAds.iterator();
        while (iterator.hasNext()) {
            AdEntry a = iterator.next();
            if (a.getUrl().equals(currentUrl)) {
                // Ads of type 0 are removed outright; any other type is kept with state 2, so its
                // row stays as revoked.
                if (a.getAdType().equals(0)) {
                    adsModelDao.delete(a);
                } else {
                    a.setAdsState(2);// AdsState = 2;
                    updateAdsModel(a);
                }
                Log.d("MallDataUtil", "revokeAdsModel revoke success");
                break;
            }
        }
        Log.d("MallDataUtil", "revokeAdsModel over");
    }

    /**
     * 返回当前有效的全部实体adsmodel数据 adsmodel定义：forbidden==0且
     * 当前时间属于【start_date,end_date］区间的广告数据
     *
     * @return 当前有效的adsModels
     */
    public List getValidAds() {
        // Expired ads are purged first, so the date filter below only sees ads ending today or
        // later, plus any whose end date does not parse.
        deleteExpiredAds();
        Calendar c = Calendar.getInstance();
        String nowtime;
        // Today as year-month-day without zero padding; MONTH is zero-based, hence the +1. The
        // yyyy-MM-dd parser still reads single-digit fields, and the parsed Date falls at local
        // midnight, so the comparisons below work on whole days.
        nowtime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH);
        List<AdEntry> adsList = adsModelDao.queryBuilder()
                .where(AdsModelDao.Properties.Forbidden.eq(0)).list();
        List<AdEntry> usefulAdsList = new ArrayList<AdEntry>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = null;
        try {
            currentDate = sdf.parse(nowtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If today could not be parsed, every ad that is not forbidden is returned unfiltered.
        if (currentDate != null) {
            for (AdEntry a : adsList) {
                Date startDate;
                Date endDate;
                try {
                    startDate = sdf.parse(a.getStartDate());
                    endDate = sdf.parse(a.getEndDate());
                    // The range is inclusive at both ends: an ad starting and ending today matches
                    // through the equals checks, and one spanning today matches through after and
                    // before.
                    if (currentDate.equals(startDate) || currentDate.equals(endDate) ||
                            (currentDate.after(startDate) && currentDate.before(endDate))) {
                        usefulAdsList.add(a);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else usefulAdsList = adsList;
        return usefulAdsList;
    }

    /**
     * 返回可以展示的AdsModel adsModel定义：(adType != 0) && (forbidden==0)
     * 且 当前时间属于【start_date,end_date］的广告数据
     */
    public List getDisplayableAds() {
        // Same flow as getValidAds, except that the query also drops ads of type 0, so only ads of
        // other types that are not forbidden and cover today are returned.
        deleteExpiredAds();
        Calendar c = Calendar.getInstance();
        String nowtime;
        nowtime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH);
        List<AdEntry> adsList = adsModelDao.queryBuilder()
                .where(AdsModelDao.Properties.AdType.notEq(0),
                        AdsModelDao.Properties.Forbidden.eq(0)).list();
        List<AdEntry> usefulAdsList = new ArrayList<AdEntry>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = null;
        try {
            currentDate = sdf.parse(nowtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (currentDate != null) {
            for (AdEntry a : adsList) {
                Date startDate;
                Date endDate;
                try {
                    startDate = sdf.parse(a.getStartDate());
                    endDate = sdf.parse(a.getEndDate());
                    if (currentDate.equals(startDate) || currentDate.equals(endDate) ||
                            (currentDate.after(startDate) && currentDate.before(endDate))) {
                        usefulAdsList.add(a);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else usefulAdsList = adsList;
        return usefulAdsList;
    }

    /**
     * 设置禁止当前AdsModel的显示
     *
     * @param adsModel 被删除的广告数据
     */
    public void userDeleteAdsModel(AdEntry adsModel) {
        // Hiding sets forbidden to 1 on the first ad with the same URL instead of deleting it,
        // which removes it from both ad queries because they require forbidden 0.
        List<AdEntry> storedAds = adsModelDao.loadAll();
        String currentUrl = adsModel.getUrl();
        Iterator<AdEntry> iterator = storedAds.iterator();
        while (iterator.hasNext()) {
            AdEntry a = iterator.next();
            if (a.getUrl().equals(currentUrl)) {
                a.setForbidden(1);
                updateAdsModel(a);
                Log.d("MallDataUtil", "userDeleteAdsModel success");
                break;
            }
        }
    }

    /**
     * 删除数据库中当前日期在结束日期之后的所有过期广告
     */
    public void deleteExpiredAds() {
        // Builds today the same unpadded way as the queries.
        Calendar c = Calendar.getInstance();
        String nowtime;
        nowtime = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH);
        List<AdEntry> adsList = getAllAdsModels();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = null, endDate;
        try {
            currentDate = sdf.parse(nowtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (currentDate != null) {
            for (AdEntry a : adsList) {
                try {
                    endDate = sdf.parse(a.getEndDate());
                    // The comparison is strict: an ad whose end date is today is kept, while one
                    // that ended the previous day is deleted.
                    if (currentDate.after(endDate)) {
                        adsModelDao.delete(a);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
