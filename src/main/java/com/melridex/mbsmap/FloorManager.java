/*
 * Singleton that fetches the floor list for one floor id through MbsConnection and hands the
 * outcome to registered LoadCallback listeners. loadFloor records the id, sets loading and starts
 * an async request. Its answers arrive at FloorManagerCallback, which parses the document, fills
 * floors and cachedFloors and clears loading. getFloors waits while loading is set, so it returns
 * only after a callback has cleared the flag. setCacheDir must be given a directory first, because
 * loadFloor sends nothing without one.
 */
package com.melridex.mbsmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FloorManager {

    HashMap cachedFloors;
    private int floorHeight;
    private int floorWidth;
    private String cacheDir = null; //存储地图文件的目录
    private String floorId = null;
    private String areaName;
    ArrayList floors = null;
    FloorParser parser;
    boolean cacheEnabled = true;
    ArrayList listeners = null;
    /**
     * Set when loadFloor starts a request and cleared by FloorManagerCallback; while set,
     * getFloors waits and loadFloor for the same id returns at once.
     */
    boolean loading = false;
    private boolean forceRefresh = true;
    /**
     * Request cache lifetime in seconds: 7 × 86400 = 604800.
     */
    public int cacheExpiry = 7 * 86400;
    FloorManagerCallback callback = new FloorManagerCallback(this);


    public static FloorManager getInstance() {

        return FloorManagerHolder.INSTANCE;
    }

    public void setFloorWidth(int width) {

        floorWidth = width;
    }



    /**
     * Duplicates are not checked, so a listener added twice is called twice for each load.
     */
    public void addListener(LoadCallback listener) {

        if (listeners == null) {

            listeners = new ArrayList();
        }

        listeners.add(listener);

        if (cachedFloors == null) {

            cachedFloors = new HashMap();
        }
    }

    public void setCacheDir(String dir) {

        if (dir != null) {

            cacheDir = dir;
        }
    }

    /**
     * Polls every 200 ms while a load runs. An interrupt is printed and the wait goes on, so this
     * returns only once loading is cleared.
     */
    public ArrayList getFloors() {

        // 如果正在加载则等一会儿
        while (loading) {

            try {

                Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }

        return this.floors;
    }


    public void setFloorHeight(int height) {

        floorHeight = height;
    }



    public void removeListener(LoadCallback listener) {

        if (listeners != null) {

            listeners.remove(listener);
        }
    }

    /**
     * A different id drops the current floor list (a list cached for the old id stays as it is)
     * and clears loading, so the next loadFloor for the new id sends a request.
     */
    public void setFloorId(String id) {

        if (floorId == null || !floorId.equals(id)) {

            if (floors != null && floorId != id) {

                floors = null;
            }

            loading = false;
            floorId = id;
        }
    }

    public String getAreaName() {

        return areaName;
    }

    /**
     * Returns true only when floors already holds a non-empty list for this id; that list is then
     * stored in cachedFloors and listeners are told at once. Otherwise a request is sent and false
     * is returned, as it also is with no cache dir or while the same id is still loading.
     */
    public boolean loadFloor(String id) {

        boolean loaded = false;

        if (cacheDir != null) {

            if (floorId == null) {

                floorId = id;
                loading = true;
            } else if (floorId.equals(id)) {

                if (loading) {

                    return loaded;
                }

                // A non-empty floors with a matching id means an earlier request already finished,
                // so no new request is sent.
                if (floors != null && floors.size() > 0) {

                    // 已经加载了
                    if (cachedFloors == null) {

                        cachedFloors = new HashMap();
                    }

                    cachedFloors.put(id, floors);

                    if (listeners != null && listeners.size() > 0) {

                        for (int i = 0; i < listeners.size(); i++) {

                            loading = false;

                            LoadCallback listener = (LoadCallback) listeners.get(i);
                            listener.onFloorsLoaded(floorId);
                        }
                    }

                    loaded = true;

                    return loaded;
                }

                loading = true;
            } else {

                // Different id: floorId is replaced below, and floors from the old id are not
                // cleared here.
                loading = true;
            }

            floorId = id;

            MbsConnection connection = new MbsConnection(callback);
            connection.setRequestKey(floorId);
            connection.setExpireSeconds(cacheExpiry);   //缓存1周
            connection.setExpiryEnabled(true);
            connection.setRetryCount(2);

            String url = UrlBuilder.buildSpaceUrl(cacheDir, floorId, cacheEnabled);
            // Cache file is cacheDir/floorId/spfloor.mbs, e.g. dir "/maps" and id "F1" give
            // /maps/F1/spfloor.mbs where the separator is '/'.
            String subDir = cacheDir + File.separator + floorId + File.separator + "spfloor.mbs";
            connection.setSubDir(subDir);
            connection.setFrmapMode(true);
            connection.setEnabled(forceRefresh);
            connection.asyncGet(url);
        }

        return loaded;
    }

    public int getFloorWidth() {

        return floorWidth;
    }

    /**
     * Returns null when nothing is stored for id; otherwise the same list object held in the map.
     */
    public ArrayList getCachedFloors(String id) {

        ArrayList floorList = null;

        if (cachedFloors != null && cachedFloors.size() > 0 && cachedFloors.containsKey(id)) {

            floorList = (ArrayList) cachedFloors.get(id);
        }

        return floorList;
    }



    public int getFloorHeight() {

        return floorHeight;
    }



    public void setAreaName(String name) {

        this.areaName = name;
    }


}
