/*
 * Takes the ad list load through the MapDataLoader callbacks. Only the stream and failure
 * callbacks do work; the string, URL and document callbacks only log. A stream response first
 * tells listeners it has started, then is parsed by a reused AdsParser into a map. Each ad is
 * written to the shared database, and then images for all stored ads are prefetched. Listeners are
 * kept one per class.
 */
package com.melridex.callback;

import android.content.Context;
import android.util.Log;

import com.melridex.c.AdsParser;
import com.melridex.map.MallDataUtil;
import com.melridex.mbsmap.ErrorCode;
import com.melridex.mbsmap.MapDataLoader;
import com.melridex.service.database.AdEntry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Handles the ad list response: notifies listeners, stores each parsed ad, then prefetches images
 * for every stored ad into Fresco's disk cache.
 */
public class AdsChecker implements MapDataLoader {
    private List listeners = new ArrayList();
    /**
     * Null until a prefetch loop has gone over at least one stored ad.
     */
    AdEntry currentRecord;
    private Context context = null;
    private AdsParser parser;
    /**
     * Replaced by the map of each parse; its values are read as AdEntry.
     */
    private Map recordMap;
    public AdsChecker(Context context) {
        this.context = context;
    }

    // A listener is only added if no listener of the same class is registered yet
    public void addListener(CheckListener listener) {
        boolean exists = false;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            CheckListener l = (CheckListener) iterator.next();
            // Classes are compared exactly, not with instanceof. Example: a second instance of an
            // already registered class is dropped, while an instance of a subclass is still added.
            exists = l.getClass() == listener.getClass();
            if (exists) {
                break;
            }
        }
        if (!exists) {
            listeners.add(listener);
        }
    }

    @Override
    public void onStreamLoaded(InputStream inputStream, String tag) {
        Log.d("CheckTask:", "adsonSuccessInputStream:");
        // Listeners get onCheckStart on every stream response, before parsing begins.
        for (Iterator listenerIter = listeners.iterator(); listenerIter.hasNext();) {
            CheckListener listener = (CheckListener)listenerIter.next();
            listener.onCheckStart();
        }

        // The parser is created once and reused for later responses.
        if (parser == null) {
            parser = new AdsParser();
        }
        parser.parse(inputStream);
        recordMap = parser.getEntries();
        // With a null entry map nothing is stored or prefetched, and listeners get no further
        // callback after onCheckStart.
        if (recordMap != null) {
            Set entrySet = recordMap.entrySet();
            for (Iterator iterator=entrySet.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object key = entry.getKey();
                // Each value is read back through its key, and only the AdEntry is stored, not the
                // key.
                AdEntry data = (AdEntry)recordMap.get(key);
                // This is the same database name that TheApp uses for the mall list.
                MallDataUtil.getInstance(context, "melridexCarLocate-db").addAdsModel(data);
            }
            // The prefetch covers every ad in the database, not only those in this response.
            List allAdsModels = MallDataUtil.getInstance(context, "melridexCarLocate-db").getAllAdsModels();
            for (Iterator iterator=allAdsModels.iterator(); iterator.hasNext();) {
                AdEntry ad = (AdEntry)iterator.next();
                // After the loop, currentRecord holds the last ad in the list.
                currentRecord = ad;
                // This checker is passed as the Fresco caller context for each prefetch.
                Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(ad.getImageUrl()), this);
                Log.d("CheckTask:", "downloadpicture url="+ad.getImageUrl());
            }
        }
    }

    @Override
    public void onLoadFinished(String responseString) {
        Log.d("CheckTask:", "adsonSuccessString:");
    }

    @Override
    public void onLoadFailed(String status, ErrorCode errorCode) {
        Log.d("CheckTask:", "adsonFailure:  tag:  " + status+"errorcode:  "+errorCode);
        // On failure, listeners get only onCheckError, with no onCheckStart before it.
        for (Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ) {
            ((CheckListener)iterator.next()).onCheckError();
        }
    }

    @Override
    public void onUrlResult(String url, String tag) {
        Log.d("CheckTask:", "adsonSuccessString2:");
    }

    @Override
    public void onDocumentLoaded(Document doc, String tag){
        Log.d("CheckTask:", "adsonSuccessDocument:");
    }
}
