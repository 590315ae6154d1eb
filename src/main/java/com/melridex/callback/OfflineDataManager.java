/*
 * Coordinates offline mall data. A mall list arrives as an XML Document through onDocumentLoaded,
 * is parsed into mallMap and is announced to callbacks through onMallsFound. startNextDownload
 * then reports the summed zip size and begins a chain of DownloadTasks that share mallIterator,
 * pendingCount and completedMallNames with this class. Each task fetches one zip into a temp file,
 * extracts it under the mall's directory and deletes the temp file. Callbacks sit in a
 * copy-on-write list so they can leave while being notified.
 */
package com.melridex.callback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.melridex.b.FileDownloader;
import com.melridex.b.FileUtil;
import com.melridex.b.ZipExtractor;
import com.melridex.c.MallXmlParser;
import com.melridex.map.MallDataUtil;
import com.melridex.mbsmap.ErrorCode;
import com.melridex.mbsmap.MapDataLoader;
import com.melridex.mbsmap.StorageManager;
import com.melridex.service.database.MallRecord;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Singleton that receives the mall list, then downloads and unzips one mall zip at a time, saving
 * each record once its download and unzip succeeded.
 */
public class OfflineDataManager implements MapDataLoader{
    private static OfflineDataManager instance = null;
    private Handler handler;
    private MallXmlParser mallParser = null;
    /**
     * Shared with DownloadTask: it walks mallMap's entries and is advanced once per started
     * download.
     */
    Iterator mallIterator;
    /**
     * Counts downloads not yet finished in the current batch; each DownloadTask decrements it, and
     * the batch callbacks fire at zero.
     */
    int pendingCount = 0;
    protected ProgressDialog progressDialog;
    private OfflineDataManager() {
        handler = new ProgressHandler(this);
    }
    Context context;
    String saveDir;

    private OfflineDataManager(Context context, String saveDir) {
        this();
        this.context = context;
        this.saveDir = saveDir;
    }

    // A callback may leave while the list is being told (PushActivity finishes on onBatchDone).
    List callbacks = new CopyOnWriteArrayList();
    Map mallMap;
    /**
     * Names of malls whose download was started in this batch; replaced by a new list after
     * onFinished.
     */
    List completedMallNames = new ArrayList();

    /**
     * Later calls return the existing instance and ignore their arguments, so the first caller's
     * context and saveDir serve every toast, dialog and database call.
     */
    public static OfflineDataManager getInstance(Context context, String saveDir) {
        if (instance == null) {
            instance = new OfflineDataManager(context, saveDir);
        }
        return instance;
    }

    /** The mall of the last parsed list with the given id, or null. */
    public MallRecord getMall(String mallId) {
        return mallMap == null ? null : (MallRecord) mallMap.get(mallId);
    }

    private void logCallback(String tag) {
        Log.d("CheckTask:", "OfflineDataCallbackListener onSuccess InputStream ++++");
    }

    /**
     * Runs on the DownloadTask worker thread. Every download reuses tmp/temp.zip, which works
     * because the chain runs one download at a time. The finally deletes it whether the download
     * or the extraction failed, while the exception still reaches DownloadTask.
     */
    final void downloadAndUnzip(String url, String saveDir, String mallId){
        File tmpDir = FileUtil.getDirectory(this.context, "tmp");
        File zipFile = new File(tmpDir.getPath() + "/temp.zip");
        File modelRoot = new File(StorageManager.frmapPath(saveDir, mallId));
        try {
            FileDownloader.downloadFile(url, zipFile, tmpDir);
            unzip(zipFile, modelRoot);
        } finally {
            zipFile.delete();
        }
    }

