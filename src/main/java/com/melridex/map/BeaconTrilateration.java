/*
 * Estimates a 2D position from beacon ranges. trilaterate filters the scanned beacons against the
 * current floor's beacon table and rescales their distances, then calls selectAnchors to pick
 * three anchors and solves for the point where their range circles meet. The point is checked and
 * clamped around the first anchor by validateAndClamp, bounded to the floor edges, smoothed
 * against the previous position and delivered through LocationCallback with a status text. State
 * kept between calls (the remembered top beacons, the smoothed point and the jump and alert
 * counters) makes each result depend on earlier calls, and setScale has to run before trilaterate.
 */
package com.melridex.map;

import android.graphics.PointF;
import android.util.Log;
import android.util.SparseArray;

import com.melridex.mbsmap.BeaconInfo;
import com.melridex.mbsmap.ConfigManager;
import com.melridex.mbsmap.FloorData;
import com.melridex.mbsmap.FloorManager;
import com.melridex.service.BeaconBaseUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 多点定位算法
 */
public class BeaconTrilateration {

    private static String TAG = "MiBeaconTrilateration";

    /**
     * Applied together with scale in trilaterate: a raw beacon distance d becomes d × scale ×
     * ratio, so raw 4 with scale 10 gives 4 × 10 × 0.25 = 10.
     */
    private static double ratio = 0.25;

    /**
     * Value that hideAlertCount returns to once a run of failures has counted it down to zero.
     */
    private static int alertResetCount = 10;

    /**
     * Number of later far jumps that are discarded after a far jump has reset the smoothing
     * filter.
     */
    private static int jumpLimit = 3;


    private static float epsilon = 0.0001f;

    /**
     * Lowest best third-beacon score that selectAnchors accepts; below it the method returns null
     * and trilaterate reports "less".
     */
    private static float minScore = 0.267f;

    private static float invalidDistance = 8888;


    /**
     * Multiplied by scale to give the radius around the first anchor beyond which validateAndClamp
     * rejects a computed point; with scale 2 that radius is 30.
     */
    private static double maxDistanceFactor = 15;
    /**
     * Set through setScale and used for the beacon distances, the rejection radius and the
     * smoothing radii; it starts at 0, which turns every scaled beacon distance into 0 and rejects
     * every point off the anchor.
     */
    private  double scale;
    /**
     * Radius, not multiplied by scale, to which validateAndClamp pulls an accepted point that lies
     * farther from the anchor.
     */
    private static double clampDistance = 9;

    /**
     * Compared with the raw distance before scaling; the first beacon over it ends the scan loop
     * in trilaterate, so that beacon and every later one are dropped.
     */
    private static double maxBeaconDistance = 28;

    /**
     * Margin kept between a reported point and each floor edge.
     */
    private static long edgeMargin = 5;

    private static boolean smoothingEnabled = true;

    /**
     * nearFactor × scale and farFactor × scale split the move from the smoothed point into three
     * cases: averaged, stepped toward, or treated as a jump.
     */
    private static double nearFactor = 2;

    private static double farFactor = 30;


    /**
     * Reassigned from FloorManager.getInstance() on every trilaterate call and read later for the
     * floor width and height.
     */
    private FloorManager mapConfig;

    /**
     * Last smoothed output; an x of 0 or less, as in the initial (-1,-1), means there is no
     * history and the next point only seeds it.
     */
    private PointF smoothedPoint = new PointF(-1, -1);

    private PointF lastPoint = new PointF(-1, -1);

    /**
     * Starts at 0, so the first far jump resets the filter instead of being discarded.
     */
    private int jumpCount;
    /**
     * Counts down by one on each repeated failure and is reset to alertResetCount when it reaches
     * zero; a smoothed success sets it back to 0.
     */
    private int hideAlertCount;

    /**
     * Holds the beacons at index 0 and 1 of the previous scan that passed the filters, so at most
     * two; trilaterate re-inserts those missing from the next scan.
     */
    private List lastAnchors = new ArrayList();


