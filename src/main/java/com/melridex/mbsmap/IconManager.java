/*
 * Singleton that loads map icon definitions in up to four steps and looks them up by name for
 * drawing. loadIcons seeds the on-disk cache from bundled assets when the cache file is missing,
 * then requests the level through MbsConnection. IconLoadCallback feeds the returned document to
 * parseIcons and advances level. "11" and "21" fill primaryIcons, "10" and "20" fill
 * secondaryIcons, and a name already present keeps its first entry. Listeners are held as
 * SoftReferences, and loading blocks a new request until the callback clears it.
 */
package com.melridex.mbsmap;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 地图图标管理类
 */
public class IconManager {

    /**
     * Icons from "11" and "21", each stored under both its nm and chnm attribute.
     */
    Map primaryIcons = null;
    Map secondaryIcons = null;
    /**
     * Set by loadIcons and cleared by IconLoadCallback; while set, loadIcons and loadNextLevel
     * send nothing.
     */
    boolean loading = false;
    boolean delayEnabled = false;
    private IconLoadCallback callback;
    /**
     * SoftReferences to MapStateListener; entries whose referent was cleared are dropped by
     * addListener and removeListener.
     */
    ArrayList listeners;
    /**
     * Highest step parsed: 0 none, 1 "11", 2 "10", 3 "21", 4 "20"; loadNextLevel picks its request
     * from it.
     */
    int level;


    public IconManager() {

        callback = new IconLoadCallback(this);

        listeners = null;
        level = 0;
    }

    public static IconManager getInstance() {

        return IconManagerHolder.INSTANCE;
    }



    // 拷贝assets目录下的图标文件到指定路径
    private void downloadAsset(String assetFile, String filePath) {

        AssetManager assetManager = SessionManager.getInstance().getContext().getResources().getAssets();

        // filePath must contain '/': the parent is everything before the last one, e.g. "/c/11/a"
        // gives "/c/11".
        String dir = filePath.substring(0, filePath.lastIndexOf('/'));

        if (!NetUtil.fileExists(dir)) {

            File file = new File(dir);
            file.mkdirs();
        }

        File downFile = new File(filePath);

        // Opened in append mode. The only caller runs this just when the file does not exist,
        // so the copy starts an empty file. Both streams are closed however the copy ends.
        try (InputStream inputStream = assetManager.open("allicon/" + assetFile);
             OutputStream outputStream = new FileOutputStream(downFile, true)) {

            byte[] bytes = new byte[1048576];
            int length;

            while (true) {

                length = inputStream.read(bytes, 0, 1048576);

                if (length == -1) {

                    break;
                }

                outputStream.write(bytes, 0, length);
            }

            // Records the copied file in the connection cache with the current time in seconds.
            MbsConnection.storeToCacheStatic(filePath, (int) (System.currentTimeMillis() / 1000L), null);

        } catch (IOException e) {

            e.printStackTrace();
            // A partial copy is removed, so a later load copies the asset again.
            downFile.delete();
        }

    }

    /**
     * Keeps the first entry for a key: a later icon with the same name is ignored, and null items
     * or a null map add nothing.
     */
    private void putIcon(Map map, String key, ItemCollection items) {

        if (items != null && map != null && !map.containsKey(key)) {

            map.put(key, items);
        }
    }

    /**
     * The level string picks the target map; any other value leaves map null, so icons are parsed
     * but not stored and the call still returns true. Any exception, such as a non-numeric size,
     * returns false, and icons stored before it stay.
     */
    boolean parseIcons(Document document, String level) {

        boolean parsed = false;

        if (document != null) {

            Map map = null;

            if (level.equals("11") || level.equals("21")) {

                if (primaryIcons == null) {

                    primaryIcons = new HashMap();
                }

                map = primaryIcons;
            } else if (level.equals("10") || level.equals("20")) {

                if (secondaryIcons == null) {

                    secondaryIcons = new HashMap();
                }

                map = secondaryIcons;
            }

            try {

                Element root = document.getDocumentElement();

                // A document without a root element counts as a failed parse.
                if (root == null) {

                    return parsed;
                }

                NodeList icons = root.getElementsByTagName("icon");
                int length = icons.getLength();
                ItemCollection items;
                Element iconEl;

                // Each icon element gives one ItemCollection with title nm, subtitle chnm and
                // optional integer size; each nested path adds its style, d and clip-rule.
                for (int i = 0; i < length; i++) {

                    iconEl = (Element) icons.item(i);
                    items = new ItemCollection();
                    items.title = iconEl.getAttribute("nm");
                    items.subtitle = iconEl.getAttribute("chnm");
                    String size = iconEl.getAttribute("size");

                    if (size != null && size.length() > 0) {

                        items.size = Integer.valueOf(size);
                    }

                    NodeList path = iconEl.getElementsByTagName("path");

                    int pathCount = path.getLength();
                    Element pathEl;
                    String p;

                    for (int j = 0; j < pathCount; j++) {

                        pathEl = (Element) path.item(j);

                        if (pathEl != null) {

                            p = pathEl.getAttribute("d");
                            items.addItem(pathEl.getAttribute("style"), p, pathEl.getAttribute("clip-rule"));
                        }
                    }

                    putIcon(map, items.title, items);

                    putIcon(map, items.subtitle, items);
                }

                parsed = true;

            } catch (Exception e) {

            }
        }

        return parsed;
    }