    /**
     * Serialises the DOM with a default identity Transformer and returns null if the transform
     * fails; in onDocumentLoaded the result only feeds log lines.
     */
    public String documentToString(Document document){
        String xml = null;
        try {
            DOMSource domSource = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            xml = writer.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return xml;
    }

    /**
     * Does nothing until onDocumentLoaded has set mallMap. Each mall's zip size string is parsed
     * as an int and summed, so sizes "1200" and "800" give onProgress(2000); a non-numeric size
     * throws NumberFormatException. Only the first download starts here, and DownloadTask starts
     * the rest.
     */
    public void startNextDownload(){
        if (mallMap != null) {
            // A fresh iterator restarts the chain from the first mall.
            mallIterator = mallMap.entrySet().iterator();
            Map latestMalls = mallParser.getLatestMalls();
            Set entrySet = latestMalls.entrySet();
            Iterator iterator = entrySet.iterator();

            int totalSize=0;
            while(iterator.hasNext()){
                Map.Entry entry = (Map.Entry)iterator.next();
                Object key = entry.getKey();
                MallRecord mallRecord = (MallRecord)latestMalls.get(key);

                totalSize+=Integer.parseInt(mallRecord.getZipSize());
            }
            for (Iterator callbackIter = callbacks.iterator(); callbackIter.hasNext();) {
                ((OfflineCallback)callbackIter.next()).onProgress(totalSize);
            }
            if (mallIterator.hasNext()) {
                Map.Entry entry = (Map.Entry)mallIterator.next();
                Object key = entry.getKey();
                MallRecord mallRecord = (MallRecord)mallMap.get(key);
                completedMallNames.add(mallRecord.getMallName());
                // Counts every mall, not just the first, because each DownloadTask in the chain
                // decrements it once.
                pendingCount = mallMap.size();
                Log.d("CheckTask:","-----getMallId = "+mallRecord.getMallId()+"       getZipUrl:= "+mallRecord.getZipUrl());
                startDownload(mallRecord.getZipUrl(),saveDir,mallRecord.getMallId());
            }
        }
    }

    // A callback is only added if no callback of the same class is registered yet
    public void addCallback(OfflineCallback callback){
        boolean exists = false;
        Iterator listenerIter = callbacks.iterator();
        while (listenerIter.hasNext()) {
            OfflineCallback l = (OfflineCallback) listenerIter.next();
            // Compared by exact runtime class, so a second instance of an already registered class
            // is ignored and the first stays.
            if (l.getClass() == callback.getClass()) {
                exists = true;
            } else {
                exists = false;
            }
            if (exists) {
                break;
            }
        }
        if (exists) {
            return;
        }
        callbacks.add(callback);
    }

    protected void unzip(File file,File destFile){
        ZipExtractor zipExtractor = new ZipExtractor(file.getPath(), destFile.getPath() + File.separator);
        zipExtractor.unzip();
    }

    @Override
    public  void onStreamLoaded(InputStream inputStream,String tag){
        logCallback(tag);
    }

    @Override
    public void onLoadFinished(String filePath){
        logCallback(filePath);
    }

    /**
     * A failed load is reported to every callback as onCheckFailed; the other loader hooks only
     * log.
     */
    @Override
    public void onLoadFailed(String tag,ErrorCode errorCode){
        logCallback(tag);
        Iterator iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            ((OfflineCallback)iterator.next()).onCheckFailed();
        }
        Log.d("onDownloadByteOfFile", " checkOfflineDataFailed  tag:  " + tag+"errorcode:  "+errorCode);
    }

    @Override
    public  void onUrlResult(String url,String tag){
        logCallback(tag);
    }

    /**
     * Creates a new DownloadTask on each call, since an AsyncTask instance can run only once.
     */
    public void startDownload(String url, String saveDir, String mallId){
        new DownloadTask(this).execute(url, saveDir, mallId);
    }

    /**
     * Removes callBack only when a callback of its class is registered; the removal itself is by
     * the object passed in.
     */
    public void removeCallback(OfflineCallback callBack){
        Iterator iterator = callbacks.iterator();

        while(iterator.hasNext()){
            if(((OfflineCallback) iterator.next()).getClass() == callBack.getClass()){
                callbacks.remove(callBack);
                break;
            }
        }
    }

    @Override
    public void onDocumentLoaded(Document document, String tag) {
        // A null document means no mall list: every callback gets onMallListUnavailable and
        // nothing is parsed.
        if (document == null) {
            for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
               ((OfflineCallback)iterator.next()).onMallListUnavailable();
            }
            logCallback(tag);
            return;
        }
        String xml = documentToString(document);
        Log.d("CheckTask:", "dom:  " + xml);
        Log.i("onDownloadByteOfFile", " checkOfflineDataonSuccess  tag:  " + tag+"strdom:  "+xml);
        // With a null tag the document is not parsed and the previously parsed map is reused; with
        // no earlier parse there is none, which is no mall list.
        if (tag != null) {
            if (mallParser == null) {
                mallParser = new MallXmlParser();
            }
            mallParser.parse(document);
        }
        this.mallMap = this.mallParser == null ? null : this.mallParser.getLatestMalls();
        // An answer without a mall is no mall list either.
        if (this.mallMap == null || this.mallMap.isEmpty()) {
            // Re-entering with a null document only sends onMallListUnavailable and returns.
            onDocumentLoaded(null, tag);
            return;
        }
        // mallIds and mallNames are parallel arrays; index i in both refers to the same map
        // key.
        Object[] key = this.mallMap.keySet().toArray();
        String[] mallIds = new String[key.length];
        String[] mallNames = new String[key.length];
        for (int i = 0; i < key.length; i++) {
            mallIds[i] = key[i].toString();
            MallRecord mallRecord = (MallRecord)this.mallMap.get(key[i]);
            // The names array carries each record's file name, not its mall name.
            mallNames[i] = mallRecord.getFileName();
        }
        for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
            ((OfflineCallback)iterator.next()).onMallsFound(mallIds, mallNames);
        }
    }

}
