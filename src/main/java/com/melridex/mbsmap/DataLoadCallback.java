/*
 * Receives load results for a MapRenderer, clears its loading flag and reports success or failure
 * to each LoadResultListener in its overlays list. onUrlResult parses the downloaded XML under
 * MapRenderer's write lock. When the parser reports dirty, success is deferred by registering with
 * IconManager, and onStateChanged later sends it using the url saved in currentUrl. onLoadFinished
 * and onStreamLoaded do nothing, and onDocumentLoaded only clears loading.
 */
package com.melridex.mbsmap;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Document;

public class DataLoadCallback implements MapStateListener, MapDataLoader {
    final MapRenderer mapView;
    /**
     * The last url given to onUrlResult. onStateChanged reads it for deferred success, and it is
     * null until onUrlResult runs.
     */
    String currentUrl;

    public DataLoadCallback(MapRenderer mapView) {
        super();
        this.mapView = mapView;
        currentUrl = null;
    }

    @Override
    public void onLoadFinished(String text) {
    }

    @Override
    public void onLoadFailed(String filePath, ErrorCode errCode) {
        mapView.loading = false;
        if (mapView.overlays != null && mapView.overlays.size() > 0) {
            for (LoadResultListener callback : mapView.overlays) {
                callback.onFailure(filePath);
            }
        }
    }

    @Override
    public void onStreamLoaded(InputStream inputStream, String filePath) {
    }

    @Override
    public void onUrlResult(String filePath, String url) {
        mapView.loading = false;
        currentUrl = url;
        if (filePath != null) {
            Document doc = NetUtil.loadXmlDocument(filePath);

            MapXmlParser parser = new MapXmlParser(mapView);
            MapRenderer.writeLock.lock();
            boolean flag = parser.parse(doc);
            MapRenderer.writeLock.unlock();
            // When parsing fails, the file at filePath is deleted and listeners get onFailure.
            if (!flag) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            // dirty is true only for a successful parse that the parser marks dirty, and it
            // chooses among the three outcomes below.
            mapView.dirty = flag && parser.isDirty();

            // Failure here is reported with the url, whereas onLoadFailed reports the file path.
            if (!flag && mapView.overlays != null) {
                for (LoadResultListener callback : mapView.overlays) {
                    callback.onFailure(url);
                }
            } else if (!mapView.dirty) {
                // 如果 mapView.dirty 为false 就解析马上分发
                if (mapView.overlays != null && mapView.overlays.size() > 0) {
                    for (LoadResultListener callback : mapView.overlays) {
                        callback.onSuccess(url);
                    }
                }
            } else {
                // Success is deferred: this object is added as an IconManager listener, and
                // onStateChanged delivers it.
                IconManager.getInstance().addListener(this, true);
            }

            parser.release();
        } else {
            // A null filePath means there is no file to parse, so each listener gets onFailure
            // with the url.
            if (mapView.overlays != null && mapView.overlays.size() > 0) {
                for (LoadResultListener callback : mapView.overlays) {
                    callback.onFailure(url);
                }
            }
        }
    }

    @Override
    public void onDocumentLoaded(Document doc, String filePath) {
        mapView.loading = false;
    }
   

    @Override
    public void onStateChanged(boolean updated) {
        // Delivers the deferred success using the url kept from onUrlResult, and only while the
        // map is still dirty.
        if (mapView.dirty) {
            // 分发数据的地方
            if (mapView.overlays != null && mapView.overlays.size() > 0) {
                for (LoadResultListener callback : mapView.overlays) {
                    callback.onSuccess(currentUrl);
                }
            }
        }
    }

    @Override
    public int getClassTag() {
        return MapConstants.CLASS_TAG_DATA_LOADER;
    }
}
