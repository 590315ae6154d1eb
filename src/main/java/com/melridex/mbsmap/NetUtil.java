/*
 * HTTP and file helpers. GET and POST requests over HttpURLConnection send the cookies held by
 * SessionManager and store every Set-Cookie the response carries, so later requests send them
 * back. A POST that gets a 400 with one specific error id is retried once with a freshly fetched
 * token. The class also saves streams to files, loads compressed XML caches and hashes strings.
 * Failures are printed and come back as a null or error stream plus a status in the caller's
 * RequestResult, not as exceptions.
 */
package com.melridex.mbsmap;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NetUtil {

	/**
	 * Passing 0 selects the default 15 second connect timeout.
	 */
	protected static InputStream getStream(String urlString, RequestResult requestResult) {
		return getStream(urlString, requestResult, 0);
	}
	
	/**
	 * A 200 returns the body stream and any other status returns the error stream. When
	 * requestResult is given it receives STATUS_OK and the HTTP code, or on an exception
	 * STATUS_TIMEOUT or STATUS_ERROR with code 408, after the connection has been disconnected.
	 */
	public static InputStream getStream(String urlString, RequestResult requestResult, int connectionTimeout) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDefaultUseCaches(false);
			conn.setRequestMethod("GET");
			
			// A connect timeout of 0 becomes 15000 ms; the read timeout is always 30 seconds.
			if (connectionTimeout == 0) {
				connectionTimeout = 15000;
			}
			
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(30000);
			
			// Cookies gathered from earlier responses go out in one Cookie header; no header is
			// sent while the cookie list is empty.
			SessionManager manager = SessionManager.getInstance();
			final String cookieHeader = manager.buildCookieHeader();
			if (cookieHeader != null) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}
			
			Log.d("reqURL", "$$$$$@@@@@@ url = " + urlString);
			
			// getInputStream throws for statuses of 400 and above, so only lower codes open the
			// body here; the others are handled by the getErrorStream branch below.
			inputStream = conn.getResponseCode() < 400 ? conn.getInputStream() : null;
			
			Log.d("reqURL", "$$$$$ url = " + urlString);

			// The connection keeps the response code once read, so this second call does not send
			// another request.
			final int httpStatusCode = conn.getResponseCode();

			if (requestResult != null) {
				requestResult.status = RequestResult.STATUS_OK;
				requestResult.statusCode = httpStatusCode;
			}

			// Header index 0 holds the status line, whose key is null, so the scan starts at 1 and
			// ends at the first null key.
			int i = 1;
			while (true) {
				String headerFieldKey = conn.getHeaderFieldKey(i);
				if (headerFieldKey == null) {
					break;
				}
			
				if (headerFieldKey.equalsIgnoreCase("Set-Cookie")) {
					String headerFieldValue = conn.getHeaderField(i);
					
					KeyValueEntry cookieEntry = new KeyValueEntry();
					cookieEntry.parse(headerFieldValue);
					manager.addCookie(cookieEntry);
				}
				i++;
			}

			
			// Idmts is only read on a 200. A non-numeric value throws NumberFormatException, which
			// the generic catch handles as STATUS_ERROR.
			if (HttpURLConnection.HTTP_OK == httpStatusCode) {
				final String idmtsString = conn.getHeaderField("Idmts");
				if (idmtsString != null && requestResult != null) {
					requestResult.idmts = Integer.valueOf(idmtsString);
				}
			} else {
				// the body stream is given up here, so a failure below returns null
				inputStream = null;
				// Any status other than 200, for example 404, returns the error stream, which is
				// null when the server sent no body.
				return conn.getErrorStream();
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Timeouts and other failures both report 408; only status tells them apart.
			if (requestResult != null) {
				requestResult.status = RequestResult.STATUS_TIMEOUT;
				requestResult.statusCode = 408;
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (requestResult != null) {
				requestResult.status = RequestResult.STATUS_ERROR;
				requestResult.statusCode = 408;
			}
			
			if (inputStream != null) {
				try {
					inputStream.close();
					conn = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (requestResult != null) {
				requestResult.status = RequestResult.STATUS_ERROR;
				requestResult.statusCode = 408;
			}
			
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return inputStream;
	}
	
	
	/**
	 * Adapters that reorder arguments for the public overloads below; the Map variant also passes
	 * caller headers.
	 */
	protected static InputStream postStream(String url, RequestResult requestResult, byte[] postData) {
		InputStream inputStream = NetUtil.postStream(url, postData, requestResult);
		return inputStream;
	}
	
	protected static InputStream postStream(String url, RequestResult requestResult, byte[] postData, Map headers) {
		InputStream response = NetUtil.postStream(url, postData, requestResult, headers);
		return response;
	}
	
	
	
	/**
	 * Sends postData as UTF-8 XML, but only when UrlBuilder has an access token; without one it
	 * returns null without connecting. A 200 returns the body. A 400 is parsed, and error id
	 * 801002 triggers one retry with a new token. Any other status returns null. requestResult
	 * must be non-null, otherwise the catch returns null.
	 */
	public static InputStream postStream(String urlString, byte[] postData, RequestResult requestResult) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {
			String token = UrlBuilder.getAccessToken();
			if (token == null) {
				return null;
			}
			
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setDefaultUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// Content-Length comes from postData, so a null postData throws here and the method
			// returns null.
			conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
			
			// These fixed headers are sent on every call of this overload and again on its retry.
			conn.setRequestProperty("space", "1601");
			conn.setRequestProperty("city", "010");
			
			int timeout = 15000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(30000);
			
			final SessionManager manager = SessionManager.getInstance();
			final String cookieHeader = manager.buildCookieHeader();
			if (cookieHeader != null) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}

			// Getting the output stream connects; the body is written and flushed before any
			// response is read.
			OutputStream outputStream = conn.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.write(postData);
			dataOutputStream.flush();

			// Reading header keys waits for the response. Its Set-Cookie values therefore reach
			// the cookie list before the status is checked and before a retry builds its Cookie
			// header.
			int i = 1;
			while (true) {
				String headerFieldKey = conn.getHeaderFieldKey(i);
				if (headerFieldKey == null) {
					break;
				}

				if (headerFieldKey.equalsIgnoreCase("Set-Cookie")) {
					String headerFieldValue = conn.getHeaderField(i);

					KeyValueEntry cookieEntry = new KeyValueEntry();
					cookieEntry.parse(headerFieldValue);
					manager.addCookie(cookieEntry);
				}
				i++;
			}
			
			int httpStatusCode = conn.getResponseCode();
			requestResult.statusCode = httpStatusCode;

			if (HttpURLConnection.HTTP_OK == httpStatusCode) {
				// The request stream is closed only on this success path.
				inputStream = conn.getInputStream();
				dataOutputStream.close();
				return inputStream;
			} else if (HttpURLConnection.HTTP_BAD_REQUEST == httpStatusCode) {
				inputStream = conn.getErrorStream();
				// errorBody.getInputStream is taken twice: once so the parser can read the error
				// id, then again as the stream returned to the caller. The caller still gets the
				// 400 body after it has been parsed.
				StreamBuffer errorBody = new StreamBuffer(inputStream);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = factory.newDocumentBuilder();
				Document doc = db.parse(errorBody.getInputStream());
				String errorId = NetUtil.parseErrorId(doc);
				inputStream.close();
				inputStream = errorBody.getInputStream();
				// Only error id 801002 retries. Any other id, or a failed token fetch, returns the
				// buffered 400 body with statusCode left at 400.
				if (errorId != null && errorId.equals("801002")) {
					String newToken = UrlBuilder.fetchNewToken();
					if (newToken == null) {
						return inputStream;
					}
					
					// The retry URL keeps urlString up to the first occurrence of the name from
					// decryptParam and appends name=newToken. So base?x=1&NAME=old&y=2 becomes
					// base?x=1&NAME=new. If the name is absent, substring throws and the catch
					// returns the buffered 400 body.
					String tokenName = NetUtil.decryptParam("YWNjZXNzX3Rva2Vu");
					URL backupUrl = new URL(urlString.substring(0, urlString.indexOf(tokenName)) + tokenName + "=" + newToken);
					HttpURLConnection backupConn = (HttpURLConnection) backupUrl.openConnection();
					backupConn.setDefaultUseCaches(false);
					backupConn.setDoOutput(true);
					backupConn.setRequestMethod("POST");
					backupConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					backupConn.setRequestProperty("space", "1601");
					backupConn.setRequestProperty("city", "010");
					// The retry allows only 2 seconds to connect and sends cookies that include
					// any just set by the 400 response.
					backupConn.setConnectTimeout(2000);
					backupConn.setReadTimeout(30000);
					String backupCookieHeader = manager.buildCookieHeader();
					if (backupCookieHeader != null) {
						backupConn.setRequestProperty("Cookie", backupCookieHeader);
					}
					backupConn.connect();
					backupConn.getOutputStream().write(postData);
					
					int headerIndex = 1;
					while (true) {
						String headerFieldKey = backupConn.getHeaderFieldKey(headerIndex);
						if (headerFieldKey == null) {
							break;
						}

						if (headerFieldKey.equalsIgnoreCase("Set-Cookie")) {
							String headerFieldValue = backupConn.getHeaderField(headerIndex);

							KeyValueEntry cookieEntry = new KeyValueEntry();
							cookieEntry.parse(headerFieldValue);
							manager.addCookie(cookieEntry);
						}
						headerIndex++;
					}
					// requestResult ends with the retry's status; the caller gets its body on 200,
					// otherwise its error stream.
					requestResult.statusCode = backupConn.getResponseCode();
					inputStream = requestResult.statusCode == HttpURLConnection.HTTP_OK ? backupConn.getInputStream() : backupConn.getErrorStream();
				}
				return inputStream;
			} else {
				// Statuses other than 200 and 400 return null, with the code left in
				// requestResult.
				return null;
			}

		} catch (IOException e){
			// Any failure returns whatever inputStream holds at that point: null, or the buffered
			// 400 body if the retry failed.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * Follows the token-checking overload, except that it has no token precondition and sends the
	 * caller's headers in place of the fixed space and city headers, on both the first request and
	 * the retry.
	 */
	public static InputStream postStream(String urlString, byte[] postData, RequestResult requestResult, Map headers) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		try {

			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setDefaultUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
			
			Iterator iterator = headers.keySet().iterator();
			while (iterator.hasNext()) {
				Object key = iterator.next();
				Object value = headers.get(key);
				// Each value is cast to String, so a non-String value or a null headers map throws
				// and the method returns null.
				conn.setRequestProperty(key.toString(), (String) value);
			}
			
			int timeout = 15000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(30000);
			
			final SessionManager manager = SessionManager.getInstance();
			final String cookieHeader = manager.buildCookieHeader();
			if (cookieHeader != null) {
				conn.setRequestProperty("Cookie", cookieHeader);
			}

			OutputStream outputStream = conn.getOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.write(postData);
			dataOutputStream.flush();

			int i = 1;
			while (true) {
				String headerFieldKey = conn.getHeaderFieldKey(i);
				if (headerFieldKey == null) {
					break;
				}

				if (headerFieldKey.equalsIgnoreCase("Set-Cookie")) {
					String headerFieldValue = conn.getHeaderField(i);

					KeyValueEntry cookieEntry = new KeyValueEntry();
					cookieEntry.parse(headerFieldValue);
					manager.addCookie(cookieEntry);
				}
				i++;
			}
			
			int httpStatusCode = conn.getResponseCode();
			requestResult.statusCode = httpStatusCode;

			if (HttpURLConnection.HTTP_OK == httpStatusCode) {
				inputStream = conn.getInputStream();
				dataOutputStream.close();
				return inputStream;
			} else if (HttpURLConnection.HTTP_BAD_REQUEST == httpStatusCode) {
				inputStream = conn.getErrorStream();
				StreamBuffer errorBody = new StreamBuffer(inputStream);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = factory.newDocumentBuilder();
				Document doc = db.parse(errorBody.getInputStream());
				String errorId = NetUtil.parseErrorId(doc);
				inputStream.close();
				inputStream = errorBody.getInputStream();
				if (errorId != null && errorId.equals("801002")) {
					String newToken = UrlBuilder.fetchNewToken();
					if (newToken == null) {
						return inputStream;
					}
					
					String tokenName = NetUtil.decryptParam("YWNjZXNzX3Rva2Vu");
					URL backupUrl = new URL(urlString.substring(0, urlString.indexOf(tokenName)) + tokenName + "=" + newToken);
					HttpURLConnection backupConn = (HttpURLConnection) backupUrl.openConnection();
					backupConn.setDefaultUseCaches(false);
					backupConn.setDoOutput(true);
					backupConn.setRequestMethod("POST");
					backupConn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					for (Object key : headers.keySet()) {
						backupConn.setRequestProperty(key.toString(), (String) headers.get(key));
					}
					backupConn.setConnectTimeout(2000);
					backupConn.setReadTimeout(30000);
					String backupCookieHeader = manager.buildCookieHeader();
					if (backupCookieHeader != null) {
						backupConn.setRequestProperty("Cookie", backupCookieHeader);
					}
					backupConn.connect();
					backupConn.getOutputStream().write(postData);
					
					int headerIndex = 1;
					while (true) {
						String headerFieldKey = backupConn.getHeaderFieldKey(headerIndex);
						if (headerFieldKey == null) {
							break;
						}

						if (headerFieldKey.equalsIgnoreCase("Set-Cookie")) {
							String headerFieldValue = backupConn.getHeaderField(headerIndex);

							KeyValueEntry cookieEntry = new KeyValueEntry();
							cookieEntry.parse(headerFieldValue);
							manager.addCookie(cookieEntry);
						}
						headerIndex++;
					}

					requestResult.statusCode = backupConn.getResponseCode();
					inputStream = requestResult.statusCode == HttpURLConnection.HTTP_OK ? backupConn.getInputStream() : backupConn.getErrorStream();
				}
				return inputStream;
			} else {
				return null;
			}

		} catch (IOException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inputStream;
	}
	

	//从服务器返回的xml中获取错误id
	public static String parseErrorId(Document doc){
		// An error root returns its id attribute, which DOM gives as an empty string when the
		// attribute is absent. A wml root returns the fixed "400001". Any other root returns null,
		// as does a null doc, since the exception is swallowed.
		String errorId = null;
		try {
			Element root = doc.getDocumentElement();
			if (root != null) {
				String rootName = root.getNodeName();
				if (rootName != null && rootName.equals("error")) {
					String id = root.getAttribute("id");
					if (id != null) {
						errorId = id;
					}
				} else if (rootName != null && rootName.equals("wml")) {
					errorId = "400001";
				}
			}
		} catch (Exception e) {}
		return errorId;
	}
	
	/**
	 * Creates parent directories, copies the stream in 1 KB chunks and closes it. Only '/' counts
	 * as a separator: a path without one, such as "cache.mbs", writes nothing and leaves the
	 * stream open. A null or empty path or a null stream returns at once, and nothing tells the
	 * caller whether the write succeeded.
	 */
	public static void saveFile(String filePath, InputStream stream) {
		if (filePath == null || filePath.length() == 0 ||
				stream == null) {
			return;
		}
		
		try {
			int extensionPos = filePath.lastIndexOf("/");
			if (extensionPos != -1) {
				String fileDir = filePath.substring(0, extensionPos + 1);
				File f = new File(fileDir);
				if (!f.exists()) {
					f.mkdirs();
				}
				f = new File(filePath);
				
				OutputStream os = new FileOutputStream(f);
				byte buff[] = new byte[1024];
				int ch;
				while ((ch = stream.read(buff)) != -1) {
					os.write(buff, 0, ch);
				}
				stream.close();
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	public static boolean fileExists(String name) {
		File file = new File(name);
		return file.exists();
	}
	
	/**
	 * Returns null when the file is missing, fails to decompress or fails to parse.
	 */
	public static Document loadXmlDocument(String filename) {
		
		return loadCachedDocument(filename);
	}
	
	public static String encryptParam(String text) {
		
		return ParamCodec.encode(text);
	}
	
	/**
	 * postStream uses this to get the token parameter name for its retry URL.
	 */
	public static String decryptParam(String text) {
		return ParamCodec.asWritten(text);
	}

	// folds the MD5 digest of the text into a long, base 255
    public static final long md5Hash(String string) {
        // Digest bytes are signed, so leading bytes 1 and -1 add 1 - 255 = -254. The multiplier
        // passes the long range at the ninth byte and wraps, so the result is repeatable but not a
        // plain base-255 number. The result is 0 when MD5 or US-ASCII is unavailable.
        long h = 0;
        try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("US-ASCII"));
			long r = 1;
			for (int x = 0; x < digest.length; x++) {
				h += r * digest[x];
				r *= 255;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return h;
    }
	
	// unpacks the file into "<filename>m.xml", parses that and deletes it again
	private static Document loadCachedDocument(String filename) {
		// The temporary file sits next to the source, so map.mbs gives map.mbsm.xml. The finally
		// block deletes it on every path, including the early return after a failed decompress.
		Document doc = null;
		
		File f = new File(filename);
		if (!f.exists()) {
			return doc;
		}
		
		File fout = new File(filename + "m.xml");
		try {
		
			boolean ret = FileHelper.decompress(filename, filename + "m.xml");
			if (ret == false) {
				return doc;
			}
							
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			if (db != null && fout.exists()) {
				doc = db.parse(fout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			fout.delete();
		}
		return doc;
	}
	
}
