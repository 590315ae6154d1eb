/*
 * Receives MbsConnection results for FloorManager and writes its shared fields directly. Each
 * outcome except onStreamLoaded clears owner.loading, which releases getFloors and lets loadFloor
 * send again. onDocumentLoaded parses with a lazily created FloorParser, numbers the floors by
 * position, stores them in cachedFloors under tagId and calls onFloorsLoaded on each listener.
 */
package com.melridex.mbsmap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;

public class FloorManagerCallback implements MapDataLoader {

    final FloorManager owner;

    public FloorManagerCallback(FloorManager owner) {

        this.owner = owner;
    }

    @Override
    public void onStreamLoaded(InputStream inputStream, String tagId) {

    }

    @Override
    public void onLoadFinished(String tagId) {

        owner.loading = false;
    }

    /**
     * Only this path tells listeners about a failure; onUrlResult only clears the flag.
     */
    @Override
    public void onLoadFailed(String tagId, ErrorCode error) {

        owner.loading = false;

        if (owner.listeners != null && owner.listeners.size() > 0) {

            Iterator iterator = owner.listeners.iterator();

            while (iterator.hasNext()) {

                LoadCallback listener = (LoadCallback) iterator.next();
                listener.onFloorsFailed(tagId);
            }
        }
    }


    @Override
    public void onUrlResult(String tagId, String message) {

        owner.loading = false;
    }

    /*
     document表示xml文档
     */
    @Override
    public void onDocumentLoaded(Document document, String tagId) {

        // Cleared first, so getFloors stops waiting even when the document is null or parsing
        // fails.
        owner.loading = false;

        // A null document ends the load quietly: listeners receive neither onFloorsLoaded nor
        // onFloorsFailed.
        if (document != null) {

            if (owner.parser == null) {

                owner.parser = new FloorParser();
            }

            // When parsing fails, the earlier owner.floors is kept and listeners are told the load
            // failed.
            if (owner.parser.parseDocument(document, owner.cacheEnabled)) {

                owner.floors = owner.parser.getFloors();
            } else {

                onLoadFailed(tagId, ErrorCode.Error_ParseLocalFile_Exception);
                return;
            }

            ArrayList floorList = owner.floors;
            FloorInfo floor;

            // index is the list position, e.g. the third floor gets 2, in the order parseDocument
            // produced.
            for (int i = 0; i < floorList.size(); i++) {

                floor = (FloorInfo) floorList.get(i);
                floor.index = i;
            }

            if (owner.cachedFloors == null) {

                owner.cachedFloors = new HashMap();
            }

            // Keyed by tagId, the id this result was reported for, not by owner.floorId.
            owner.cachedFloors.put(tagId, floorList);

            if (owner.listeners != null && owner.listeners.size() > 0) {

                for (int i = 0; i < owner.listeners.size(); i++) {

                    LoadCallback listener = (LoadCallback) owner.listeners.get(i);
                    listener.onFloorsLoaded(tagId);
                }
            }
        }
    }

}
