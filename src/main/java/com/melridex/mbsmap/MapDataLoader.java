package com.melridex.mbsmap;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Callbacks for map data loading; filePath identifies each load.
 */
public interface MapDataLoader {
    void onStreamLoaded(InputStream inputStream, String filePath);

    void onLoadFinished(String filePath);

    void onLoadFailed(String filePath, ErrorCode errCode);

    void onUrlResult(String url, String uid);

    void onDocumentLoaded(Document doc, String line);
}