    /**
     * Returns 25 × atan(cross/dot), a signed angle in which angles past 90 degrees fold back
     * toward 0: (1,1) and (1,0) give dot 1 and cross 1, so 25 × π/4 ≈ 19.6; (-1,1) and (1,0) give
     * dot -1 and cross 1, so about -19.6.
     */
    private double computeAngle(PointF P, PointF P2) {
        double dot = P.x * P2.x + P.y * P2.y;


        double cross = P.y * P2.x - P.x * P2.y;

        double tangent = cross / dot;

        double angle = Math.atan(tangent);


        double score = 25.0 * angle;
        Log.d("onRecordGet", "base = " + dot + ", P.x = " +
                P.x + ", P.y =" + P.y + ", P2.x =" + P2.x + ", P2.y =" + P2.y);

        Log.d("onRecordGet", "(P.y * P2.x - P.x * P2.y) =" + (P.y * P2.x - P.x * P2.y));

        return score;
    }

    //距离锚点过远则无效；超过限定距离时，把点拉回到锚点方向的限定距离上
    private boolean validateAndClamp(ArrayList point, BeaconInfo anchor) {
        // The point list holds x at index 0 and y at index 1 as Double and is changed in place;
        // the anchor coordinates are parsed from strings on each use.
        double x, y;
        x = (Double) point.get(0);
        y = (Double) point.get(1);

        double distance = Math.sqrt(
                (x - Double.parseDouble(anchor.x)) * (x - Double.parseDouble(anchor.x)) +
                        (y - Double.parseDouble(anchor.y)) * (y - Double.parseDouble(anchor.y)));

        if (distance > maxDistanceFactor*scale) {
            return false;
        }
        else if (distance > clampDistance) {
            // distance is reused as the shrink factor: anchor (0,0) and point (12,16) are 20
            // apart, and with scale 2 the limit is 30, so 9/20 = 0.45 moves the point to (5.4,
            // 7.2), exactly 9 from the anchor.
            distance = clampDistance/distance;

            double clampX = Double.parseDouble(anchor.x) + distance*
                    (x - Double.parseDouble(anchor.x));
            double clampY = Double.parseDouble(anchor.y) + distance*
                    (y - Double.parseDouble(anchor.y));

            point.set(0, clampX);
            point.set(1, clampY);
        }
        return true;
    }



