/*
 * Turns icon request results into IconManager state and listener notices. onDocumentLoaded parses
 * through parseIcons and raises owner.level to the step matching the tag. With delay enabled it
 * chains the next levels: after "10" it posts a "21" load, after "21" a "20" load, each 150 ms
 * later on a Handler, and holds back the success notice until "20" is parsed. Listeners are
 * SoftReferences, so each walk skips cleared ones; success sends onStateChanged(true), failure or
 * a failed parse onStateChanged(false).
 */
package com.melridex.mbsmap;

import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Handles icon request results. Every outcome except onLoadFinished clears owner.loading.
 */
public class IconLoadCallback implements MapDataLoader {

    final IconManager owner;

    public IconLoadCallback(IconManager owner) {

        this.owner = owner;
    }

    @Override
    public void onStreamLoaded(InputStream inputStream, String tagId) {

        owner.loading = false;
    }

    @Override
    public void onLoadFinished(String tagId) {

    }

    /**
     * Each live listener gets onStateChanged(false); level is left as it was, so loadNextLevel
     * asks for the same step again.
     */
    @Override
    public void onLoadFailed(String tagId, ErrorCode error) {

        owner.loading = false;

        if (owner.listeners != null && owner.listeners.size() > 0) {

            Iterator iterator = owner.listeners.iterator();
            SoftReference ref;
            MapStateListener listener = null;

            while (iterator.hasNext()) {

                ref = (SoftReference) iterator.next();

                if (ref != null) {

                    listener = (MapStateListener) ref.get();

                    if (listener != null) {

                        listener.onStateChanged(false);
                    }
                }
            }
        }
    }

    @Override
    public void onUrlResult(String tagId, String message) {

        owner.loading = false;
    }

    @Override
    public void onDocumentLoaded(Document document, String tagId) {

        owner.loading = false;

        if (document != null) {

            if (owner.parseIcons(document, tagId)) {

                // Level only rises: a "11" result after level 2 leaves it at 2. "11" and "10" move
                // it whether or not delay is on.
                if (tagId.equals("11") && owner.level < 1) {

                    owner.level = 1;
                } else if (tagId.equals("10") && owner.level < 2) {

                    owner.level = 2;
                }

                boolean notify = true;

                // "21" and "20" move level only with delay enabled, so without delay it stops at
                // 2.
                if (owner.delayEnabled) {

                    if (tagId.equals("21") && owner.level < 3) {

                        owner.level = 3;
                    } else if (tagId.equals("20") && owner.level < 4) {

                        owner.level = 4;
                    }

                    // A "10" result starts the chain instead of notifying; a "21" result posts
                    // "20" the same way, so listeners hear of success once, after "20".
                    if (tagId.equals("10")) {

                        notify = false;

                        if (owner.delayEnabled) {

                            // new Handler() binds to the calling thread's Looper, so this path
                            // needs a thread that has one.
                            Handler handler = new Handler();
                            handler.postDelayed(new DelayedLoad21Task(this), 150);
                        } else {

                            notify = true;
                        }

                    } else if (tagId.equals("21") && owner.delayEnabled) {

                        notify = false;

                        Handler handler = new Handler();
                        handler.postDelayed(new DelayedLoad20Task(this), 150);
                    }
                }

                // The nested loops skip null references and cleared referents. The return ends
                // onDocumentLoaded once every live listener has been told true.
                if (notify && owner.listeners != null && owner.listeners.size() > 0) {

                    Iterator iterator = owner.listeners.iterator();

                    while (true) {

                        SoftReference rf;
                        MapStateListener listener;

                        do {

                            do {

                                if (!iterator.hasNext()) {

                                    return;
                                }

                                rf = (SoftReference) iterator.next();
                            } while (rf == null);

                            listener = (MapStateListener) rf.get();
                        } while (listener == null);

                        listener.onStateChanged(true);
                    }
                }
            } else if (owner.listeners != null && owner.listeners.size() > 0) {

                // A failed parse tells each live listener false; level is unchanged and no further
                // level is posted.
                Iterator in = owner.listeners.iterator();
                SoftReference sRef;
                MapStateListener listener = null;

                while (in.hasNext()) {

                    sRef = (SoftReference) in.next();

                    if (sRef != null) {

                        listener = (MapStateListener) sRef.get();

                        if (listener != null) {

                            listener.onStateChanged(false);
                        }
                    }
                }
            }
        }
    }

}
