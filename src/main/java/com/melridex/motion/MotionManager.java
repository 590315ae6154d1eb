/*
 * Runs detection in two stages. The Samsung activity notification, started by start(), feeds
 * ActivityChangeListener; when it reports state 4, the manager registers accelerometer and gravity
 * listeners under a partial wake lock to confirm driving. Package-private fields are shared with
 * those listeners: GravityListener writes holdState, while AccelListener fills accelSamples, reads
 * holdState and screenOn, and fills resultQueue with analyzeSamples results. analyzeSamples merges
 * near-equal neighbours, splits the samples into local peaks and valleys, and averages each peak's
 * amplitude and its rate over the enclosing valley-to-valley interval. States are reported through
 * stateListener, and lastState holds the previously reported one.
 */
package com.melridex.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;

import com.melridex.motion.filter.Filter;
import com.melridex.motion.filter.MovingAverageFilter;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionActivityNotification;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MotionManager implements MotionDetector {
    final Logger log = LogFactory.createLogger( MotionManager.class);

    private Context context;
    /**
     * Set only after the activity notification starts successfully and cleared by stop; while set,
     * start does nothing and returns false.
     */
    private boolean starting;
    /** 记录上次状态: 第一次的话为-1 */
    int lastState = -1;

    /** 是否正在测量加速度 */
    private boolean measuring = false;

    /** 记录的系统当前时间 */
    long lastTimeMs = 0;

    /** 采集到的加速度值列表 */
    List<AccelSample> accelSamples = new ArrayList<AccelSample>();

    /** 分析结果队列 */
    RingBuffer resultQueue = new RingBuffer(10);

    /** 加速度传感器事件回调*/
    final SensorEventListener accelListener = new AccelListener(this);

    private Sensor accelSensor;

    /** 重力传感器过滤 */
    Filter xFilter = new MovingAverageFilter(8);
    Filter yFilter = new MovingAverageFilter(8);
    Filter zFilter = new MovingAverageFilter(8);

    /** 手持状态: 0=不是手持  1=手持状态  */
    int holdState = 0;

    /** 手机的重力传感器事件回调 */
    final SensorEventListener gravityListener = new GravityListener(this);

    private Sensor gravitySensor;

    private SensorManager sensorManager;

    private SmotionActivityNotification activityNotification;

    private SmotionActivityNotification.InfoFilter activityFilter;

    /** 屏幕状态: true=点亮 false=熄灭 */
    boolean screenOn;

    /**
     * Also read by AccelListener once per second to detect the screen turning off.
     */
    PowerManager powerManager;

    /** 获取一个锁，保证系统不进入休眠状态*/
    private PowerManager.WakeLock wakeLock;

    /** 用户状态回调 */
    StateListener stateListener;

    /** 系统 运动状态的事件回调 */
    final SmotionActivityNotification.ChangeListener activityChangeListener = new ActivityChangeListener(this);

    /**
     * Only looks up services and sensors; nothing is registered until start or startMeasure is
     * called.
     */
    public MotionManager(Context context) {
        this.context = context;

        powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        //获取一个锁，保证系统不进入休眠状态
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MotionManager");

        //获取加速度传感器和重力传感器
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    }

    /**
     * Checks the same feature code 4 as initSmotion, and returns false instead of propagating
     * SsdkUnsupportedException.
     */
    public static boolean isSmotionSupported(Context context) {
        boolean ret = false;
        Smotion smotion = new Smotion();
        try {
            smotion.initialize(context);
            ret = smotion.isFeatureEnabled(4);
        } catch (SsdkUnsupportedException e) {
            // Error handling when Smotion is not supported
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 分析加速度数据
     * @param threshold 阀值
     */
    final ActivityResult analyzeSamples(List<AccelSample> samples, final float threshold) {
        log.info("analyzeAccelermeterData -> mAccelDataList.size()=" + samples.size() + " threshold=" + threshold);

        int nQueueSize = 0;
        int nUnfilteredCount = samples.size();
        // Fewer than 10 samples, including an empty list, yields null; AccelListener still pushes
        // that null and treats it as not significant.
        nQueueSize = nUnfilteredCount < 10 ? 0:nUnfilteredCount;
        if(0 == nQueueSize) {
            log.error("加速度值的个数小于10个!");
            return null;
        }

        /** 过滤掉相邻的相近的值（差值小于阀值时，取其平均值） */
        List<AccelSample> clearedSamples = this.filterSamples(samples, threshold);

        /** 区分得到波峰和波谷两个数组 */
        List[] linkedLists = splitExtrema(clearedSamples);
        List<AccelSample> localPeaks = linkedLists[0];
        List<AccelSample> localValleys = linkedLists[1];

        int nChangeCount = 0;
        float fChangeRate = 0, nSumChangeValue = 0;
        /** 用于标识波峰在波谷之前还是之后 */
        int peakValleyIndexOffset = 0;
        /** 用于标识波谷在波峰之前还是之后 */
        int valleyPeakIndexOffset = 0;
        // At least three peaks and three valleys are needed; otherwise no interval is measured and
        // rate and amplitude stay 0.
        if (localPeaks.size() > 2 && localValleys.size() > 2) {
            AccelSample peak = localPeaks.get(0);
            AccelSample valley = localValleys.get(0);
            // If the first valley comes first, peak 0 lies between valleys 0 and 1. If the first
            // peak comes first, it has no earlier valley, so pairing starts from peak 1 between
            // valleys 0 and 1.
            if (peak.timestamp > valley.timestamp) {
                peakValleyIndexOffset = 0;
                valleyPeakIndexOffset = 1;
            } else if (peak.timestamp < valley.timestamp) {
                peakValleyIndexOffset = 1;
                valleyPeakIndexOffset = 1;
            } else {
                log.error("波峰波谷时间相等时不对的，说明这两个数组有问题！");
            }

            int i = 0;
            while((i+valleyPeakIndexOffset < localValleys.size()) && (i+peakValleyIndexOffset) < localPeaks.size()) {
                AccelSample nextPeak = localPeaks.get(i + peakValleyIndexOffset);
                AccelSample nextValley = localValleys.get(i + valleyPeakIndexOffset);
                // The strict ordering guarantees a positive interval for the division below; the
                // first out-of-order triple ends the scan.
                if (valley.timestamp < nextPeak.timestamp && nextPeak.timestamp < nextValley.timestamp) {
                    long tempTimestamp = nextValley.timestamp - valley.timestamp;
                    float tempValue;
                    // Amplitude is measured from the lower of the two valleys. Example: valleys
                    // 9.5 at 100 ms and 9.7 at 300 ms with a peak of 11.5 at 200 ms give an
                    // amplitude of 2.0 over 200 ms, so the rate is 2.0/200*1000 = 10 per second.
                    tempValue = valley.value <= nextValley.value ?
                            nextPeak.value - valley.value :
                            nextPeak.value - nextValley.value;
                    nSumChangeValue += Math.abs(tempValue);

                    tempValue = Math.abs(tempValue / tempTimestamp * 1000); // m/s², ms -> s, 转换为求变化速率
                    fChangeRate += tempValue;
                    ++nChangeCount;
                } else {
                    log.error("错误，波峰不在两个波谷之间!");
                    break;
                }

                i++;
                // The closing valley opens the next interval, so consecutive intervals share a
                // valley.
                valley = nextValley;
            }
        }

        // Both sums become means over the measured intervals, or 0 when none were measured.
        fChangeRate = nChangeCount > 0 ? fChangeRate / nChangeCount : 0;
        nSumChangeValue = nChangeCount > 0 ? nSumChangeValue / nChangeCount : 0;

        log.info("总数: " + nQueueSize
                + " 过滤后: " + clearedSamples.size()
                + " 波峰波谷:(" + localPeaks.size()
                + "," + localValleys.size()
                + ") 变化速率:" + fChangeRate
                + " 平均振幅: " + nSumChangeValue
                + " 振幅个数: " + nChangeCount);

        ActivityResult result = new ActivityResult(this);
        result.peakCount = localPeaks.size();
        result.valleyCount = localValleys.size();
        result.avgAmplitude = nSumChangeValue;  //求平均值
        result.rate = fChangeRate;
        return result;
    }

    /**
     * 根据运动状态的int值返回相应的字符串
     */
    public static final String activityName(int state) {
        // ActivityChangeListener remaps 3 to 2, so listeners are never given 3, although the
        // notification filter still subscribes to it.
        switch (state) {
            case 0:
                return "未知";
            case 1:
                return "静止";
            case 2:
                return "步行";
            case 3:
                return "跑步";
            case 4:
                return "开车";
            default:
                return "非法状态";
        }
    }

    /**
     * 从数据中区分出波峰和波谷两个数组
     * @return 返回的结果集中，第一个是波峰数组，第二个是波谷数组
     */
    private List[] splitExtrema (List<AccelSample> rawDataList) {
        List<AccelSample> localPeaks = new ArrayList<AccelSample>();
        List<AccelSample> localValleys = new ArrayList<AccelSample>();
        List[] extremas = {localPeaks, localValleys};

        int count = rawDataList.size();
        // Works on a sliding window of previous, sample and next; lists of three or fewer samples
        // give two empty lists.
        if (count > 3) {
            AccelSample previous = rawDataList.get(0);
            AccelSample sample = rawDataList.get(1);
            int nIndex = 2;
            while (nIndex < count) {
                AccelSample next = rawDataList.get(nIndex);
                // Only strict extrema count: the middle value must be above both neighbours for a
                // peak, or below both for a valley.
                if (previous.value < sample.value && sample.value > next.value) {
                    localPeaks.add(sample);
                } else if (previous.value > sample.value && sample.value < next.value) {
                    localValleys.add(sample);
                } else if (previous.value <= sample.value && sample.value < next.value
                        || previous.value >= sample.value && sample.value > next.value) {
                    // 单调变化，不是极值
                } else if (previous.value == sample.value && sample.value == next.value) {  // 可能不会出现, 但为做严密起见, 补上此处逻辑
                } else if (previous.value < sample.value && sample.value == next.value) {  // 可能不会出现, 但为做严密起见, 补上此处逻辑
                    // 跳过相同的值，previous和sample保持不变
                    next = sample;
                    // These swaps cancel against the advance below, so previous and sample stay
                    // put while next moves past equal values. Example 1,3,3,2: the window 1,3,3 is
                    // held, then 1,3,2 records the first 3 as a peak.
                    sample = previous;
                } else if (previous.value > sample.value && sample.value == next.value) {  // 可能不会出现, 但为做严密起见, 补上此处逻辑
                    next = sample;
                    sample = previous;
                } else {
                    log.error("错误，不可能的情况！！");
                }
                ++nIndex;
                previous = sample;
                sample = next;
            }
        }

        return extremas;
    }

    /**
     * 过滤掉相邻的相近的值（差值小于阀值时，取其平均值）
     * @param threshold 阀值
     */
    private List<AccelSample> filterSamples(List<AccelSample> rawDataList, final float threshold) {
        List<AccelSample> cleanDataList = new ArrayList<AccelSample>();
        // The list must be non-empty; analyzeSamples guarantees at least 10 entries.
        AccelSample preSample = rawDataList.get(0);
        cleanDataList.add(preSample);

        for (int i = 1; i < rawDataList.size(); ++i) {
            AccelSample sample = rawDataList.get(i);
            // Each sample is compared with its raw predecessor, not with the merged value. Example
            // with threshold 0.05: 9.80 then 9.81 replaces the last entry with 9.805, and 9.90
            // then differs from 9.81 by 0.09 and is appended.
            if (Math.abs(sample.value - preSample.value) < threshold) { // 如果两次值的差值小于阀值, 取两次的平均值
                AccelSample avgSample = new AccelSample(
                        (sample.value + preSample.value) / 2,
                        (sample.timestamp + preSample.timestamp) / 2);
                cleanDataList.set(cleanDataList.size() - 1,
                        avgSample);
            } else {
                cleanDataList.add(sample);
            }
            preSample = sample;
        }

        return cleanDataList;
    }

    /**
     * 开始测量加速度值
     */
    final void startMeasure() {
        if (!measuring) {
            log.info("开始测量加速度值！");
            measuring = true;
            // Starting the clock here makes the first analysis wait a full second of samples.
            lastTimeMs = System.currentTimeMillis();

            accelSamples.clear();
            resultQueue.clear();

            // Taking this snapshot lets AccelListener's first check compare against the screen
            // state at start, not a stale value.
            screenOn = powerManager.isScreenOn();

            // 加速度传感器采样间隔为6000微秒
            sensorManager.registerListener(accelListener, accelSensor, 6000);
            // The gravity stream only feeds holdState, which AccelListener reads to pick the
            // threshold; the accelerometer above is requested at a 6000 microsecond sampling
            // period.
            sensorManager.registerListener(gravityListener, gravitySensor, SensorManager.SENSOR_DELAY_NORMAL);

            // The partial wake lock keeps the CPU running with the screen off, so sensor callbacks
            // keep arriving until stopMeasure releases it.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            log.warn("加速度值正在测量中");
        }
    }

    /**
     * 停止加速度传感器的监听
     */
    final void stopMeasure() {
        if (measuring) {
            log.info("停止测量加速度值！");
            sensorManager.unregisterListener(gravityListener);
            sensorManager.unregisterListener(accelListener);
            measuring = false;

            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * 设定状态回调，主要是提供给外部调用的
     */
    @Override
    public void setStateListener(StateListener detectCallback) {
        stateListener = detectCallback;
    }

    @Override
    public boolean start() {
        boolean ret = false;


        // Once the activity notification has started, starting is set, and further calls return
        // false until stop() clears it.
        if (starting) {
            log.warn("mIsStarting already running return ++++");
        } else {
            // If initialization fails, starting stays false, so a later start tries again.
            if (initSmotion(context)) {
                try {
                    // The filter is built once and reused on every later start.
                    if (activityFilter == null) {
                        activityFilter = new SmotionActivityNotification.InfoFilter();
                        activityFilter.addActivity(4);
                        activityFilter.addActivity(2);
                        activityFilter.addActivity(3);
                        activityFilter.addActivity(1);
                    }
                    // Any exception from starting the notification leaves ret, and therefore
                    // starting, false.
                    activityNotification.start(activityFilter, activityChangeListener);
                    log.info("mActivityNotification started OK!");
                    ret = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                starting = ret;
            }
        }

        return ret;
    }

    @Override
    public void stop() {
        // Only the activity notification is stopped here; accelerometer measurement is stopped by
        // stopMeasure, called from the listeners.
        if (starting) {
            activityNotification.stop();
            starting = false;
        }
    }

    boolean initSmotion(Context context) {
        log.debug("initialize ++++ mActivityNotification =" + activityNotification);
        boolean ret = true;

        // The notification is created once and reused; a failure leaves it null, so the next call
        // retries, and an existing notification returns true straight away.
        if(activityNotification == null) {
            Smotion smotion = new Smotion();
            try {
                smotion.initialize(context);
                // The feature check is only logged; creation goes ahead whatever it returns.
                boolean fFeatureSupported = smotion.isFeatureEnabled(4);
                log.debug("fFeatureSupported =" + fFeatureSupported);
                log.debug("mFilter =" + activityFilter);
                activityNotification = new SmotionActivityNotification(Looper.getMainLooper(), smotion);
                log.debug("mActivityNotification =" + activityNotification);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                log.error("Smotion error =" + e.getLocalizedMessage());
                ret = false;
            } catch (SsdkUnsupportedException e) {
                // Error handling when Smotion is not supported
                log.error("Smotion SsdkUnsupportedException ++++ e =" + e.getLocalizedMessage());
                e.printStackTrace();
                ret = false;
            } catch (Exception e) {
                log.error("Smotion error =" + e.getLocalizedMessage());
                ret = false;
            }
        }

        return ret;
    }
}