    // 使用名字获取地图图标对象
    protected ItemCollection findIcon(String name, boolean isPrimary) {

        // Looks in primaryIcons first and falls back to secondaryIcons only when isPrimary is true
        // and the primary lookup missed; with primaryIcons null it returns null even if
        // secondaryIcons holds the name.
        ItemCollection item = null;

        if (name != null && primaryIcons != null) {

            item = (ItemCollection) primaryIcons.get(name);

            if ((item != null || secondaryIcons != null) && item == null && isPrimary) {
                // 没找到，再尝试二级
                item = (ItemCollection) secondaryIcons.get(name);
            }
        }

        return item;
    }

    public void removeListener(MapStateListener listener) {

        if (listeners != null) {

            Iterator iterator = listeners.iterator();
            SoftReference ref;

            // Removes every entry whose referent is gone or is listener, through the iterator so
            // the walk goes on.
            while (iterator.hasNext()) {

                ref = (SoftReference) iterator.next();

                if (ref != null) {

                    MapStateListener item = (MapStateListener) ref.get();

                    if (item == null || item == listener) {

                        iterator.remove();
                    }

                }
            }
        }
    }

    /**
     * Walks from the end so removals do not shift entries still to visit. With checkClass, a live
     * listener with the same getClassTag() is removed and the new one added; without it, an equal
     * listener already present ends the call without adding. Cleared references met on the way are
     * dropped.
     */
    public void addListener(MapStateListener listener, boolean checkClass) {

        if (listeners == null) {

            listeners = new ArrayList();
        }

        SoftReference ref;

        for (int i = listeners.size() - 1; i >= 0; i--) {

            ref = (SoftReference) listeners.get(i);

            if (ref != null) {

                MapStateListener item = (MapStateListener) ref.get();

                if (item == null) {

                    listeners.remove(ref);
                } else {

                    // 检查同类listener
                    if (checkClass) {

                        if (item.getClassTag() == listener.getClassTag()) {

                            listeners.remove(ref);
                        }
                    } else {
                        // 检查同一listener
                        if (item.equals(listener)) {

                            // 防止listener被重复添加
                            return;
                        }
                    }
                }
            }
        }

        // Held softly, so a listener the caller no longer references may be collected and is then
        // skipped.
        ref = new SoftReference(listener);
        listeners.add(ref);
    }

    public void setDelayEnabled(boolean value) {

        delayEnabled = value;
    }

    // 加载并缓存地图图标
    public boolean loadIcons(String levelId) {

        // Returns true when a request was started. It refuses while loading, for null or
        // one-character ids, and for a level already reached whose map exists, e.g. "10" once
        // level is 2 or more and secondaryIcons is set.
        boolean loaded = false;

        // 对应级别已加载过则不再加载
        if (!loading && levelId != null && levelId.length() > 1 &&
                (!levelId.equals("11") || level < 1 || primaryIcons == null) &&
                (!levelId.equals("10") || level < 2 || secondaryIcons == null) &&
                (!levelId.equals("21") || level < 3 || primaryIcons == null) &&
                (!levelId.equals("20") || level < 4 || secondaryIcons == null)) {

            loading = true;

            MbsConnection connection = new MbsConnection(callback);
            connection.setExpireSeconds(3 * 30 * 24 * 3600);    //缓存3个月
            connection.setExpiryEnabled(false);
            connection.setStrictMode(false);
            String url = UrlBuilder.buildTrackUrl(levelId);
            String cachedPath;
            // The level id serves as both sub dir and request key before the cache path is built
            // from the url.
            connection.setSubDir(levelId);
            connection.setRequestKey(levelId);
            cachedPath = connection.buildCachePath(url);
            File file = new File(cachedPath);

            // A missing cache file is first filled from the bundled asset named after the level
            // id, before the request is sent.
            if (!file.exists()) {

                downloadAsset(levelId, cachedPath);
            }

            connection.asyncGet(url);
            loaded = true;
        }

        return loaded;
    }


    // 使用名字获取精确的地图图标对象
    protected ItemCollection findExactIcon(String name) {

        // Same order as findIcon but always falls back to secondaryIcons; null when primaryIcons
        // is null.
        ItemCollection item = null;

        if (name != null && primaryIcons != null) {

            item = (ItemCollection) primaryIcons.get(name);

            if (item == null && secondaryIcons != null) {

                item = (ItemCollection) secondaryIcons.get(name);
            }
        }

        return item;
    }

    /**
     * Requests the step after level: 0 "11", 1 "10", 2 "21", 3 "20"; at 4 or more nothing is sent
     * and false is returned. Without delay, a "21" result leaves level at 2.
     */
    public boolean loadNextLevel() {

        boolean loaded = false;

        if (!loading) {

            switch (level) {

                case 0:
                    loaded = loadIcons("11");
                    break;

                case 1:
                    loaded = loadIcons("10");
                    break;

                case 2:
                    loaded = loadIcons("21");
                    break;

                case 3:
                    loaded = loadIcons("20");
                    break;

                default:
                    break;
            }
        }

        return loaded;
    }

    // 是否有地图图标数据
    public boolean hasIcons() {

        // Only primaryIcons counts; icons parsed just into secondaryIcons give false.
        return primaryIcons != null && primaryIcons.size() > 0;
    }


}