    /**
     * 从当前所有beacon中选取2个信号较强的之外，选取射线尽可能偏离当前beacon射线的那个beacon作为第3个，
     * 因为两个beacon在定位时会有2个模糊的解，需要用偏离两个beacon定义的射线的那个设备来选择唯一解
     *
     * @param orgP1 : 信号最强的beacon的坐标
     * @param orgP2 : 信号次强的beacon的坐标
     * @param anchorBeacons : 按距离排序的有效beacon列表
     * @param currentBeaconInfos : 当前楼层的beacon信息
     * @return 如果第3个beacon的偏离程度不足，则返回null；否则返回落选的beacon，最后依次是用于定位的3个beacon
     */
    ArrayList selectAnchors(PointF orgP1, PointF orgP2, List anchorBeacons, SparseArray currentBeaconInfos) {
        ArrayList newAnchors = new ArrayList();
        // Direction from the first to the second beacon; each candidate is scored by how far its
        // own direction from the first beacon turns away from this line.
        PointF p2Vector = new PointF(orgP2.x - orgP1.x, orgP2.y - orgP1.y);

        Log.d("onRecordGet", "anchorBeacons.size() = " + anchorBeacons.size());
        Log.d("onRecordGet", "anchorBeacons.size() = " + anchorBeacons.size());

        PointF tempBeaconLocation3;

        double bestScore = -1;

        BeaconInfo currentBestBeacon3 = null;
        BeaconBaseUnit tempBeacon3 = null;
        BeaconBaseUnit bestBeacon3 = null;
        BeaconInfo tempBeaconInfo3;

        //从第3个beacon开始逐个检查
        for (int i = 2; ; i++) {
            // The loop starts at index 2 and has no bound of its own, so anchorBeacons needs at
            // least three entries; trilaterate calls this only from its branch for three or more.
            tempBeacon3 = (BeaconBaseUnit) anchorBeacons.get(i);

            tempBeaconInfo3 = (BeaconInfo) currentBeaconInfos.get(tempBeacon3.getMajor().intValue());

            tempBeaconLocation3 = new PointF(Float.parseFloat(tempBeaconInfo3.x), Float.parseFloat(tempBeaconInfo3.y));




            Log.d("onRecordGet", "for i = " + i + ", tempBeaconLocation3.x = " +
                                      tempBeaconInfo3.x + ", tempBeaconLocation3.y =" + tempBeaconInfo3.y);

            PointF tempBeacon3Vector =
                    new PointF(tempBeaconLocation3.x - orgP1.x, tempBeaconLocation3.y - orgP1.y);

            double angle = Math.abs(computeAngle(tempBeacon3Vector, p2Vector));

            double newDistance = tempBeacon3.getDistance();

            // Dividing by the scaled distance favours candidates that are both off the line and
            // close; an angle score of 19.6 at distance 5 gives about 3.9.
            double score = angle/newDistance;




            Log.d("onRecordGet", "for i = " + i + ", minor =" +  tempBeacon3.getMajor() +
                    ", tempBeacon3.getMDistance() = " + tempBeacon3.getDistance() +
                    ", newSlopValue =" + score);

            if (score > bestScore) {
                bestScore = score;

                // When a later candidate beats the current best, the old best is marked as not an
                // anchor and appended; candidates that never led are not added at all.
                if (i > 2 && currentBestBeacon3 != null) {
                   //当前beacon为3个最优后，上一个成为最优则必输被放入较大residual结果队列
                    currentBestBeacon3.anchor = false;
                    newAnchors.add(currentBestBeacon3);
                    Log.d("onRecordGet", "added miss unit minor = " + currentBestBeacon3.mnid);
                }

                currentBestBeacon3 = tempBeaconInfo3;
                currentBestBeacon3.accuracy = tempBeacon3.accuracy;
                bestBeacon3 = tempBeacon3;
            }
            // The scan stops at the first candidate scoring above 10 or at the end of the list.
            if (score > 10 || anchorBeacons.size() <= i + 1) {
                break;
            }
        }

        // On rejection the losers collected so far are discarded along with the list.
        if (bestScore < minScore) {
            newAnchors = null;
        } else {
            BeaconBaseUnit beacon;
            BeaconInfo anchor;

            // The first two beacons are appended after the losers and the best third one goes
            // last, so trilaterate reads the third anchor from the end; these BeaconInfo objects
            // come from the floor's SparseArray, so the fields written here stay on them after the
            // call.
            beacon = (BeaconBaseUnit)anchorBeacons.get(0);
            anchor = (BeaconInfo) currentBeaconInfos.get(beacon.getMajor().intValue());
            anchor.anchor = true;
            anchor.accuracy = beacon.accuracy;

            newAnchors.add(anchor);

            beacon = (BeaconBaseUnit) anchorBeacons.get(1);
            anchor = (BeaconInfo) currentBeaconInfos.get(beacon.getMajor().intValue());
            anchor.anchor = true;
            anchor.accuracy = beacon.accuracy;

            newAnchors.add(anchor);

            //第3个取得分最高的beacon
            beacon = bestBeacon3;
            anchor = (BeaconInfo) currentBeaconInfos.get(beacon.getMajor().intValue());
            anchor.anchor = true;
            anchor.accuracy = beacon.accuracy;
            // Only the third anchor gets distance set, because trilaterate reads it from the
            // BeaconInfo; the first two are read from their BeaconBaseUnit.
            anchor.distance = beacon.getDistance();
            newAnchors.add(anchor);


        }
        return newAnchors;
    }



    public void setScale(double scale) {
        this.scale = scale;
    }

