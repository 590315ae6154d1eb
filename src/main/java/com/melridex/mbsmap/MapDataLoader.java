package com.melridex.mbsmap;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Callbacks for map data loading; requestKey (MbsConnection.setRequestKey) identifies each load.
 */
public interface MapDataLoader {
    void onStreamLoaded(InputStream inputStream, String requestKey);

    void onLoadFinished(String requestKey);

    void onLoadFailed(String requestKey, ErrorCode errCode);

    void onUrlResult(String result, String requestKey);

    void onDocumentLoaded(Document doc, String requestKey);
}
