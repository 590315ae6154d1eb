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
	int cacheTtl;
	private int retryCount;

	private StreamBuffer responseCache;
	Thread callerThread;
	Looper callerLooper;
	private InputStream stream;
	private int mode;
	private boolean useCache;
	private String cachePath;
	private String textContent;
	private Document document;
	private int connectTimeout;
	private boolean enabled;
	private boolean expiryEnabled;
	String requestUrl;
	private boolean appendExtraParam;
	private boolean strictMode;


	String requestKey;
	boolean useLocalFile;
	int lastStatus;
	private int expireSeconds;
	private String subDir;
	boolean active;
	boolean frmapMode;

	private static EventQueue dataCache;

	private MapDataLoader callback;
	private final int noContentMark= 78371;
	CacheMarkStore markStore;

	/**
	 * 初始化
	 */
	public MbsConnection() {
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

	public MbsConnection(MapDataLoader paramILoader) {
		this();
		this.callback = paramILoader;
		this.markStore = CacheMarkStore.getInstance();
		dataCache = EventQueue.getInstance();
	}
	
	/**
	 * 同步Get
	 * @param paramString1
	 * @param paramRequestResult
	 * @return
	 */
    public InputStream syncGet(String paramString1, RequestResult paramRequestResult)
	{
		Log.i("onDownloadByteOfFile", " syncGet url  = " + paramString1);
		InputStream localInputStream = null;
		if ((paramString1 == null) || (paramString1.length() < 1)) {
			if (paramRequestResult != null) {
				paramRequestResult.status = RequestResult.STATE_INVALID_URL;
				paramRequestResult.statusCode = 0;
			}
		} else {
	    	SessionManager sm = SessionManager.getInstance();
	    	if (!sm.isNetworkAvailable()){
	    		return null;
	    	}
			String str = sm.getLastCookie();
			if (str == null) {
				str = sm.resolveBaseAddress();
				if (str == null) {
					return null;
				}
			}
			paramString1 = str + paramString1;

			localInputStream = NetUtil.getStream(paramString1, paramRequestResult);
		}
		return localInputStream;
	}
    
    
    public void setRequestKey(String paramString)
	{
		this.requestKey = paramString;
	}

	public void setRetryCount(int paramInt) {
		this.retryCount = paramInt;
	}
    
	/**
	 * 异步Post数据
	 * @param paramString
	 * @param paramArrayOfByte
	 */
	public void asyncPost(String paramString, byte[] paramArrayOfByte) {
		Log.i("onDownloadByteOfFile", " asyncPost +++ url = " + paramString);
		if (this.active){
			this.callerThread = HandlerThread.currentThread();
			this.callerLooper = Looper.myLooper();
			if (this.callerLooper == null) {
				this.callerLooper = Looper.getMainLooper();
				this.callerThread = this.callerLooper.getThread();
			}
			if (this.active){
				Log.e(this.logTag, "mfUseCache = " + this.useCache);
		     this.launchPost(paramString, paramArrayOfByte);	
			}
		}
	}

	/**
	 * 异步Post数据
	 * @param paramString
	 * @param paramArrayOfByte
	 * @param userHeaders
	 */
	public void asyncPostWithHeaders(String paramString, byte[] paramArrayOfByte,Map userHeaders) {
		Log.i("onDownloadByteOfFile", " asyncPost +++ url = " + paramString);
		if (this.active){
			this.callerThread = HandlerThread.currentThread();
			this.callerLooper = Looper.myLooper();
			if (this.callerLooper == null) {
				this.callerLooper = Looper.getMainLooper();
				this.callerThread = this.callerLooper.getThread();
			}
			if (this.active){
				Log.e(this.logTag, "mfUseCache = " + this.useCache);
		     this.launchPostWithHeaders(paramString, paramArrayOfByte,userHeaders);	
			}
		}
	}

	public void setUseCache(boolean flag) {
		this.useCache = flag;
	}

	public void setExpireSeconds(int paramInt) {
		this.expireSeconds = paramInt;
	}

	public void setSubDir(String paramString) {
		if (paramString != null)
			this.subDir = paramString;
	}

	public void setEnabled(boolean paramBoolean) {
		this.enabled = paramBoolean;
	}

	public void setMode(int paramInt) {
		if ((paramInt >= 0) && (paramInt < 5)) {
			this.mode = paramInt;
			if (paramInt == 3)
				this.useCache = false;
		}
	}

	public void asyncGet(String paramString) {
		Log.i("onDownloadByteOfFile", " asyncGet url  = " + paramString);
		if (this.active){		
			this.callerThread = HandlerThread.currentThread();
			this.callerLooper = Looper.myLooper();
			if (this.callerLooper == null) {
				this.callerLooper = Looper.getMainLooper();
				this.callerThread = this.callerLooper.getThread();
			}
			if (this.active){
				Log.e(this.logTag, "mfUseCache = " + this.useCache);
		     if (this.useCache)
		     {
		    	 String str = buildCachePath(paramString); /* 获取本地文件路径 */  
		    	 File localFile = new File(str);	      
		    	 Log.e(this.logTag, "file.exists() value is " + localFile.exists());
		    	 Log.e(this.logTag, "file path is " + localFile.getPath());
		    	 if (localFile.exists()) { /* 如果缓存文件存在，则先使用它 */
		    		 this.loadFromLocalFile(str);/* 从本地文件中进行读取 */	        
		    		 return;
		    	}	      
			}
		    this.launchGet(paramString, 0); /* 缓存文件不存在，则启动下载 */
		}
		}
	}

	/**
	 * 请求完成后，将结果返回调用者
	 * @param result
	 */
	void onPostExecute(Integer result) {
		if (this.useLocalFile && this.cachePath != null) {
			this.loadFromLocalFile(this.cachePath);
		} else if (result.intValue() == 1) {
			switch (this.mode) {
			case 0:
				if (this.useCache) {
					InputStream cacheStream = this.responseCache.getInputStream();
					String path = buildCachePath(this.requestUrl);
					SessionManager.getInstance().saveStreamAsync(cacheStream, path);
				}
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
				this.callback.onUrlResult(this.cachePath, this.requestKey);
				break;
			case 3:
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
		if ((filePath != null) && (filePath.length() > 0)) { /* 本地文件路径合法 */
			File localFile = new File(filePath);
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
						DocumentBuilder localDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document emptyDoc = localDocumentBuilder.newDocument();//得到的Document会是一个空文档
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
				switch (this.mode) {
				case 0:
					DocumentBuilder localDocumentBuilder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					if (localDocumentBuilder != null) {
						try {
							Document localDocument = localDocumentBuilder
									.parse(localFile);
							if (localDocument != null) {
								this.callback.onDocumentLoaded(localDocument, this.requestKey);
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
					FileInputStream localFileInputStream = new FileInputStream(
							localFile);
					this.callback.onStreamLoaded(localFileInputStream, this.requestKey);
					break;
				case 2:
					this.callback.onUrlResult(filePath, this.requestKey);
					break;
				case 3:
					/*因为不对结果做具体处理，因此无论从网络还是本地读取均调用该回调函数*/
					this.callback.onLoadFinished(this.requestKey);
					break;
				case 4:
					InputStream inputStream = new FileInputStream(localFile);
					StringBuffer localStringBuffer = new StringBuffer();
					String text = null;
					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream, "UTF-8"));
						String line = null;
						while ((line = reader.readLine()) != null) {
							localStringBuffer.append(line).append("\n");
						}
						text = localStringBuffer.toString();
						inputStream.close();						
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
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

	String buildCachePath(String paramString) {
		int i = paramString.lastIndexOf(47) + 1;
		int j = paramString.length();
		if (paramString.indexOf("?") == -1) {
			j = paramString.length();
		} else {
			j = paramString.indexOf("?");
		}
		if (i >= j)
			i = 0;
		String str = null;
		if (this.frmapMode)
			str = "frmap";
		else
			str = paramString.substring(i, j);

		Log.d("base64 str", "basestr = " + NetUtil.encryptParam(str));
		String localObject = StorageManager.getInstance().getRootDir() + File.separator
				+ NetUtil.encryptParam(str);
		if (this.subDir != null)
			localObject = localObject + "/" + this.subDir;
		Log.d("filepath:", new StringBuilder().append("filepath---- ").append(localObject).toString());
		return localObject;
	}

	/**
	 * 启动Post
	 * @param paramString
	 * @param paramArrayOfByte
	 */
	private void launchPost(String paramString, byte[] paramArrayOfByte) {
		if (this.active){
			HandlerThread localHandlerThread = new HandlerThread("MBSConnection Handler");
			localHandlerThread.start();
			Handler localHandler = new Handler(localHandlerThread.getLooper());
			this.requestUrl = paramString;/* 纪录下本次请求的URL */
			WorkerTask localAsyncTask = new WorkerTask(this);
			localAsyncTask.setThread(localHandlerThread);
			localAsyncTask.mode = 1;
			localAsyncTask.data = paramArrayOfByte;
			localHandler.post(localAsyncTask);			
		}
	}

	/**
	 * 启动Post
	 * @param paramString
	 * @param paramArrayOfByte
	 * @param userHeaders
	 */
	private void launchPostWithHeaders(String paramString, byte[] paramArrayOfByte, Map userHeaders) {
		if (this.active){
			HandlerThread localHandlerThread = new HandlerThread("MBSConnection Handler");
			localHandlerThread.start();
			Handler localHandler = new Handler(localHandlerThread.getLooper());
			this.requestUrl = paramString;/* 纪录下本次请求的URL */
			WorkerTask localAsyncTask = new WorkerTask(this);
			localAsyncTask.setThread(localHandlerThread);
			localAsyncTask.mode = 2;
			localAsyncTask.data = paramArrayOfByte;
			localAsyncTask.params = userHeaders;
			localHandler.post(localAsyncTask);			
		}
	}	
	
	private void launchGet(String paramString, int paramInt) {
		if (this.active){
			HandlerThread localHandlerThread = new HandlerThread("MBSConnection Handler");
			localHandlerThread.start();
			Handler localHandler = new Handler(localHandlerThread.getLooper());
			this.requestUrl = paramString;
			WorkerTask localAsyncTask = new WorkerTask(this);
			localAsyncTask.setThread(localHandlerThread);
			localAsyncTask.mode = 0;
			localAsyncTask.data = null;
			localHandler.post(localAsyncTask);			
		}
	}
	
	private InputStream requestWithParams(String paramString, RequestResult requestResult, byte[] paramArrayOfByte,Map urlParams)
	  {
	    InputStream localObject = null;
	    if (this.connectTimeout == 0) {
	      localObject = NetUtil.postStream(paramString, requestResult, paramArrayOfByte,urlParams);
	    } 
	    else {
	      if (this.connectTimeout > 0) {
	        localObject = NetUtil.postStream(paramString, requestResult, paramArrayOfByte,urlParams);
	      }
	    }
	    while ((requestResult.status == RequestResult.STATE_RETRY) && (retryCount > 0)) {
	      localObject = NetUtil.postStream(paramString, requestResult, paramArrayOfByte, urlParams);
	      retryCount--;
	    }
	    if (requestResult != null) {
	      if ((requestResult.statusCode != 200) && (localObject != null))
	  		try {
	  			localObject.close();
	  		} catch (IOException e) {	  		
	  			e.printStackTrace();
	  		}
	    }
	    return localObject;
	  }
	
	private InputStream requestWithRetry(String paramString, RequestResult requestResult, byte[] paramArrayOfByte)
	  {
	    InputStream localObject = null;
	    if (this.connectTimeout == 0) {
	      localObject = NetUtil.postStream(paramString, requestResult, paramArrayOfByte);
	    } 
	    else {
	      if (this.connectTimeout > 0) {
	        localObject = NetUtil.postStream(paramString, requestResult, paramArrayOfByte);
	      }
	    }
	    while ((requestResult.status == RequestResult.STATE_RETRY) && (retryCount > 0)) {
	      localObject = NetUtil.postStream(paramString, requestResult, paramArrayOfByte);
	      retryCount--;
	    }
	    if (requestResult != null) {
	      if ((requestResult.statusCode != 200))
	      {
	        if (requestResult.statusCode == 400) {
	          try {
	            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder localDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
	            Document localDocument = localDocumentBuilder.parse(localObject);
	            String str1 = NetUtil.parseErrorId(localDocument);
	            if (localObject != null) {
	              localObject.close();
	              localObject = null;
	            }
	            if (str1 != null) {
	              if (str1.equals("801002")) {
	                String str2 = TokenManager.getInstance().fetchToken();
	                if (str2 != null && paramString.contains(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"))) {
	                  int paramStartPos = paramString.indexOf(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"));
	                  String str3 = paramString.substring(0, paramStartPos) + NetUtil.decryptParam("YWNjZXNzX3Rva2Vu") + "=" + str2;
	                  RequestResult localRequestResult = new RequestResult();
	                  localObject = NetUtil.postStream(str3, localRequestResult, paramArrayOfByte);
	                  if (localRequestResult.statusCode == 400) {
	                    DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
	                    DocumentBuilder db2 = dbf2.newDocumentBuilder();
	                    Document doc2 = db2.parse(localObject);
	                    NetUtil.parseErrorId(doc2);
	                    localObject.close();
	                  }
	                  if ((localRequestResult.statusCode != 200) && (localObject != null)) {
	                    localObject.close();
	                  }
	                  requestResult.copyFrom(localRequestResult);
	                }
	              } else if (str1.equals("400001")) {
	                try {
	                  localObject = retryUntilOk(paramString, requestResult, paramArrayOfByte);
	                } catch (InterruptedException e) {
	                  e.printStackTrace();
	                  return null;
	                } catch (FactoryConfigurationError e) {
	                  e.printStackTrace();
	                  return null;
	                }
	              } else if (str1.equals("801008")) {
	                SessionManager sm= SessionManager.getInstance();
	                Availability gwSessionInfo = sm.getSessionInfo();
	                if ((gwSessionInfo != null) && (gwSessionInfo.isAvailable())) {
	                  RequestResult localRequestResult = new RequestResult();
	                  localObject = NetUtil.postStream(paramString, localRequestResult, paramArrayOfByte);
	                  if ((localRequestResult.statusCode != 200) && (localObject != null)) {
	                    localObject.close();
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
	          if(localObject != null)
	      		try {
	      			localObject.close();
	      		} catch (IOException e) {	      			
	      			e.printStackTrace();
	      			return null;
	      		}	        
	              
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
	    return localObject;
	  }

	
	
	/**
	 * 异步请求时，在一个线程中发送Post
	 * @param paramString
	 * @param paramArrayOfByte
	 * @return
	 */
	final Integer doPost(String paramString, byte[] paramArrayOfByte) {
		boolean flag = true;
		Log.i("onDownloadByteOfFile", " postData url  = " + paramString);
		String paramString1 = null;
	 	if (SessionManager.getInstance().isNetworkAvailable())
			paramString1 = buildRequestUrl(paramString);
		if (paramString1 == null) { /* 构造URL失败 */
			if (this.useCache) {/* 尝试使用缓存 */
				this.cachePath = buildCachePath(paramString);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
			}
			flag = false;
		} else { /* 成功构造URL */
			Log.e(this.logTag, "paraUrl is " + paramString1);
			RequestResult localRequestResult = new RequestResult();
			if (!(this.active))
		        return 0;
			stream = requestWithRetry(paramString1, localRequestResult, paramArrayOfByte);
			if (localRequestResult.statusCode != 200) {
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				this.cachePath = buildCachePath(paramString1);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
				flag = false;		
			}
			else
			{
				if(this.useCache)
				    this.cachePath = buildCachePath(paramString1);
				
				StringBuffer localStringBuffer = new StringBuffer();
				boolean mark = true;
				switch (this.mode) {
					case 0: /* 将返回结果转化成DOM文档 */
						try {
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();/* 关闭response流 */
							int i = (int) (System.currentTimeMillis() / 1000L);
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;													
								}
								mark = this.storeToCacheTtl(this.cachePath,
										i, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, i);					
							/* 进行结果解析 */
							if (this.responseCache.length > 0) {
								this.stream = this.responseCache.getInputStream();
								DocumentBuilder localDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								this.document = localDocumentBuilder.parse(this.stream);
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
						NetUtil.saveFile(this.cachePath,this.stream);
						if (this.expireSeconds > 0) {
							int i = (int) (System.currentTimeMillis() / 1000L);						
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;									
								}
								mark = this.storeToCacheTtl(this.cachePath,
					             i, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, i);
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
								
								BufferedReader localBufferedReader = new BufferedReader(
										new InputStreamReader(this.stream, "UTF-8"));
	
								String str = null;
								while ((str = localBufferedReader.readLine()) != null) {
									localStringBuffer.append(str).append("\n");
								}
	
								this.stream.close();
								this.textContent = localStringBuffer.toString();
								NetUtil.saveFile(this.cachePath,this.responseCache.getInputStream());
								int i = (int) (System.currentTimeMillis() / 1000L);
								mark = this.storeToCache(this.cachePath, i);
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
	
	final Integer doPostWithHeaders(String paramString, byte[] paramArrayOfByte,Map userHeader) {
		boolean flag = true;
		Log.i("onDownloadByteOfFile", " postData url  = " + paramString);
		String paramString1 = null;
	 	if (SessionManager.getInstance().isNetworkAvailable())
			paramString1 = buildRequestUrl(paramString);
		if (paramString1 == null) { /* 构造URL失败 */
			if (this.useCache) {/* 尝试使用缓存 */
				this.cachePath = buildCachePath(paramString);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
			}
			flag = false;
		} else { /* 成功构造URL */
			Log.e(this.logTag, "paraUrl is " + paramString1);
			RequestResult localRequestResult = new RequestResult();
			if (!(this.active))
		        return 0;
			stream = requestWithParams(paramString1, localRequestResult, paramArrayOfByte,userHeader);
			if (localRequestResult.statusCode != 200) {
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				this.cachePath = buildCachePath(paramString1);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
				flag = false;		
			}
			else
			{
				if(this.useCache)
				    this.cachePath = buildCachePath(paramString1);
				
				StringBuffer localStringBuffer = new StringBuffer();
				boolean mark = true;
				switch (this.mode) {
					case 0: /* 将返回结果转化成DOM文档 */
						try {
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();/* 关闭response流 */
							int i = (int) (System.currentTimeMillis() / 1000L);
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;													
								}
								mark = this.storeToCacheTtl(this.cachePath,
										i, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, i);					
							/* 进行结果解析 */
							if (this.responseCache.length > 0) {
								this.stream = this.responseCache.getInputStream();
								DocumentBuilder localDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								this.document = localDocumentBuilder.parse(this.stream);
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
						NetUtil.saveFile(this.cachePath,this.stream);
						if (this.expireSeconds > 0) {
							int i = (int) (System.currentTimeMillis() / 1000L);						
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;									
								}
								mark = this.storeToCacheTtl(this.cachePath,
					             i, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, i);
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
								
								BufferedReader localBufferedReader = new BufferedReader(
										new InputStreamReader(this.stream, "UTF-8"));
	
								String str = null;
								while ((str = localBufferedReader.readLine()) != null) {
									localStringBuffer.append(str).append("\n");
								}
	
								this.stream.close();
								this.textContent = localStringBuffer.toString();
								NetUtil.saveFile(this.cachePath,this.responseCache.getInputStream());
								int i = (int) (System.currentTimeMillis() / 1000L);
								mark = this.storeToCache(this.cachePath, i);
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
	 * @param paramString
	 * @return
	 */
	final Integer doGet(String paramString) {
		boolean flag = true;
		String paramString1 = null;
	 	if (SessionManager.getInstance().isNetworkAvailable())
			paramString1 = buildRequestUrl(paramString);
		
		if (paramString1 == null) { /* 构造URL失败 */
			if (this.useCache) {/* 尝试使用缓存 */
				this.cachePath = buildCachePath(paramString);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
			}
			flag = false;
		} else { 
			Log.e(this.logTag, "paraUrl is " + paramString1);
			RequestResult localRequestResult = new RequestResult();
			
			if (!(this.active))
		        return 0;
			stream = requestAuthorized(paramString1, localRequestResult);
			if (localRequestResult.statusCode != 200) {
				if (stream != null)
					try {
						stream.close();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				this.cachePath = buildCachePath(paramString1);
				this.useLocalFile = true; /* 通知调用者使用本地文件 */
				flag = false;		
			}
			else
			{
				this.cachePath = buildCachePath(paramString1);
				StringBuffer localStringBuffer = new StringBuffer();
				boolean mark = true;
				switch (this.mode) {
					case 0: /* 将返回结果转化成DOM文档 */
						try {
							this.responseCache = new StreamBuffer(
									this.stream);
							this.stream.close();/* 关闭response流 */
							int i = (int) (System.currentTimeMillis() / 1000L);
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;													
								}
								mark = this.storeToCacheTtl(this.cachePath,
										i, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, i);								
							if (this.responseCache.length > 0) {
								this.stream = this.responseCache.getInputStream();
								DocumentBuilder localDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
								this.document = localDocumentBuilder.parse(this.stream);
								this.stream.close();
							} else {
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
						NetUtil.saveFile(this.cachePath,this.stream);
						if (this.expireSeconds > 0) {
							int i = (int) (System.currentTimeMillis() / 1000L);						
							if (this.expiryEnabled) { /* 使用定制的过期时间 */
								if (localRequestResult.maxAge > 0) { /* 使用响应中设置的过期时间 */
									this.cacheTtl = localRequestResult.maxAge;									
								}
								mark = this.storeToCacheTtl(this.cachePath,
					             i, this.cacheTtl);
							} else
								mark = this.storeToCache(this.cachePath, i);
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
								
								BufferedReader localBufferedReader = new BufferedReader(
										new InputStreamReader(this.stream, "UTF-8"));	
								String str = null;
								while ((str = localBufferedReader.readLine()) != null) {
									localStringBuffer.append(str).append("\n");
								}
								this.stream.close();
								this.textContent = localStringBuffer.toString();
								NetUtil.saveFile(this.cachePath,this.responseCache.getInputStream());
								int i = (int) (System.currentTimeMillis() / 1000L);
								mark = this.storeToCache(this.cachePath, i);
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
	 * @param paramString
	 * @param requestResult
	 * @return
	 */
	private InputStream requestAuthorized(String paramString, RequestResult requestResult)
	  {
	    InputStream localObject = null;
	    if (this.connectTimeout == 0) {
	      localObject = NetUtil.getStream(paramString, requestResult);
	    } 
	    else {
	      if (this.connectTimeout > 0) {
	        localObject = NetUtil.getStream(paramString, requestResult, this.connectTimeout);
	      }
	    }
	    while ((requestResult.status == RequestResult.STATE_RETRY) && (retryCount > 0)) {
	      localObject = NetUtil.getStream(paramString, requestResult);
	      retryCount--;
	    }
	    if (requestResult != null) {
	      if ((requestResult.statusCode != 200))
	      {
	        if (requestResult.statusCode == 400) {
	          try {
	            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	            DocumentBuilder localDocumentBuilder = documentBuilderFactory.newDocumentBuilder();
	            Document localDocument = localDocumentBuilder.parse(localObject);
	            String str1 = NetUtil.parseErrorId(localDocument);
	            if (localObject != null) {
	              localObject.close();
	              localObject = null;
	            }
	            if (str1 != null) {
	              if (str1.equals("801002")) {
	                String str2 = TokenManager.getInstance().fetchToken();
	                if (str2 != null && paramString.contains(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"))) {
	                  int paramStartPos = paramString.indexOf(NetUtil.decryptParam("YWNjZXNzX3Rva2Vu"));
	                  String str3 = paramString.substring(0, paramStartPos) + NetUtil.decryptParam("YWNjZXNzX3Rva2Vu") + "=" + str2;
	                  RequestResult localRequestResult = new RequestResult();
	                  localObject = NetUtil.getStream(str3, localRequestResult);
	                  if (localRequestResult.statusCode == 400) {
	                    DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
	                    DocumentBuilder db2 = dbf2.newDocumentBuilder();
	                    Document doc2 = db2.parse(localObject);
	                    NetUtil.parseErrorId(doc2);
	                    localObject.close();
	                  }
	                  if ((localRequestResult.statusCode != 200) && (localObject != null)) {
	                    localObject.close();
	                  }
	                  requestResult.copyFrom(localRequestResult);
	                }
	              } else if (str1.equals("400001")) {
	                try {
	                  localObject = retryUntilOk(paramString, requestResult, null);
	                } catch (InterruptedException e) {
	                  e.printStackTrace();
	                  return null;
	                } catch (FactoryConfigurationError e) {
	                  e.printStackTrace();
	                  return null;
	                }
	              } else if (str1.equals("801008")) {
	                SessionManager sm= SessionManager.getInstance();
	                Availability gwSessionInfo = sm.getSessionInfo();
	                if ((gwSessionInfo != null) && (gwSessionInfo.isAvailable())) {
	                  RequestResult localRequestResult = new RequestResult();
	                  localObject = NetUtil.getStream(paramString, localRequestResult);
	                  if ((localRequestResult.statusCode != 200) && (localObject != null)) {
	                    localObject.close();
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
	          if(localObject != null)
	      		try {
	      			localObject.close();
	      		} catch (IOException e) {	      		
	      			e.printStackTrace();
	      			return null;
	      		}
	              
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
	    return localObject;
	  }

	// postData: the body of a POST to send again, null for a GET
	private InputStream retryUntilOk(String paramString,
			RequestResult paramRequestResult, byte[] postData) throws IOException,
			InterruptedException, ParserConfigurationException, SAXException {
		DocumentBuilder localDocumentBuilder = null;
		Document localDocument = null;
		String str = null;
		int i = 1;
		InputStream localInputStream = null;
		for (i = 1; i < 8; i++) {
			Thread.sleep(i * i * 200); // 依次等待200,800,1800,3200,5000,7200,9800毫秒，共7次
			localInputStream = postData == null ? NetUtil.getStream(paramString,
					paramRequestResult) : NetUtil.postStream(paramString, paramRequestResult, postData);
			if (paramRequestResult.statusCode == 400) {
				localDocumentBuilder = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				localDocument = localDocumentBuilder.parse(localInputStream);
				str = NetUtil.parseErrorId(localDocument);
				if ("400001".equals(str)) { // 继续重试
					continue;
				} else { // 其它错误，终止重试
					return localInputStream;
				}
			} else { // 请求结束，返回服务器响应数据
				return localInputStream;
			}
		}
		return localInputStream; // 7次结束，仍为400001
	}

	public static boolean storeToCacheStatic(String paramString,
			int paramInt, CacheMarkStore localCacheMarkStore) {
		boolean localBoolean = true;
		try {
			if (dataCache != null) { // 若缓存队列不存在，则直接返回
				dataCache.enqueue(paramString, paramInt); // 加入缓存队列
			}
		} catch (Exception e) {
			localBoolean = false;
		}

		return localBoolean;
	}

	private boolean storeToCache(String paramString, int paramInt) {
		return storeToCacheStatic(paramString, paramInt, this.markStore);
	}

	private boolean storeToCacheTtl(String paramString,
			int paramInt, int paramInt2) {
		boolean localBoolean = false;
		if (paramString != null) {
			localBoolean = true;
			if (dataCache != null) {
				try {
					dataCache.enqueue(paramString, paramInt, paramInt2); // 加入缓存队列
				} catch (Exception e) {
					localBoolean = false;
				}
			}
		}
		return localBoolean;
	}

	/*
	 * 获取实际请求URL
	 * 
	 * @param paramString
	 * 
	 * @return
	 */
	private String buildRequestUrl(String paramString) {
		Log.i("onDownloadByteOfFile", " asyncRealGet url  = " + paramString);
		String paraUrl = null;
		if (paramString == null) { // 参数URL不能为空
			paraUrl = null;
		} else { // 参数URL合法
			SessionManager localSessionManager = SessionManager.getInstance();
			String str = localSessionManager.getLastCookie(); // 尝试获取最新的Cookie
			if (str == null) { // 最新的Cookie不存在
				str = localSessionManager.resolveBaseAddress(); // 尝试重新解析获取
				if (str == null) { // 重新获取仍然错误
					paraUrl = null;
					return paraUrl;
				}
			}
			paraUrl = str + paramString; // 获取最新的Cookie后连接，形成实际请求URL

			// 如果参数URL中存在问号，且允许附加参数
			if (this.appendExtraParam && paramString.contains("?")) {
				String str1 = UrlBuilder.getServerUrl(); // 获取参数值
				if (str1 != null) { // 参数值存在
					if (paramString.endsWith("?")) { // 参数URL以问号结尾
						paraUrl += NetUtil.decryptParam("YWNjZXNzX3Rva2Vu") + "="
								+ str1;
					} else { // 参数URL不以问号结尾
						paraUrl += "&"
								+ NetUtil
										.decryptParam("YWNjZXNzX3Rva2Vu") + "=" + str1;
					}
				} else {
					paraUrl = null;
				}
			}
		}

		return paraUrl;
	}

}
