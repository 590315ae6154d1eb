/*
 * Fetches data from a server whose base address comes from SessionManager, keeps copies as local
 * cache files, and hands each result to a MapDataLoader in one of five forms chosen by mode.
 * asyncGet, asyncPost and asyncPostWithHeaders record the caller's thread and looper, then the
 * launch methods post a WorkerTask to a new HandlerThread. doGet, doPost and doPostWithHeaders
 * build the full URL, send the request with retries and error-id handling, and convert the body.
 * They store the outcome in fields and return 1 or 0, which onPostExecute interprets. These
 * methods share stream, document, textContent, responseCache, cachePath and useLocalFile: the
 * request step writes them and onPostExecute or loadFromLocalFile reads them, so one instance
 * serves one request at a time.
 */
package com.melridex.mbsmap;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MbsConnection {
	private final String logTag = "MBSConnection";
	int taskType;
	/**
	 * Lifetime handed to storeToCacheTtl when expiryEnabled is set; a positive maxAge in the
	 * response replaces it.
	 */
	int cacheTtl;
	/**
	 * Extra attempts allowed when a request reports STATE_RETRY; the retry loops decrement this
	 * field itself, so the budget is used up across all requests made by this instance.
	 */
	private int retryCount;

	/**
	 * Buffered copy of the response body, so the body can be read more than once, for example
	 * parsed now and written to the cache file later in onPostExecute.
	 */
	private StreamBuffer responseCache;
	/**
	 * Caller's thread and looper, captured by the async entry points; when the calling thread has
	 * no looper, the main looper and its thread are used.
	 */
	Thread callerThread;
	Looper callerLooper;
	/**
	 * Response stream set by the do* methods; in mode 1 it is the stream that onPostExecute passes
	 * to onStreamLoaded.
	 */
	private InputStream stream;
	/**
	 * Result form: 0 parsed Document, 1 InputStream, 2 file path, 3 completion only, 4 UTF-8 text;
	 * setMode accepts only 0 to 4.
	 */
	private int mode;
	private boolean useCache;
	/**
	 * File path from buildCachePath; onPostExecute reads it for the local-file fallback and as the
	 * mode 2 result.
	 */
	private String cachePath;
	/**
	 * Text result of mode 4, filled by the do* methods and passed to onUrlResult.
	 */
	private String textContent;
	/**
	 * Parsed result of mode 0, delivered by onPostExecute through onDocumentLoaded.
	 */
	private Document document;
	/**
	 * 0 means the helpers call NetUtil without a timeout; a positive value is passed to the first
	 * GET in requestAuthorized.
	 */
	private int connectTimeout;
	private boolean enabled;
	private boolean expiryEnabled;
	/**
	 * URL as given to the launch methods, before the base address is added; onPostExecute derives
	 * the mode 0 save path from it.
	 */
	String requestUrl;
	/**
	 * When true, buildRequestUrl appends the access token to URLs that contain a query.
	 */
	private boolean appendExtraParam;
	private boolean strictMode;


	/**
	 * Key returned unchanged with every callback, so the loader can match results to requests.
	 */
	String requestKey;
	/**
	 * Set when the network result cannot be used; onPostExecute then serves cachePath from disk
	 * and ignores the result value.
	 */
	boolean useLocalFile;
	int lastStatus;
	/**
	 * In mode 2 a cache entry is recorded only when this is positive.
	 */
	private int expireSeconds;
	/**
	 * Appended below the encoded file name by buildCachePath.
	 */
	private String subDir;
	/**
	 * Checked before each stage; when it is false, nothing is launched and the do* methods return
	 * 0.
	 */
	boolean active;
	/**
	 * When set, buildCachePath derives every cache file from the fixed name frmap instead of from
	 * the URL.
	 */
	boolean frmapMode;

	/**
	 * Static, so all instances share it; it is assigned by the loader constructor. While it is
	 * null, the storeToCache helpers record nothing but still report success.
	 */
	private static EventQueue dataCache;

	/**
	 * Receives exactly one callback per completed request, either from onPostExecute or from
	 * loadFromLocalFile.
	 */
	private MapDataLoader callback;
	/**
	 * Mark saved in CacheMarkStore for a path whose 200 response had an empty body;
	 * loadFromLocalFile turns it into an empty Document instead of an error.
	 */
	private final int noContentMark= 78371;
	/**
	 * Per-path marks, fetched lazily from CacheMarkStore when still null.
	 */
	CacheMarkStore markStore;

	/**
	 * 初始化
	 */
	public MbsConnection() {
		// Defaults: caching on, extra parameter appended, mode 0, no timeout and no retries.
		this.subDir = null;
		this.appendExtraParam = true;// 默认附加参数
		this.expiryEnabled = false;
		this.frmapMode = false;
		this.strictMode = false;
		this.useCache = true;// 默认使用缓存
		this.retryCount = 0;
		this.mode = 0;
		this.enabled = true;
		this.expireSeconds = 0;
		this.taskType = 0;
		this.cacheTtl = 0;
		this.markStore = null;
		this.requestKey = null;
		this.callerThread = null;
		this.callerLooper = null;
		this.requestUrl = null;
		this.cachePath = null;
		this.textContent = null;
		this.useLocalFile = false;// 默认不使用本地文件
		this.frmapMode = false;
		this.stream = null;
		this.responseCache = null;
		this.document = null;
		this.lastStatus = 0;
		this.connectTimeout = 0;// 默认为0，不使用超时参数
		this.active = true;
	}

	/**
	 * Only this constructor sets callback, markStore and dataCache; the async paths report through
	 * callback, so they need an instance built this way.
	 */
	public MbsConnection(MapDataLoader loader) {
		this();
		this.callback = loader;
		this.markStore = CacheMarkStore.getInstance();
		// Assigns the shared static queue, so every instance uses whatever EventQueue.getInstance
		// returns at the latest construction.
		dataCache = EventQueue.getInstance();
	}
	
	/**
	 * 同步Get
	 * @param url
	 * @param result
	 * @return
	 */
    public InputStream syncGet(String url, RequestResult result)
	{
		// Blocking request on the calling thread; it bypasses cache, retry loop, error-id handling
		// and token appending.
		Log.i("onDownloadByteOfFile", " syncGet url  = " + url);
		InputStream response = null;
		// A null or empty URL makes no request and marks result with STATE_INVALID_URL and status
		// code 0.
		if ((url == null) || (url.length() < 1)) {
			if (result != null) {
				result.status = RequestResult.STATE_INVALID_URL;
				result.statusCode = 0;
			}
		} else {
	    	SessionManager sm = SessionManager.getInstance();
	    	// With no network this returns null and leaves result untouched.
	    	if (!sm.isNetworkAvailable()){
	    		return null;
	    	}
			// A missing base address is resolved once; if that also fails, the call returns null.
			String baseAddress = sm.getBaseAddress();
			if (baseAddress == null) {
				baseAddress = sm.resolveBaseAddress();
				if (baseAddress == null) {
					return null;
				}
			}
			// The argument is relative; the server base address is placed in front of it.
			url = baseAddress + url;

			response = NetUtil.getStream(url, result);
		}
		return response;
	}
    
    
    public void setRequestKey(String requestKey)
	{
		this.requestKey = requestKey;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
    
	/**
	 * 异步Post数据
	 * @param url
	 * @param postData
	 */
	public void asyncPost(String url, byte[] postData) {
		Log.i("onDownloadByteOfFile", " asyncPost +++ url = " + url);
		// An inactive connection ignores the request entirely.
		if (this.active){
			this.callerThread = HandlerThread.currentThread();
			this.callerLooper = Looper.myLooper();
			// Looper.myLooper() is null on threads that never prepared a looper, so the main
			// looper and its thread are recorded instead.
			if (this.callerLooper == null) {
				this.callerLooper = Looper.getMainLooper();
				this.callerThread = this.callerLooper.getThread();
			}
			if (this.active){
				Log.e(this.logTag, "mfUseCache = " + this.useCache);
		     // Posts never check for an existing cache file first; they always go to the network.
		     this.launchPost(url, postData);	
			}
		}
	}

	/**
	 * 异步Post数据
	 * @param url
	 * @param postData
	 * @param userHeaders
	 */
	public void asyncPostWithHeaders(String url, byte[] postData,Map userHeaders) {
		Log.i("onDownloadByteOfFile", " asyncPost +++ url = " + url);
		if (this.active){
			this.callerThread = HandlerThread.currentThread();
			this.callerLooper = Looper.myLooper();
			if (this.callerLooper == null) {
				this.callerLooper = Looper.getMainLooper();
				this.callerThread = this.callerLooper.getThread();
			}
			if (this.active){
				Log.e(this.logTag, "mfUseCache = " + this.useCache);
		     // Same flow as asyncPost, but the task also carries the headers, which
		     // requestWithParams sends.
		     this.launchPostWithHeaders(url, postData,userHeaders);	
			}
		}
	}

	public void setUseCache(boolean flag) {
		this.useCache = flag;
	}

	public void setExpireSeconds(int expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public void setSubDir(String subDir) {
		// A null argument is ignored, so this setter cannot clear a subdirectory once it is set.
		if (subDir != null)
			this.subDir = subDir;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMode(int mode) {
		// Values outside 0 to 4 are ignored; mode 3 also turns caching off, though a later
		// setUseCache(true) turns it back on.
		if ((mode >= 0) && (mode < 5)) {
			this.mode = mode;
			if (mode == 3)
				this.useCache = false;
		}
	}

	public void asyncGet(String url) {
		Log.i("onDownloadByteOfFile", " asyncGet url  = " + url);
		if (this.active){		
			this.callerThread = HandlerThread.currentThread();
			this.callerLooper = Looper.myLooper();
			if (this.callerLooper == null) {
				this.callerLooper = Looper.getMainLooper();
				this.callerThread = this.callerLooper.getThread();
			}
			if (this.active){
				Log.e(this.logTag, "mfUseCache = " + this.useCache);
		     // With caching on, an existing cache file wins: it is read synchronously on the
		     // calling thread and no request is sent. Only its existence is checked, not its age.
		     if (this.useCache)
		     {
		    	 // The cache path comes from the relative URL, and the response step looks up the
		    	 // same name.
		    	 String path = buildCachePath(url); /* 获取本地文件路径 */  
		    	 File localFile = new File(path);	      
		    	 Log.e(this.logTag, "file.exists() value is " + localFile.exists());
		    	 Log.e(this.logTag, "file path is " + localFile.getPath());
		    	 if (localFile.exists()) { /* 如果缓存文件存在，则先使用它 */
		    		 this.loadFromLocalFile(path);/* 从本地文件中进行读取 */	        
		    		 return;
		    	}	      
			}
		    // The download runs on its own HandlerThread; the result arrives later through
		    // onPostExecute.
		    this.launchGet(url); /* 缓存文件不存在，则启动下载 */
		}
		}
	}

	/**
	 * 请求完成后，将结果返回调用者
	 * @param result
	 */
	void onPostExecute(Integer result) {
		// The local-file fallback comes before the result check; the do* methods set useLocalFile
		// for failed requests and for empty bodies, and the cached file then answers.
		if (this.useLocalFile && this.cachePath != null) {
			this.loadFromLocalFile(this.cachePath);
		} else if (result.intValue() == 1) {
			// 1 means the request step succeeded; mode picks which stored field goes to which
			// callback.
			switch (this.mode) {
			case 0:
				if (this.useCache) {
					// The buffered body is saved asynchronously by SessionManager under the path
					// derived from requestUrl, the file asyncGet checks on the next call.
					InputStream cacheStream = this.responseCache.getInputStream();
					String path = buildCachePath(this.requestUrl);
					SessionManager.getInstance().saveStreamAsync(cacheStream, path);
				}
				// The buffer is closed only after its stream has been handed to the save.
				if (this.responseCache != null) {
					this.responseCache.close();
					this.responseCache = null;
				}
				this.callback.onDocumentLoaded(this.document, this.requestKey);
				break;
			case 1:
				this.callback.onStreamLoaded(this.stream, this.requestKey);
				break;
			case 2:
				// Mode 2 reports the path of the file written during the request, not its
				// contents.
				this.callback.onUrlResult(this.cachePath, this.requestKey);
				break;
			case 3:
				// Mode 3 reports completion only, with no data.
				this.callback.onLoadFinished(this.requestKey);
				break;
			case 4:
				this.callback.onUrlResult(this.textContent, this.requestKey);
				break;
			}
		} else if (result.intValue() == 0) {
			Log.d("onDownloadByteOfFile", " onPostExecute failed !!!! iResult == 0");
			this.callback.onLoadFailed(this.requestKey, ErrorCode.Error_Download_WithNet_Fail);
		}
	}

	/**
	 * 从本地文件中读取并且解析
	 * @param filePath
	 */
	private void loadFromLocalFile(String filePath) {
		Log.i("onDownloadByteOfFile", " getDataFromLocalFile = " + filePath);
		// A null or empty path reports Error_LocalFilePath_Error.
		if ((filePath != null) && (filePath.length() > 0)) { /* 本地文件路径合法 */
			File localFile = new File(filePath);
			// A missing file is an error, except when its path carries noContentMark. In that case
			// the server had answered 200 with an empty body, and the caller gets an empty
			// Document.
			if(!localFile.exists())/*文件是否存在*/
			{
			    if(this.markStore == null)
			    {
			    	this.markStore = CacheMarkStore.getInstance();
			    }
			    /*根据文件路径获取mark标记*/
			    int mark = this.markStore.getFileMark(filePath);
			    /*如果是“无资源”标记*/
			    if(mark == noContentMark)
			    {
					try {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document emptyDoc = builder.newDocument();//得到的Document会是一个空文档
						this.callback.onDocumentLoaded(emptyDoc, requestKey);
					} 
					catch (ParserConfigurationException e) {
						Log.d("onDownloadByteOfFile", "ParserConfigurationException e ="+e);						
						/*将错误信息返回调用者，便于调用者作出相应处理*/
						this.callback.onLoadFailed(this.requestKey, ErrorCode.Error_No_LocalFile);
						e.printStackTrace();
					} catch (FactoryConfigurationError e) {
						Log.d("onDownloadByteOfFile", "FactoryConfigurationError e ="+e);						
						/*将错误信息返回调用者，便于调用者作出相应处理*/
						this.callback.onLoadFailed(this.requestKey, ErrorCode.Error_No_LocalFile);
						e.printStackTrace();
					}			   
			    }
			    else
			    {
					Log.d("onDownloadByteOfFile", "mark != noContent");						
					/*将错误信息返回调用者，便于调用者作出相应处理*/
					this.callback.onLoadFailed(this.requestKey, ErrorCode.Error_No_LocalFile);
			    }			
				return;
			}
			try {
				// Each mode hands the file to a different callback; an exception not caught inside
				// a case reaches the outer handler, which reports Error_GetdatafromLocalfile_Fail.
				switch (this.mode) {
				case 0:
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					if (builder != null) {
						try {
							// SAXException and IOException from parsing go to the outer catch;
							// this inner catch reports ArrayIndexOutOfBoundsException with
							// filePath as the key argument.
							Document doc = builder
									.parse(localFile);
							if (doc != null) {
								this.callback.onDocumentLoaded(doc, this.requestKey);
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
							Log.d("localFileDel", "11111delete file = " +localFile.getPath());
							
							/*将错误信息返回调用者，便于调用者作出相应处理*/
							this.callback.onLoadFailed(filePath, ErrorCode.Error_ParseLocalFile_Exception);							
						}
						
					}
					break;				
				case 1:
					// The caller receives an open FileInputStream and is responsible for closing
					// it.
					FileInputStream localFileInputStream = new FileInputStream(
							localFile);
					this.callback.onStreamLoaded(localFileInputStream, this.requestKey);
					break;
				case 2:
					// Mode 2 reports the cached file's path itself.
					this.callback.onUrlResult(filePath, this.requestKey);
					break;
				case 3:
					/*因为不对结果做具体处理，因此无论从网络还是本地读取均调用该回调函数*/
					this.callback.onLoadFinished(this.requestKey);
					break;
				case 4:
					// The file is read as UTF-8, adding \n after every line, so content without a
					// final newline gains one; for example "a\nb" becomes "a\nb\n".
					InputStream inputStream = new FileInputStream(localFile);
					StringBuffer buffer = new StringBuffer();
					String text = null;
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream, "UTF-8"));
						String line = null;
						while ((line = reader.readLine()) != null) {
							buffer.append(line).append("\n");
						}
						text = buffer.toString();
						inputStream.close();						
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// If reading fails, text stays null and the callback still runs with null.
					this.callback.onUrlResult(text, this.requestKey);
					break;				
				}
			} catch (Exception e) {             
				e.printStackTrace();
				Log.d("localFileDel", "2222-delete file = " +localFile.getPath());						
				Log.d("onDownloadByteOfFile", "localFileDel  Exception  e ="+e);				
				/*将错误信息返回调用者，便于调用者作出相应处理*/
				this.callback.onLoadFailed(this.requestKey, ErrorCode.Error_GetdatafromLocalfile_Fail);
			}		
		} else {
			Log.d("onDownloadByteOfFile", "getDataFromLocalFile failed !!!!");
			this.callback.onLoadFailed(this.requestKey, ErrorCode.Error_LocalFilePath_Error);
		}
	}
	
	public void setExpiryEnabled(boolean flag) {
		this.expiryEnabled = flag;
	}

	public void setStrictMode(boolean flag) {
		this.strictMode = flag;
	}

	public void setFrmapMode(boolean flag) {
		this.frmapMode = flag;
	}

	/**
	 * Derives the file name from the text after the last occurrence of character code 47 up to the
	 * first "?", or to the end when there is no "?". For "abc?x=1", which has no such character,
	 * nameStart is 0 and the name is "abc".
	 */
	String buildCachePath(String url) {
		int nameStart = url.lastIndexOf(47) + 1;
		int nameEnd = url.length();
		if (url.indexOf("?") == -1) {
			nameEnd = url.length();
		} else {
			nameEnd = url.indexOf("?");
		}
		// When the start does not come before the end, the name falls back to everything before
		// "?". This happens when the character appears only after "?" or ends a query-free URL; in
		// the second case the whole URL becomes the name.
		if (nameStart >= nameEnd)
			nameStart = 0;
		String name = null;
		if (this.frmapMode)
			name = "frmap";
		else
			name = url.substring(nameStart, nameEnd);

		Log.d("base64 str", "basestr = " + NetUtil.encryptParam(name));
		// The name passes through NetUtil.encryptParam before it is joined to the storage root
		// from StorageManager.
		String path = StorageManager.getInstance().getRootDir() + File.separator
				+ NetUtil.encryptParam(name);
		// subDir goes after the encoded name, so the result is a path beneath that name rather
		// than a file inside subDir.
		if (this.subDir != null)
			path = path + "/" + this.subDir;
		Log.d("filepath:", new StringBuilder().append("filepath---- ").append(path).toString());
		return path;
	}

	/**
	 * 启动Post
	 * @param url
	 * @param postData
	 */
	private void launchPost(String url, byte[] postData) {
		if (this.active){
			// Each request starts its own HandlerThread and passes it to the task, so the network
			// work runs off the caller's thread.
			HandlerThread handlerThread = new HandlerThread("MBSConnection Handler");
			handlerThread.start();
			Handler handler = new Handler(handlerThread.getLooper());
			this.requestUrl = url;/* 纪录下本次请求的URL */
			WorkerTask task = new WorkerTask(this);
			task.setThread(handlerThread);
			// The task's mode tells it which request to make: launchGet sets 0, launchPost 1 and
			// launchPostWithHeaders 2.
			task.mode = 1;
			task.data = postData;
			handler.post(task);			
		}
	}

	/**
	 * 启动Post
	 * @param url
	 * @param postData
	 * @param userHeaders
	 */
	private void launchPostWithHeaders(String url, byte[] postData, Map userHeaders) {
		if (this.active){
			HandlerThread handlerThread = new HandlerThread("MBSConnection Handler");
			handlerThread.start();
			Handler handler = new Handler(handlerThread.getLooper());
			this.requestUrl = url;/* 纪录下本次请求的URL */
			WorkerTask task = new WorkerTask(this);
			task.setThread(handlerThread);
			task.mode = 2;
			task.data = postData;
			task.headers = userHeaders;
			handler.post(task);			
		}
	}	
	
	private void launchGet(String url) {
		if (this.active){
			HandlerThread handlerThread = new HandlerThread("MBSConnection Handler");
			handlerThread.start();
			Handler handler = new Handler(handlerThread.getLooper());
			this.requestUrl = url;
			WorkerTask task = new WorkerTask(this);
			task.setThread(handlerThread);
			task.mode = 0;
			task.data = null;
			handler.post(task);			
		}
	}
	
	/**
	 * POST with custom headers, repeated while the result is STATE_RETRY and retries remain. There
	 * is no error-id handling here: a non-200 stream is closed, and doPostWithHeaders treats the
	 * request as failed from statusCode.
	 */
	private InputStream requestWithParams(String url, RequestResult requestResult, byte[] postData,Map headers)
	  {
	    InputStream response = null;
	    if (this.connectTimeout == 0) {
	      response = NetUtil.postStream(url, requestResult, postData,headers);
	    } 
	    else {
	      if (this.connectTimeout > 0) {
	        response = NetUtil.postStream(url, requestResult, postData,headers);
	      }
	    }
	    // Each retry overwrites requestResult and the response; with retryCount 2, at most three
	    // requests are sent, and the counter stays lowered for later requests on this instance.
	    while ((requestResult.status == RequestResult.STATE_RETRY) && (retryCount > 0)) {
	      response = NetUtil.postStream(url, requestResult, postData, headers);
	      retryCount--;
	    }
	    if (requestResult != null) {
	      if ((requestResult.statusCode != 200) && (response != null))
	  		try {
	  			response.close();
	  		} catch (IOException e) {	  		
	  			e.printStackTrace();
	  		}
	    }
	    return response;
	  }
	
	/**
	 * POST counterpart of requestAuthorized. It retries on STATE_RETRY; then, for a 400, it parses
	 * the body as XML, reads its error id with NetUtil.parseErrorId and reacts to three ids.
	 */
	private InputStream requestWithRetry(String url, RequestResult requestResult, byte[] postData)
	  {
	    InputStream response = null;
	    if (this.connectTimeout == 0) {
	      response = NetUtil.postStream(url, requestResult, postData);
	    } 
	    else {
	      if (this.connectTimeout > 0) {
	        response = NetUtil.postStream(url, requestResult, postData);
	      }
	    }
	    while ((requestResult.status == RequestResult.STATE_RETRY) && (retryCount > 0)) {
	      response = NetUtil.postStream(url, requestResult, postData);
	      retryCount--;
	    }
	    if (requestResult != null) {
	      if ((requestResult.statusCode != 200))
	      {
	        if (requestResult.statusCode == 400) {
	          try {
	            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
	            // Parsing consumes the 400 body, so the stream is closed and cleared before any
	            // further request.
	            Document doc = builder.parse(response);
	            String errorId = NetUtil.parseErrorId(doc);
	            if (response != null) {
	              response.close();
	              response = null;
	            }
	            if (errorId != null) {
	              // For 801002 a new token is fetched, and the URL is cut at the parameter name
	              // from NetUtil.decryptParam and rebuilt with that name and the new token.
	              // Anything after the parameter is dropped: with P as that name,
	              // "base/x?a=1&P=old&b=2" becomes "base/x?a=1&P=new".
	              if (errorId.equals("801002")) {
	                String token = TokenManager.getInstance().fetchToken();
	                if (token != null && url.contains(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"))) {
	                  int paramStartPos = url.indexOf(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"));
	                  String retryUrl = url.substring(0, paramStartPos) + NetUtil.decryptParam("YWNjZXNzX3Rva2Vu") + "=" + token;
	                  // The retry writes to a separate result, which is then copied into
	                  // requestResult so the caller sees the retry's status.
	                  RequestResult localRequestResult = new RequestResult();
	                  response = NetUtil.postStream(retryUrl, localRequestResult, postData);
	                  // A 400 on this retry is parsed only to read its error id; no further
	                  // attempt follows.
	                  if (localRequestResult.statusCode == 400) {
	                    DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
	                    DocumentBuilder db2 = dbf2.newDocumentBuilder();
	                    Document doc2 = db2.parse(response);
	                    NetUtil.parseErrorId(doc2);
	                    response.close();
	                  }
	                  if ((localRequestResult.statusCode != 200) && (response != null)) {
	                    response.close();
	                  }
	                  requestResult.copyFrom(localRequestResult);
	                }
	              } else if (errorId.equals("400001")) {
	                try {
	                  response = retryUntilOk(url, requestResult, postData);
	                } catch (InterruptedException e) {
	                  e.printStackTrace();
	                  return null;
	                } catch (FactoryConfigurationError e) {
	                  e.printStackTrace();
	                  return null;
	                }
	              } else if (errorId.equals("801008")) {
	                SessionManager sm= SessionManager.getInstance();
	                Availability gwSessionInfo = sm.getSessionInfo();
	                if ((gwSessionInfo != null) && (gwSessionInfo.isAvailable())) {
	                  RequestResult localRequestResult = new RequestResult();
	                  response = NetUtil.postStream(url, localRequestResult, postData);
	                  if ((localRequestResult.statusCode != 200) && (response != null)) {
	                    response.close();
	                  }                  
	                  requestResult.copyFrom(localRequestResult);
	                }
	              }
	            }
	          }
	          catch (ParserConfigurationException e){
				return null;
			}
	          catch (SAXException e){
				return null;
	          }
	          catch (IOException e){
				return null;
			}
	        } else {
	          if(response != null)
	      		try {
	      			response.close();
	      		} catch (IOException e) {	      			
	      			e.printStackTrace();
	      			return null;
	      		}	        
	              
	          // These codes return null; other non-200 codes reach the final return, and callers
	          // such as doPost treat them as failures because statusCode is not 200.
	          switch (requestResult.statusCode) {
	          case 401:
	          case 403:
	          case 404:  
	          case 500:
	          case 502:
	          case 503:
	          case 40302:
	           return null;
	          }
	        }
		    	 
	      }
		    
	    }
	    return response;
	  }

	
	
	/**
	 * 异步请求时，在一个线程中发送Post
	 * @param url
	 * @param postData
	 * @return
	 */
	final Integer doPost(String url, byte[] postData) {
		boolean flag = true;
		Log.i("onDownloadByteOfFile", " postData url  = " + url);
		String fullUrl = null;
	 	// Without network the full URL stays null, so offline requests take the cache fallback
	 	// below.
	 	if (SessionManager.getInstance().isNetworkAvailable())
			fullUrl = buildRequestUrl(url);
		if (fullUrl == null) { /* 构造URL失败 */
			// Offline, the fallback path comes from the relative URL, and only when caching is on;
			// after a failed response it comes from the full URL.
			if (this.useCache) {/* 尝试使用缓存 */
				this.cachePath = buildCachePath(url);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
			}
			flag = false;
		} else { /* 成功构造URL */
			Log.e(this.logTag, "paraUrl is " + fullUrl);
			RequestResult localRequestResult = new RequestResult();
			// active is checked again before the network call and after conversion; a cleared flag
			// returns 0, which reads as a failure.
			if (!(this.active))
		        return 0;
			stream = requestWithRetry(fullUrl, localRequestResult, postData);
			// Any non-200 status sends the caller to the local file at cachePath, whether or not
			// caching is on.
			if (localRequestResult.statusCode != 200) {
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				this.cachePath = buildCachePath(fullUrl);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
				flag = false;		
			}
			else
			{
				// With caching off, cachePath is not updated here.
				if(this.useCache)
				    this.cachePath = buildCachePath(fullUrl);
				
				StringBuffer buffer = new StringBuffer();
				boolean mark = true;
				// Mode 3 has no case: the body is not read and success is reported.
				switch (this.mode) {
					case 0: /* 将返回结果转化成DOM文档 */
						try {
							// The body is copied into a StreamBuffer so it can be parsed here and
							// also saved later by onPostExecute.
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();/* 关闭response流 */
							// Seconds since the epoch, cast to int, are the time value stored in
							// the cache queue.
							int now = (int) (System.currentTimeMillis() / 1000L);
							// With expiryEnabled the entry gets cacheTtl, replaced by a positive
							// maxAge; maxAge 600 stores 600 seconds, while maxAge 0 keeps the
							// configured cacheTtl.
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;													
								}
								mark = this.storeToCacheTtl(this.cachePath,
										now, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, now);					
							/* 进行结果解析 */
							if (this.responseCache.length > 0) {
								this.stream = this.responseCache.getInputStream();
								DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								this.document = builder.parse(this.stream);
								this.stream.close();
							} else if (this.useCache) {
								this.useLocalFile = true; /* 通知调用者使用本地文件 */
								if (localRequestResult.statusCode == 200) {/* 返回码200表示无错误 */
									if (this.markStore == null) {
										this.markStore = CacheMarkStore.getInstance();
									}
									/* 仅记录noContent的path */
									this.markStore.setFileMark(this.cachePath, this.noContentMark);
								}
							}					
						} catch (SAXException e) {							
							e.printStackTrace();
							flag = false;
						} catch (IOException e) {						
							e.printStackTrace();
							flag = false;
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							flag = false;
						} catch (FactoryConfigurationError e) {
							e.printStackTrace();
							flag = false;
						}					
						break;
					case 1: /* 直接返回InputStream */
						try {
							// The body is buffered so the network stream can be closed; the caller
							// gets a stream over the buffer, and an empty body falls back to the
							// local file.
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();
							if (this.responseCache.length > 0)
								this.stream = this.responseCache.getInputStream();
							else
								this.useLocalFile = true; /* 通知调用者使用本地文件 */
						} catch (IOException e) {							
							e.printStackTrace();
							flag = false;
						}						
						break;
					case 2: /* 将返回结果直接写到文件中 */
						// The body is written straight to cachePath; a cache entry is recorded
						// only when expireSeconds is positive.
						NetUtil.saveFile(this.cachePath,this.stream);
						if (this.expireSeconds > 0) {
							int now = (int) (System.currentTimeMillis() / 1000L);						
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;									
								}
								mark = this.storeToCacheTtl(this.cachePath,
					             now, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, now);
						}						
						break;			
					case 4: /* 将返回结果转化成String */
						// The text is built from UTF-8 lines with \n after each line. The buffer
						// is read a second time to save the same body to cachePath, and the entry
						// is always stored with storeToCache, whatever expiryEnabled says.
						try {
							if (this.stream == null) {
								flag = false;
							} else {
								this.responseCache = new StreamBuffer(
										this.stream);
								this.stream = this.responseCache.getInputStream();
								
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(this.stream, "UTF-8"));
	
								String line = null;
								while ((line = reader.readLine()) != null) {
									buffer.append(line).append("\n");
								}
	
								this.stream.close();
								this.textContent = buffer.toString();
								NetUtil.saveFile(this.cachePath,this.responseCache.getInputStream());
								int now = (int) (System.currentTimeMillis() / 1000L);
								mark = this.storeToCache(this.cachePath, now);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							flag = false;
						} catch (IOException e) {							
							e.printStackTrace();
							flag = false;
						}						
						break;				
				}// 根据mode，把数据转化为具体的返回类型，本次请求完成
				if (!(this.active))
			        return 0;				
			}	
		}
		return flag ? 1 : 0;
	}
	
	/**
	 * Same steps as doPost, but the request goes through requestWithParams, so custom headers are
	 * sent and 400 error ids get no special handling.
	 */
	final Integer doPostWithHeaders(String url, byte[] postData,Map headers) {
		boolean flag = true;
		Log.i("onDownloadByteOfFile", " postData url  = " + url);
		String fullUrl = null;
	 	if (SessionManager.getInstance().isNetworkAvailable())
			fullUrl = buildRequestUrl(url);
		if (fullUrl == null) { /* 构造URL失败 */
			if (this.useCache) {/* 尝试使用缓存 */
				this.cachePath = buildCachePath(url);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
			}
			flag = false;
		} else { /* 成功构造URL */
			Log.e(this.logTag, "paraUrl is " + fullUrl);
			RequestResult localRequestResult = new RequestResult();
			if (!(this.active))
		        return 0;
			// A non-200 result here has already had its stream closed by requestWithParams; it
			// still takes the local-file route below.
			stream = requestWithParams(fullUrl, localRequestResult, postData,headers);
			if (localRequestResult.statusCode != 200) {
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				this.cachePath = buildCachePath(fullUrl);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
				flag = false;		
			}
			else
			{
				// As in doPost, cachePath is refreshed only when caching is on.
				if(this.useCache)
				    this.cachePath = buildCachePath(fullUrl);
				
				StringBuffer buffer = new StringBuffer();
				boolean mark = true;
				switch (this.mode) {
					case 0: /* 将返回结果转化成DOM文档 */
						try {
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();/* 关闭response流 */
							int now = (int) (System.currentTimeMillis() / 1000L);
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;													
								}
								mark = this.storeToCacheTtl(this.cachePath,
										now, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, now);					
							/* 进行结果解析 */
							if (this.responseCache.length > 0) {
								this.stream = this.responseCache.getInputStream();
								DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								this.document = builder.parse(this.stream);
								this.stream.close();
							} else if (this.useCache) {
								this.useLocalFile = true; /* 通知调用者使用本地文件 */
								if (localRequestResult.statusCode == 200) {/* 返回码200表示无错误 */
									if (this.markStore == null) {
										this.markStore = CacheMarkStore.getInstance();
									}
									/* 仅记录noContent的path */
									this.markStore.setFileMark(this.cachePath, this.noContentMark);
								}
							}					
						} catch (SAXException e) {							
							e.printStackTrace();
							flag = false;
						} catch (IOException e) {						
							e.printStackTrace();
							flag = false;
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							flag = false;
						} catch (FactoryConfigurationError e) {
							e.printStackTrace();
							flag = false;
						}					
						break;
					case 1: /* 直接返回InputStream */
						try {
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();
							if (this.responseCache.length > 0)
								this.stream = this.responseCache.getInputStream();
							else
								this.useLocalFile = true; /* 通知调用者使用本地文件 */
						} catch (IOException e) {							
							e.printStackTrace();
							flag = false;
						}						
						break;
					case 2: /* 将返回结果直接写到文件中 */
						// Mode 2 writes the response to cachePath; with caching off that path may
						// still be null or hold the value from an earlier request.
						NetUtil.saveFile(this.cachePath,this.stream);
						if (this.expireSeconds > 0) {
							int now = (int) (System.currentTimeMillis() / 1000L);						
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;									
								}
								mark = this.storeToCacheTtl(this.cachePath,
					             now, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, now);
						}						
						break;			
					case 4: /* 将返回结果转化成String */
						try {
							if (this.stream == null) {
								flag = false;
							} else {
								this.responseCache = new StreamBuffer(
										this.stream);
								this.stream = this.responseCache.getInputStream();
								
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(this.stream, "UTF-8"));
	
								String line = null;
								while ((line = reader.readLine()) != null) {
									buffer.append(line).append("\n");
								}
	
								this.stream.close();
								this.textContent = buffer.toString();
								NetUtil.saveFile(this.cachePath,this.responseCache.getInputStream());
								int now = (int) (System.currentTimeMillis() / 1000L);
								mark = this.storeToCache(this.cachePath, now);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							flag = false;
						} catch (IOException e) {							
							e.printStackTrace();
							flag = false;
						}						
						break;				
				}// 根据mode，把数据转化为具体的返回类型，本次请求完成
				if (!(this.active))
			        return 0;				
			}	
		}
		return flag ? 1 : 0;
	}	
	
	/**
	 * 异步请求时，在一个线程中发送Get
	 * @param url
	 * @return
	 */
	final Integer doGet(String url) {
		boolean flag = true;
		String fullUrl = null;
	 	if (SessionManager.getInstance().isNetworkAvailable())
			fullUrl = buildRequestUrl(url);
		
		if (fullUrl == null) { /* 构造URL失败 */
			if (this.useCache) {/* 尝试使用缓存 */
				this.cachePath = buildCachePath(url);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
			}
			flag = false;
		} else { 
			Log.e(this.logTag, "paraUrl is " + fullUrl);
			RequestResult localRequestResult = new RequestResult();
			
			if (!(this.active))
		        return 0;
			// The helper may already have retried or refreshed the token, so statusCode reflects
			// the last attempt.
			stream = requestAuthorized(fullUrl, localRequestResult);
			if (localRequestResult.statusCode != 200) {
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				this.cachePath = buildCachePath(fullUrl);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
				flag = false;		
			}
			else
			{
				// Unlike the POST paths, this path is set regardless of useCache, because modes 2
				// and 4 write to it.
				this.cachePath = buildCachePath(fullUrl);
				StringBuffer buffer = new StringBuffer();
				boolean mark = true;
				switch (this.mode) {
					case 0: /* 将返回结果转化成DOM文档 */
						try {
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();/* 关闭response流 */
							int now = (int) (System.currentTimeMillis() / 1000L);
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;													
								}
								mark = this.storeToCacheTtl(this.cachePath,
										now, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, now);								
							if (this.responseCache.length > 0) {
								this.stream = this.responseCache.getInputStream();
								DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								this.document = builder.parse(this.stream);
								this.stream.close();
							} else {
								// There is no useCache check here, so an empty body always records
								// noContentMark and switches to the local file.
								this.useLocalFile = true; /* 通知调用者使用本地文件 */
								if (localRequestResult.statusCode == 200) {/* 返回码200表示无错误 */
									if (this.markStore == null) {
										this.markStore = CacheMarkStore.getInstance();
									}
									/* 仅记录noContent的path */
									this.markStore.setFileMark(this.cachePath, this.noContentMark);
								}
							}					
						} catch (SAXException e) {							
							e.printStackTrace();
							flag = false;
						} catch (IOException e) {						
							e.printStackTrace();
							flag = false;
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							flag = false;
						} catch (FactoryConfigurationError e) {
							e.printStackTrace();
							flag = false;
						}					
						break;
					case 1: /* 直接返回InputStream */
						try {
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();
							if (this.responseCache.length > 0)
								this.stream = this.responseCache.getInputStream();
							else
								this.useLocalFile = true; /* 通知调用者使用本地文件 */
						} catch (IOException e) {							
							e.printStackTrace();
							flag = false;
						}						
						break;
					case 2: /* 将返回结果直接写到文件中 */
						// The body goes straight to disk; onPostExecute later reports this same
						// path through onUrlResult.
						NetUtil.saveFile(this.cachePath,this.stream);
						if (this.expireSeconds > 0) {
							int now = (int) (System.currentTimeMillis() / 1000L);						
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;									
								}
								mark = this.storeToCacheTtl(this.cachePath,
					             now, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, now);
						}						
						break;			
					case 4: /* 将返回结果转化成String */
						// A null stream in mode 4 makes the request fail instead of producing
						// empty text.
						try {
							if (this.stream == null) {
								flag = false;
							} else {
								this.responseCache = new StreamBuffer(
										this.stream);
								this.stream = this.responseCache.getInputStream();
								
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(this.stream, "UTF-8"));	
								String line = null;
								while ((line = reader.readLine()) != null) {
									buffer.append(line).append("\n");
								}
								this.stream.close();
								this.textContent = buffer.toString();
								NetUtil.saveFile(this.cachePath,this.responseCache.getInputStream());
								int now = (int) (System.currentTimeMillis() / 1000L);
								mark = this.storeToCache(this.cachePath, now);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
							flag = false;
						} catch (IOException e) {							
							e.printStackTrace();
							flag = false;
						}						
						break;				
				}// 根据mode，把数据转化为具体的返回类型，本次请求完成
				if (!(this.active))
			        return 0;				
			}	
		}
		return flag ? 1 : 0;
	}

	/**
	 * 原始请求方式，在异步时，用于在一个线程中发送Get
	 * @param url
	 * @param requestResult
	 * @return
	 */
	private InputStream requestAuthorized(String url, RequestResult requestResult)
	  {
	    InputStream response = null;
	    if (this.connectTimeout == 0) {
	      response = NetUtil.getStream(url, requestResult);
	    } 
	    else {
	      if (this.connectTimeout > 0) {
	        response = NetUtil.getStream(url, requestResult, this.connectTimeout);
	      }
	    }
	    // Every retry replaces the response and requestResult and decrements the shared
	    // retryCount.
	    while ((requestResult.status == RequestResult.STATE_RETRY) && (retryCount > 0)) {
	      response = NetUtil.getStream(url, requestResult);
	      retryCount--;
	    }
	    if (requestResult != null) {
	      if ((requestResult.statusCode != 200))
	      {
	        if (requestResult.statusCode == 400) {
	          try {
	            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
	            Document doc = builder.parse(response);
	            String errorId = NetUtil.parseErrorId(doc);
	            if (response != null) {
	              response.close();
	              response = null;
	            }
	            if (errorId != null) {
	              // For 801002 the URL is cut at the token parameter and rebuilt with a newly
	              // fetched token; parameters after it are lost.
	              if (errorId.equals("801002")) {
	                String token = TokenManager.getInstance().fetchToken();
	                if (token != null && url.contains(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"))) {
	                  int paramStartPos = url.indexOf(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"));
	                  String retryUrl = url.substring(0, paramStartPos) + NetUtil.decryptParam("YWNjZXNzX3Rva2Vu") + "=" + token;
	                  RequestResult localRequestResult = new RequestResult();
	                  response = NetUtil.getStream(retryUrl, localRequestResult);
	                  if (localRequestResult.statusCode == 400) {
	                    DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
	                    DocumentBuilder db2 = dbf2.newDocumentBuilder();
	                    Document doc2 = db2.parse(response);
	                    NetUtil.parseErrorId(doc2);
	                    response.close();
	                  }
	                  if ((localRequestResult.statusCode != 200) && (response != null)) {
	                    response.close();
	                  }
	                  requestResult.copyFrom(localRequestResult);
	                }
	              } else if (errorId.equals("400001")) {
	                try {
	                  // A null body makes retryUntilOk use getStream instead of postStream.
	                  response = retryUntilOk(url, requestResult, null);
	                } catch (InterruptedException e) {
	                  e.printStackTrace();
	                  return null;
	                } catch (FactoryConfigurationError e) {
	                  e.printStackTrace();
	                  return null;
	                }
	              } else if (errorId.equals("801008")) {
	                SessionManager sm= SessionManager.getInstance();
	                Availability gwSessionInfo = sm.getSessionInfo();
	                if ((gwSessionInfo != null) && (gwSessionInfo.isAvailable())) {
	                  RequestResult localRequestResult = new RequestResult();
	                  response = NetUtil.getStream(url, localRequestResult);
	                  if ((localRequestResult.statusCode != 200) && (response != null)) {
	                    response.close();
	                  }                  
	                  requestResult.copyFrom(localRequestResult);
	                }
	              }
	            }
	          }
	          catch (ParserConfigurationException e){
				return null;
			}
	          catch (SAXException e){
				return null;
	          }
	          catch (IOException e){
				return null;
			}
	        } else {
	          if(response != null)
	      		try {
	      			response.close();
	      		} catch (IOException e) {	      		
	      			e.printStackTrace();
	      			return null;
	      		}
	              
	          // These statuses return null; any other non-200 status falls through, and doGet
	          // treats it as a failure.
	          switch (requestResult.statusCode) {
	          case 401:
	          case 403:
	          case 404:  
	          case 500:
	          case 502:
	          case 503:
	          case 40302:
	           return null;
	          }
	        }
		    	 
	      }
		    
	    }
	    return response;
	  }

	// postData: the body of a POST to send again, null for a GET
	private InputStream retryUntilOk(String url,
			RequestResult result, byte[] postData) throws IOException,
			InterruptedException, ParserConfigurationException, SAXException {
		DocumentBuilder builder = null;
		Document doc = null;
		String errorId = null;
		int i = 1;
		InputStream response = null;
		// Up to seven attempts, each waiting i*i*200 ms first, about 28 seconds of waiting in all.
		for (i = 1; i < 8; i++) {
			Thread.sleep(i * i * 200); // 依次等待200,800,1800,3200,5000,7200,9800毫秒，共7次
			response = postData == null ? NetUtil.getStream(url,
					result) : NetUtil.postStream(url, result, postData);
			if (result.statusCode == 400) {
				builder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				// Each 400 body is parsed to read its error id; parse failures propagate to the
				// caller, which returns null for them.
				doc = builder.parse(response);
				errorId = NetUtil.parseErrorId(doc);
				if ("400001".equals(errorId)) { // 继续重试
					continue;
				} else { // 其它错误，终止重试
					return response;
				}
			} else { // 请求结束，返回服务器响应数据
				return response;
			}
		}
		return response; // 7次结束，仍为400001
	}

	/**
	 * Adds path and time to the shared EventQueue. Returns false only if enqueue throws, and true
	 * when no queue exists.
	 */
	public static boolean storeToCacheStatic(String path,
			int localTime, CacheMarkStore markStore) {
		boolean stored = true;
		try {
			if (dataCache != null) { // 若缓存队列不存在，则直接返回
				dataCache.enqueue(path, localTime); // 加入缓存队列
			}
		} catch (Exception e) {
			stored = false;
		}

		return stored;
	}

	/**
	 * Instance shortcut that passes this connection's markStore.
	 */
	private boolean storeToCache(String path, int localTime) {
		return storeToCacheStatic(path, localTime, this.markStore);
	}

	/**
	 * Like storeToCacheStatic, but also passes the lifetime; a null path returns false without
	 * enqueueing.
	 */
	private boolean storeToCacheTtl(String path,
			int localTime, int serverTime) {
		boolean stored = false;
		if (path != null) {
			stored = true;
			if (dataCache != null) {
				try {
					dataCache.enqueue(path, localTime, serverTime); // 加入缓存队列
				} catch (Exception e) {
					stored = false;
				}
			}
		}
		return stored;
	}

	/*
	 * 获取实际请求URL
	 * 
	 * @param url
	 * 
	 * @return
	 */
	private String buildRequestUrl(String url) {
		Log.i("onDownloadByteOfFile", " asyncRealGet url  = " + url);
		String paraUrl = null;
		if (url == null) { // 参数URL不能为空
			paraUrl = null;
		} else { // 参数URL合法
			SessionManager sessionManager = SessionManager.getInstance();
			String baseAddress = sessionManager.getBaseAddress(); // 尝试获取已解析的服务器地址
			if (baseAddress == null) { // 服务器地址不存在
				baseAddress = sessionManager.resolveBaseAddress(); // 尝试重新解析获取
				if (baseAddress == null) { // 重新获取仍然错误
					paraUrl = null;
					return paraUrl;
				}
			}
			paraUrl = baseAddress + url; // 服务器地址后连接参数URL，形成实际请求URL

			// 如果参数URL中存在问号，且允许附加参数
			if (this.appendExtraParam && url.contains("?")) {
				String token = UrlBuilder.getAccessToken(); // 获取access token
				if (token != null) { // access token存在
					if (url.endsWith("?")) { // 参数URL以问号结尾
						paraUrl += NetUtil.decryptParam("YWNjZXNzX3Rva2Vu") + "="
								+ token;
					} else { // 参数URL不以问号结尾
						paraUrl += "&"
								+ NetUtil
										.decryptParam("YWNjZXNzX3Rva2Vu") + "=" + token;
					}
				} else {
					// With no token available the whole URL is null, so the do* methods take the
					// same fallback as when offline.
					paraUrl = null;
				}
			}
		}

		return paraUrl;
	}

}