    void trilaterate(
            List             enumBeacons,
            LocationCallback callback)
    {
        Log.d(TAG, "-------------------------------- +++++++++++++ beacon mnid trilaterateWithBeacons ...-------------------------------------");
        // Without a callback nothing is computed and no state changes.
        if (callback == null) return;

        ArrayList      output       = null;
        ArrayList<BeaconInfo> anchors      = new ArrayList<BeaconInfo>();
        String         desc         = "";

        mapConfig=FloorManager.getInstance();
        ConfigManager cm=ConfigManager.getInstance();
        FloorData currentNode;

        // A null or empty area name ends the call with "initCurrentFloorFailed" and an empty
        // anchor list.
        String areaName = mapConfig.getAreaName();
        if(areaName!=null && areaName.length()>0){
            currentNode=(FloorData) cm.getStore().get(mapConfig.getAreaName());
        }else{
            desc = "initCurrentFloorFailed";
            callback.onTrilaterated(desc, null, anchors);
            return;
        }

        SparseArray currentBeaconInfos =  currentNode.beacons;

        // The previous top beacons are copied before lastAnchors is cleared, since the scan below
        // refills it.
        List lastAnchorsSnapShot = new ArrayList(lastAnchors);

        lastAnchors.clear();

        BeaconBaseUnit beacon;

        List enumBeaconLegalList = new ArrayList();
        // Beacons with no entry in this floor's table are skipped; each kept beacon is rescaled in
        // place, with its raw distance saved in accuracy, so the caller's objects are changed.
        for (int i = 0; i < enumBeacons.size(); ++i) {
            beacon = (BeaconBaseUnit) enumBeacons.get(i);

            BeaconInfo tempInfo = (BeaconInfo) currentBeaconInfos.get(beacon.getMajor().intValue());
            if (tempInfo == null) {
                continue;
            }
            double distance = beacon.getDistance();

            if (distance > maxBeaconDistance) {
                //结果过大，认为结果是错误的
                break;
            }

            //按比例换算距离，原始距离保存在accuracy中
            distance = distance * scale * ratio;
            beacon.accuracy = beacon.getDistance();
            beacon.setDistance(distance);

            enumBeaconLegalList.add(beacon);
            Log.d("CheckBeaconRecord:", "for i = " + i +
                    ", beacon.minor = " + beacon.getMajor());

            // i indexes enumBeacons, not the filtered list, so a skipped beacon at index 0 or 1
            // leaves fewer than two remembered.
            if (i < 2) {
                lastAnchors.add(beacon);
            }

        }
        //如果上一次beacon列表中有enumBeacons中没有的，把这些相对较好的加入没有扫到的幸存者
        for (int i = 0; i < lastAnchorsSnapShot.size(); i++) {
            // A previous top beacon missing from this scan (by equals) goes in front of the first
            // beacon with a larger distance, keeping the distance it got in an earlier call; with
            // distances 3, 7, 12 a survivor at 5 lands at index 1, and if no beacon is farther it
            // is not added.
            beacon = (BeaconBaseUnit) lastAnchorsSnapShot.get(i);
            if (!enumBeaconLegalList.contains(beacon)) {
                for (int j = 0; j < enumBeaconLegalList.size(); j++) {
                    BeaconBaseUnit beacon3 = (BeaconBaseUnit)enumBeaconLegalList.get(j);
                    double distance = beacon3.getDistance();
                    if (distance > beacon.getDistance()) {
                        enumBeaconLegalList.add(j, beacon);
                        break;
                    }
                }
            }
        }

        // Zero or one usable beacon means "wrongfloor" and two means "less"; both reach the final
        // callback with null coordinates and an empty anchor list.
        switch (enumBeaconLegalList.size()) {
            case 0:
            case 1: {
                desc = "wrongfloor";
                break;
            }
            case 2: {
                desc = "less";
                // The same toggle recurs on each failure path: from 0 the counter is reset to 10,
                // then counts down over the next ten failures, so the cycle repeats every eleven
                // failures.
                if (hideAlertCount > 0) {
                    hideAlertCount--;
                } else {
                    hideAlertCount = alertResetCount;
                }
                break;
            }
            default: {
                Log.d(TAG, "after enum all beacons ...");
                Log.d("onRecordGet", "anchorBeacons count = " +
                                     enumBeaconLegalList.size()  + ", last2Anchors.size = " + lastAnchors.size());
                // The first two entries of the merged list serve as the first two anchors, and
                // selectAnchors picks the third.
                beacon = (BeaconBaseUnit) enumBeaconLegalList.get(0);
                BeaconBaseUnit beacon2 = (BeaconBaseUnit) enumBeaconLegalList.get(1);

                BeaconInfo tmpBeacon = (BeaconInfo) currentBeaconInfos.get(beacon.getMajor().intValue());
                BeaconInfo tmpBeacon2 = (BeaconInfo) currentBeaconInfos.get(beacon2.getMajor().intValue());

                // Both must be in the floor table to solve; both missing means "wrongfloor", one
                // missing means "less".
                if (tmpBeacon != null && tmpBeacon2 != null) {
                    PointF orgP1 = new PointF(Float.parseFloat(tmpBeacon.x), Float.parseFloat(tmpBeacon.y));
                    PointF orgP2 = new PointF(Float.parseFloat(tmpBeacon2.x), Float.parseFloat(tmpBeacon2.y));


                    Log.d("onRecordGet", "orgP1 = " + orgP1 + "minor1 = " + tmpBeacon.mnid + ", orgP2 =" + orgP2 + " minor2 =" + tmpBeacon2.mnid);


                    anchors = selectAnchors(orgP1, orgP2, enumBeaconLegalList, currentBeaconInfos);


                    // anchors may be null here, and the callback then receives null for it.
                    if (anchors == null || anchors.size() < 3) {
                        if (hideAlertCount > 0) {
                            hideAlertCount--;
                            Log.d(TAG,"self.mHideAlertCount = "+hideAlertCount);
                        } else {
                            hideAlertCount = alertResetCount;
                            Log.d(TAG,"self.mHideAlertCount = "+hideAlertCount);
                        }
                        desc = "less";
                        callback.onTrilaterated(desc, null, anchors);
                        return;
                    } else {

                        //初始化p1，p2，p3的坐标，第3个定位beacon位于列表末尾
                        BeaconInfo tmpBeacon3 = (BeaconInfo) anchors.get(anchors.size() - 1);
                        PointF orgP3 = new PointF(Float.parseFloat(tmpBeacon3.x), Float.parseFloat(tmpBeacon3.y));

                        //便宜p1的坐标，统一以第一个点为原点
                        PointF p2 = new PointF(orgP2.x - orgP1.x, orgP2.y - orgP1.y);
                        PointF p3 = new PointF(orgP3.x - orgP1.x, orgP3.y - orgP1.y);

                        //用3个定位beacon做三边定位
                        ArrayList basisVector1 = new ArrayList();
                        double crossX;
                        double crossY;
                        double crossZ;

                        double normedP2 = 0;

                        normedP2 += (double) p2.x * p2.x;
                        normedP2 += (double) p2.y * p2.y;

                        // e1 is the unit vector from P1 toward P2, so a P2 offset of (10,0) gives
                        // (1,0); if P1 and P2 coincide this is 0/0, NaN, and the result fails the
                        // NaN check below.
                        basisVector1.add(p2.x/Math.sqrt(normedP2));
                        basisVector1.add(p2.y/Math.sqrt(normedP2));

                        ArrayList basisVectorP3 = new ArrayList();

                        basisVectorP3.add((double) p3.x);
                        basisVectorP3.add((double) p3.y);

                        // i, the length of P3's offset along e1.
                        double p3AlongE1 = 0;
                        for (int i = 0; i < basisVector1.size(); i++) {
                            p3AlongE1 = p3AlongE1 + (Double)basisVector1.get(i) * (Double)basisVectorP3.get(i);
                        }

                        // Removing the e1 part leaves the part of P3 perpendicular to the line
                        // P1–P2, and normalising it gives e2, so (0,10) against e1 (1,0) gives e2
                        // (0,1); a P3 on that line gives 0/0, NaN, and fails the NaN check.
                        double x = (Double)basisVectorP3.get(0) - (Double)basisVector1.get(0) * p3AlongE1;
                        double y = (Double)basisVectorP3.get(1) - (Double)basisVector1.get(1) * p3AlongE1;

                        ArrayList basisVector2 = new ArrayList();


                        double normed2 = 0;

                        normed2 += x * x;
                        normed2 += y * y;

                        normed2 =Math.sqrt(normed2);

                        basisVector2.add(x/normed2);
                        basisVector2.add(y/normed2);



                        ArrayList basisVector3 = new ArrayList();
                        // basisVector1 holds two entries here, so this branch sets the third axis
                        // to zero, and with centerResult3 also 0 the solution stays in the plane.
                        if (basisVector1.size() != 3) {
                            crossX = 0;
                            crossY = 0;
                            crossZ = 0;
                        } else {
                            crossX = (Double)basisVector1.get(1) * (Double)basisVector2.get(2) -
                                    (Double)basisVector1.get(2) * (Double)basisVector2.get(1);
                            crossY = (Double)basisVector1.get(2) * (Double)basisVector2.get(0) -
                                    (Double)basisVector1.get(0) * (Double)basisVector2.get(2);
                            crossZ = (Double)basisVector1.get(0) * (Double)basisVector2.get(1) -
                                    (Double)basisVector1.get(1) * (Double)basisVector2.get(0);
                        }

                        basisVector3.add(crossX);
                        basisVector3.add(crossY);
                        basisVector3.add(crossZ);

                        double p2Length = 0;


                        p2Length =Math.sqrt(normedP2);

                        double p3AlongE2 = 0;

                        for (int i = 0; i < basisVector2.size(); i++) {
                            p3AlongE2 = p3AlongE2 + (Double)basisVector2.get(i) * (Double)basisVectorP3.get(i);
                        }
                        // Plane trilateration in that frame, with d = p2Length, i = p3AlongE1 and
                        // j = p3AlongE2: u = (r1² − r2² + d²)/(2d), v = (r1² − r3² + i² + j²)/(2j) −
                        // i/j·u. Example: P1 (0,0), P2 (10,0), P3 (0,10) and all radii √50 give d
                        // 10, i 0, j 10, u = 100/20 = 5, v = 100/20 = 5, which is the point (5,5).
                        double centerResult = (Math.pow(beacon.getDistance(), 2) -
                                Math.pow(beacon2.getDistance(), 2) + Math.pow(p2Length , 2)) /
                                (p2Length  * 2);
                        double centerResult1 = (Math.pow(beacon.getDistance(), 2) -
                                Math.pow(tmpBeacon3.distance, 2) + Math.pow(p3AlongE1, 2) + Math.pow(p3AlongE2, 2)) /
                                (2 * p3AlongE2) - (p3AlongE1 / p3AlongE2 * centerResult);
                        double centerResult3 = 0;
                        if (basisVector1.size() != 3) {

                            centerResult3 = 0;
                        } else {
                            centerResult3 =
                                    Math.sqrt((Math.pow(beacon.getDistance(), 2) -
                                            Math.pow(centerResult, 2) -
                                            Math.pow(centerResult1, 2)));
                        }

                        ArrayList myCalcResults = new ArrayList();

                        double xPoint = 0;

                        // The solution is P1 + u·e1 + v·e2, moved back from the frame that has P1
                        // at its origin.
                        xPoint = orgP1.x + centerResult * (Double)basisVector1.get(0) +
                                (Double)basisVector2.get(0) * centerResult1 +
                                (Double)basisVector3.get(0) * centerResult3;

                        myCalcResults.add(xPoint);

                        //检查计算出的坐标是否为NaN
                        if (Double.valueOf(xPoint).isNaN())
                        {
                            // desc keeps its earlier value, "" here, unless the counter was at
                            // zero, so the NaN text reaches the callback once every eleven
                            // consecutive failures.
                            if (hideAlertCount > 0) {
                                hideAlertCount--;
                            } else {
                                hideAlertCount = alertResetCount;
                                desc = "at least one of the calculated coordinates is NaN";
                            }
                            callback.onTrilaterated(desc, null, anchors);
                            return;
                        }

                        double yPoint = 0;

                        yPoint = orgP1.y + centerResult * (Double)basisVector1.get(1) +
                                (Double)basisVector2.get(1) * centerResult1 +
                                (Double)basisVector3.get(1) * centerResult3;

                        myCalcResults.add(yPoint);

                        if (Double.valueOf(yPoint).isNaN())
                        {
                            if (hideAlertCount > 0) {
                                hideAlertCount--;
                            } else {
                                hideAlertCount = alertResetCount;
                                desc = "at least one of the calculated coordinates is NaN";
                            }
                            callback.onTrilaterated(desc, null, anchors);
                            return;
                        }
                        double x0 = 0, y0 = 0;
                        x0 = (Double)myCalcResults.get(0);
                        y0 = (Double)myCalcResults.get(1);

                        //检查x和y是否为有效点

                        if (myCalcResults.size() < 2)
                        {
                            desc = "";
                        } else {



                            // Checked against the first anchor: a point beyond maxDistanceFactor ×
                            // scale ends with "distance too large !!!", and one beyond
                            // clampDistance is pulled back in place.
                            boolean validateFlag = validateAndClamp(myCalcResults, tmpBeacon);
                            if (validateFlag) {
                                // The clone receives the floor-edge bounds and the smoothing,
                                // while myCalcResults keeps the clamped point.
                                output = (ArrayList)myCalcResults.clone();
                                x0 = (Double)myCalcResults.get(0);
                                y0 = (Double)myCalcResults.get(1);
                                // Bounds x to [5, getFloorWidth() − 5]; with 100, 3 becomes 5
                                // and 97 becomes 95. y is bounded the same way by
                                // getFloorHeight().
                                double representedX = x0 < edgeMargin ? edgeMargin :
                                        (x0 > mapConfig.getFloorWidth() - edgeMargin ?
                                                (mapConfig.getFloorWidth() - edgeMargin) : x0);


                                double representedY = y0 < edgeMargin ? edgeMargin :
                                        (y0 > mapConfig.getFloorHeight() - edgeMargin ?
                                                (mapConfig.getFloorHeight() - edgeMargin) : y0);
                                output.set(0, representedX);
                                output.set(1, representedY);


                                if (output != null && output.size() >= 2 && smoothingEnabled) {


                                    // Each branch below compares the bounded point with the
                                    // previous smoothed point.
                                    if (smoothedPoint.x > 0) {
                                        double nearDistance = nearFactor * scale;
                                        double farDistance = farFactor * scale;

                                        x = (Double)output.get(0);
                                        y = (Double)output.get(1);
                                        normed2 =Math.sqrt((x - smoothedPoint.x) * (x - smoothedPoint.x) +
                                                (y - smoothedPoint.y) * (y - smoothedPoint.y));
                                        // A far jump while jumpCount is above zero is dropped, and
                                        // the callback gets an empty list rather than null; with
                                        // jumpCount at zero the filter is reset, jumpCount becomes
                                        // 3 and this point passes unsmoothed, so the next point
                                        // seeds a new history.
                                        if (normed2 > farDistance) {
                                            if (jumpCount > 0) {
                                                jumpCount = jumpCount - 1;

                                                //将一次不可信定位点从过滤器中去除
                                                output.clear();
                                            } else {
                                                jumpCount = jumpLimit;
                                                lastPoint = new PointF(-1, -1);
                                                smoothedPoint = new PointF(-1, -1);

                                            }

                                        } else if (normed2 > nearDistance) {

                                            //新的靠谱点位于一个适当的范围，进行向点计算
                                            double slop  = nearDistance / normed2;

                                            // With scale 1, near is 2 and far is 30; from smoothed
                                            // (10,10), a point at (16,18) is 10 away, so slop 0.2
                                            // steps to (11.2, 11.6), exactly 2 along the line.
                                            double smoothedX = smoothedPoint.x + slop * (x - smoothedPoint.x);
                                            double smoothedY = smoothedPoint.y + slop * (y - smoothedPoint.y);
                                            lastPoint = new PointF(-1, -1);

                                            output.set(0, smoothedX);
                                            output.set(1, smoothedY);

                                            smoothedPoint = new PointF((float)((Double)output.get(0)).doubleValue(),
                                                    (float)((Double)output.get(1)).doubleValue());

                                        } else {
                                            //新的靠谱点距离过近
                                            /* 此处假设本次定位结果离上个定位结果距离较近*/

                                            lastPoint = new PointF(-1, -1);

                                            // Within nearDistance the output is the midpoint, so
                                            // (10,10) and (11,10) give (10.5,10).
                                            double smoothedX = (smoothedPoint.x + (Double)output.get(0)) / 2;
                                            double smoothedY = (smoothedPoint.y + (Double)output.get(1)) / 2;

                                            output.set(0, smoothedX);
                                            output.set(1, smoothedY);

                                            smoothedPoint = new PointF((float)((Double)output.get(0)).doubleValue(),
                                                    (float)((Double)output.get(1)).doubleValue());
                                        }

                                    } else {
                                        // With no history the point passes through unchanged and
                                        // becomes the first smoothed point.
                                        smoothedPoint = new PointF((float)((Double)output.get(0)).doubleValue(),
                                                (float)((Double)output.get(1)).doubleValue());



                                    }

                                    // Reached after every smoothing branch, so the next failure
                                    // that checks the counter finds 0 and reports its message at
                                    // once.
                                    hideAlertCount = 0;
                                }

                                // break leads to the final callback carrying the point.
                                break;
                            }

                            desc = "distance too large !!!";
                            callback.onTrilaterated(desc, null, anchors);
                            return;
                        }
                    }
                } else if (tmpBeacon == null && tmpBeacon2 == null) {
                    desc = "wrongfloor";
                    callback.onTrilaterated(desc, null, anchors);
                    return;
                } else {
                    if (hideAlertCount > 0) {
                        hideAlertCount--;
                        Log.d(TAG,"self.mHideAlertCount = "+hideAlertCount);
                    } else {
                        hideAlertCount = alertResetCount;
                        Log.d(TAG,"self.mHideAlertCount = "+hideAlertCount);
                    }
                    desc = "less";
                    callback.onTrilaterated(desc, null, anchors);
                    return;
                }
            }
        } /// switch

        // Cases 0, 1 and 2 and every smoothed success end here; output is null unless a point was
        // computed.
        callback.onTrilaterated(desc, output, anchors);
    }
}
