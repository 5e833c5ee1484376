/*
 * Sends an HTTP or HTTPS request with retries, using an Android HttpURLConnection. The caller adds
 * to the path and sets headers, a body, multipart text or file parts, or an output file, held in
 * httpParam and requestHeader. A verb method then sets the method and loops over request(reqcount,
 * maxreq), which opens the connection, writes the body and reads the response into responseCode,
 * responseHeader and responseContent or the file. The step field tracks progress, cancel() acts
 * through HttpCancel, which is given each new connection, and HTTPS installs a process-wide socket
 * factory once under a static lock.
 */
package com.bradalia.http810.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.bradalia.http810.crypto.UUIDUtil;
import com.bradalia.http810.http.INTERFACE.Multipart;
import com.bradalia.http810.http.TYPEDEF.E_HTTP_ERROR;
import com.bradalia.http810.http.TYPEDEF.E_HTTP_METHOD;
import com.bradalia.http810.http.TYPEDEF.E_HTTP_STEP;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.util.ByteArrayBuffer;

public class Http_ {
	/**
	 * Set as the response code before each attempt and again before reading, so an attempt that
	 * never receives a status reports this value.
	 */
	private static final int HTTP_NOT_ACCESSIBLE = 599;
	private static final String tag = Http_.class.getSimpleName();
	
	/**
	 * Full URL text, which starts empty and grows because putPath appends.
	 */
	private String httpPath = null;
	private Map<String, String> requestHeader = null;
	private Map<String, String> responseHeader = null;
	private HttpParam httpParam = null;
	
	private int responseCode = -1;
	private String responseMesg = null;
	private String responseContent = null;
	private String responseCType = null;
	private String responseCharset = null;

	private HttpURLConnection httpUrlConnection = null;
	private HttpCancel httpCancel = null;
	/**
	 * Last stage reached, so getHttpStep tells where a failed request stopped.
	 */
	private E_HTTP_STEP httpStep = E_HTTP_STEP.INIT;
	private int httpSequence = 0;
	
	/**
	 * Becomes true once a default SSL socket factory is installed; read and written only inside
	 * the SecureLock block, so later calls return at once.
	 */
	private static boolean SecureInited = false;
	private static final String SecureLock = "SecureLock";
	
	/**
	 * Hosts the HTTPS hostname verifier accepts; a null list accepts none.
	 */
	private List<String> verifiedHosts = null;
	private Context context = null;
	
	/**
	 * Builds empty header maps, a cancel handle and parameters so the put methods work at once;
	 * prepare sets the 599 code.
	 */
	public Http_(Context context) {
		this.context = context;
		this.httpPath = "";
		this.requestHeader = new HashMap<>();
		this.responseHeader = new HashMap<>();
		this.httpCancel = new HttpCancel();
		this.httpParam = new HttpParam();
		
		prepare();
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public void cancel() {
		this.httpCancel.cancel();
	}
	
	/**
	 * Runs before every attempt so a retry never reports the previous attempt's code or content;
	 * headers and parameters are kept.
	 */
	private void prepare() {
		this.httpUrlConnection = null;
		this.responseContent = null;
		this.responseCode = HTTP_NOT_ACCESSIBLE;
		setHttpStep(E_HTTP_STEP.INIT);
	}
	
	private void setHttpStep(E_HTTP_STEP httpStep) {
		this.httpStep = httpStep;
	}
	
	public E_HTTP_STEP getHttpStep() {
		return this.httpStep;
	}
	
	public void setHttpSequence(int httpSequence) {
		this.httpSequence = httpSequence;
	}
	
	/**
	 * Synchronized with verifyHostname, so a handshake running on another thread sees either the
	 * old list or the new one whole.
	 */
	public synchronized void setVerifiedHosts(List<String> verifiedHosts) {
		this.verifiedHosts = verifiedHosts;
	}
	
	/**
	 * Matches by equalsIgnoreCase, so "Host" matches "host"; a null list or no match gives false.
	 */
	private synchronized boolean verifyHostname(String reqHost) {
		try {
			if (this.verifiedHosts != null) {
				for (String verHost: this.verifiedHosts) {
					if (verHost.equalsIgnoreCase(reqHost)) {
						return true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public HttpParam getParam() {
		return this.httpParam;
	}
	
	/**
	 * Sets the process-wide HttpsURLConnection default socket factory once; the check and the set
	 * share one lock, so concurrent first calls build only one. If building the context throws,
	 * SecureInited stays false and the next HTTPS request tries again.
	 */
	private static void setDefaultSSLSocketFactory(boolean self) {
 		synchronized (Http_.SecureLock) {
 			if (Http_.SecureInited) {
 				return;
 			}
 			
 			TrustManagerFactory trustFactory = null;
 			TrustManager[] trustAll = null;
 			TrustManager[] trustManager = null;
 			if (self) {
 				trustAll = new TrustManager[] {new X509TrustManager() {
 					@Override
 					public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
 					@Override
 					public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
 					@Override
 					public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
 				}};
 			} else {
 				// Above KitKat the platform default trust manager, from a null KeyStore, is
 				// wrapped; a server chain it rejects is rethrown, so the handshake fails.
 				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
 					try { trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); } catch (NoSuchAlgorithmException e) { e.printStackTrace(); }
 					try { trustFactory.init((KeyStore) null);} catch (KeyStoreException e1) { e1.printStackTrace(); }
 					final X509TrustManager origTrustmanager = (X509TrustManager) trustFactory.getTrustManagers()[0];
 					trustManager = new TrustManager[] { new X509TrustManager() {
 					    @Override
 						public X509Certificate[] getAcceptedIssuers() { return origTrustmanager.getAcceptedIssuers(); }
 					    @Override
 					    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
 					    	try {
 					    		origTrustmanager.checkClientTrusted(certs, authType);
 					    	} catch (CertificateException ex) {
 					    		ex.printStackTrace();
 					    	}
 					    }
 					    @Override
 					    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
 					    	try {
 					    		origTrustmanager.checkServerTrusted(certs, authType);
 					    	} catch (CertificateException ex) {
 					    		ex.printStackTrace();
 					    		throw ex;
 					    	}
 					    }
 					}};
 				} else {
 					trustManager = new TrustManager[] {};
 				}
 			}
 			
 			try {
 				SSLContext sc = SSLContext.getInstance("TLS");
				if (self) {
					sc.init(null,  trustAll, new java.security.SecureRandom());
				}
				else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					sc.init(null,  trustManager, new java.security.SecureRandom());
				}
				else {
					sc.init(null,  trustManager, new java.security.SecureRandom());
				}
 				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
 				Http_.SecureInited = true;
			} catch (Exception ex) {
			}
 		} 
 		
	}
	
	/**
	 * Call only when done with this object: the header maps and parameters become null and are not
	 * rebuilt.
	 */
	public void clear() {
		if (this.requestHeader != null) {
			this.requestHeader.clear();
			this.requestHeader = null;
		}
		if (this.responseHeader != null) {
			this.responseHeader.clear();
			this.responseHeader= null;
		}
		if (this.httpParam != null) {
			this.httpParam.clear();
			this.httpParam = null;
		}
	}

	/**
	 * Appends instead of replacing, so a base URL followed by putPath("/items") gives the base
	 * plus "/items".
	 */
	public void putPath(String value) {
		this.httpPath = this.httpPath + value;
	}
	
	public void putHeader(String name, String value) {
		this.requestHeader.put(name,  value);
	}
	
	/**
	 * The upload name keeps only the extension, after UUIDUtil.next(1); a name with no dot becomes
	 * the current milliseconds, "_" and the name, e.g. "notes" becomes "<millis>_notes".
	 */
	public void putMultipart(String name, File file) throws Exception {
		String filename = null;
		
		int dotpos = file.getName().lastIndexOf(".");
		if (dotpos != -1) {
			filename = UUIDUtil.next(1) + file.getName().substring(dotpos);
		} else {
			filename = System.currentTimeMillis() + "_" + file.getName();
		}
		this.httpParam.getMultiparts().add(new HttpFile(name, file, filename));
	}
	
	public void putMultipart(String text) throws Exception {
		this.httpParam.getMultiparts().add(new HttpPlain(text));
	}
	
	public void putBody(String body) {
		this.httpParam.setBody(body);
	}
	
	public void putOutFile(File outFile) {
		this.httpParam.setOutFile(outFile);
	}
	
	/**
	 * Never null; gives an empty string when no body was kept.
	 */
	public String getResponseContent() {
		return (this.responseContent != null ? this.responseContent : "");
	}
	
	public int getResponseCode() {
		return this.responseCode;
	}
	
	public String getResponseCharset() {
		return this.responseCharset;
	}
	
	/**
	 * Finds the ';'-separated part that starts with "charset=" in any case, e.g. "text/html;
	 * Charset=ISO-8859-1" gives "ISO-8859-1" with its case kept; null when absent.
	 */
	private String splitCharset(String ctypeText) {
		if (ctypeText == null) {
			return null;
		}
		
		try {
			String charsetStr = null;
			String[] splitBy = ctypeText.split(";");
			for (String split:splitBy) {
				split = split.trim();
				if (split.toLowerCase().startsWith("charset=")) {
					charsetStr = split.substring("charset=".length());
					break;
				}
			}
			return charsetStr;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private URL pathToURL() throws Exception {
		URL url = new URL(httpPath);
		return url;
	}

	/**
	 * Renders the request as HTTP text for logging; file parts show as "(...)" and only text parts
	 * are inlined. Any exception just ends the text early.
	 */
	private String dumpRequest(HttpURLConnection con) {
		StringBuffer dumpReq = new StringBuffer();
	
		try {
			dumpReq.append(httpParam.getMethod() + " ");
			dumpReq.append(pathToURL() + " ");
			dumpReq.append("HTTP/1.1" + "\r\n");

			Set<String> keys = con.getRequestProperties().keySet();
			for (String key : keys) {
				if (key == null)
					continue;
				for (String value : con.getRequestProperties().get(key)) {
					dumpReq.append(key + ":" + value + "\r\n");
				}
			}
			dumpReq.append("\r\n");

			if (httpParam.hasMultipart()) {
				for (Multipart media:httpParam.getMultiparts()) {
					dumpReq.append(new String(media.getDisposition(), "UTF-8"));
					if (media.getText() != null) {
						dumpReq.append(new String(media.getText(), "UTF-8"));
					} else {
						dumpReq.append("(...)");
					}
					dumpReq.append("\r\n");
				}
				dumpReq.append(new String(httpParam.getLastDisposition(), "UTF-8"));
			} else if (httpParam.getBody() != null) {
				dumpReq.append(httpParam.getBody());
			}
		} catch (Exception ex) {
		}
		return dumpReq.toString();
	}

	private String dumpResponse(HttpURLConnection con) {
		StringBuffer dumpRes = new StringBuffer();
		
		try {
			dumpRes.append("HTTP/1.1 ");
			dumpRes.append(responseCode + " ");
			dumpRes.append(responseMesg + "\r\n");
			
			// Starts at index 1 because index 0 is the status line, and stops at the first null
			// key.
			for (int i = 1; true; i++) {
				String hkey = con.getHeaderFieldKey(i);
				if (hkey == null)
					break;
				String value = con.getHeaderField(i);
				dumpRes.append(hkey + ":" + value + "\r\n");
			}
			if (this.responseContent != null && this.responseContent.length() != 0) {
				dumpRes.append("\r\n");
				dumpRes.append(this.responseContent);
			}
		} catch (Exception ex) {
		}
		return dumpRes.toString();
	}
	
	public Map<String, String> getResponseHeader() {
		return this.responseHeader;
	}
	
	private Map<String, String> copyHttpResponseHeader(HttpURLConnection con) {
		
		// index 0 is the status line, which has no key
		for (int i = 1; true; i++) {
			String hkey = con.getHeaderFieldKey(i);
			if (hkey == null) {
				break;
			}

			String value = con.getHeaderField(i);
			// Keys are lower-cased, so callers must look up lowercase names; a repeated header
			// keeps its last value, and the same map is reused across retries.
			this.responseHeader.put(hkey.toLowerCase(Locale.ROOT), value);
		}
		return this.responseHeader;
	}
	
	@SuppressLint("DefaultLocale") 
	private HttpURLConnection getHttpURLConnection(URL url) throws Exception {
		// Turns keep-alive off for the whole process before each connection, along with the
		// "connection: close" header set later.
		System.setProperty("http.keepAlive", "false");
		
		// A protocol not containing "HTTPS" opens a plain connection with no custom verifier.
		if (!url.getProtocol().toUpperCase().contains("HTTPS")) {
			return (HttpURLConnection)url.openConnection();
		}
		
		// false selects the branch that wraps the platform trust manager.
		setDefaultSSLSocketFactory(false);

		HttpsURLConnection httpsUrl = null;
		try {
			httpsUrl = (HttpsURLConnection)url.openConnection();
			HostnameVerifier hostNameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession sslSession) {
					// Both checks must pass: the host must be listed in verifiedHosts and must
					// also pass the platform default verifier for this session.
					return verifyHostname(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
				}
			};
			httpsUrl.setHostnameVerifier(hostNameVerifier);
			return httpsUrl;
		} catch (Exception ex) {
			try {
				if (httpsUrl != null) {
					httpsUrl.disconnect();
				}
			} catch (Exception ignored) {
			}
			throw ex;
		}
	}
	
	private HttpURLConnection createHttpUrlConnection() throws Exception {
		try {
			HttpURLConnection httpUrlConnection = getHttpURLConnection(this.pathToURL());

			
			httpUrlConnection.setRequestMethod(this.httpParam.getMethod());
			httpUrlConnection.setConnectTimeout(this.httpParam.getConnectTimeo());
			// A read timeout of 0 blocks without limit; the only overall limit is the HttpTimer
			// that request starts when the exec timeout is positive.
			httpUrlConnection.setReadTimeout(0);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestProperty("cache-control", "no-cache");
			httpUrlConnection.setRequestProperty("connection", "close");
			
			return httpUrlConnection;
		} catch (Exception ex) {
			try {
				if (this.httpUrlConnection != null) {
					this.httpUrlConnection.disconnect();
				}
			} catch (Exception ignored) {
			}

			throw ex;
		}
	}
	
	/**
	 * Caller headers are applied first, even with no body, so bodiless requests still carry them.
	 * Content type becomes JSON UTF-8 only if none was set, and the fixed-length mode uses
	 * getTotalBytes, which has to equal bytes.length for the stream to complete.
	 */
	private void writeSinglePart() throws SocketTimeoutException, Exception {
		DataOutputStream write_str = null;
		
		for (Entry<String, String> entry:requestHeader.entrySet()) {
			this.httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		
		byte[] bytes = httpParam.getContents();
		if (bytes == null) {
			return;
		}
		
		if (this.httpUrlConnection.getRequestProperty("content-type") == null) {
			this.httpUrlConnection.setRequestProperty("content-type", "application/json;charset=UTF-8");
		}
		this.httpUrlConnection.setRequestProperty("content-length", "" + httpParam.getTotalBytes());
		this.httpUrlConnection.setDoOutput(true);
		this.httpUrlConnection.setFixedLengthStreamingMode(this.httpParam.getTotalBytes());
		
		try {
			write_str = new DataOutputStream(this.httpUrlConnection.getOutputStream());
			write_str.write(bytes);
			write_str.flush();
			httpParam.progress(false);
			
			write_str.close();
			write_str = null;
		} finally {
			if (write_str != null) {
				try {write_str.close();} catch (Exception ignored) {}
			}
		}
	}
	
	private void writeMultiPart() throws SocketTimeoutException, Exception {
		OutputStream write_stream = null;

		// The multipart content type with the boundary from post or put is set before the caller's
		// headers are applied.
		this.httpUrlConnection.setRequestProperty("content-type", "multipart/form-data;charset=utf-8;boundary=" + httpParam.getBoundary());
		
		for (Entry<String, String> entry:requestHeader.entrySet()) {
			this.httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
		}
		
		try {
			this.httpUrlConnection.setDoOutput(true);
			// The fixed length must equal the exact byte count of all dispositions, part contents,
			// CRLFs and the closing boundary written below.
			this.httpUrlConnection.setFixedLengthStreamingMode(this.httpParam.getTotalBytes());
			write_stream = this.httpUrlConnection.getOutputStream();
			for (Multipart media:httpParam.getMultiparts()) {
				writeMedia(write_stream, media);
			}
			write_stream.write(httpParam.getLastDisposition());
			write_stream.flush();
			httpParam.progress(false);
			
			write_stream.close();
			write_stream = null;
		} finally {
			if (write_stream != null) {
				try {write_stream.close();} catch (Exception ignored) {}
			}
		}
	}
	
	/**
	 * Writes one part: its disposition header, then the file copied in chunks of at most 1024
	 * bytes or the text bytes, then CRLF; each write is reported to httpParam as upload progress.
	 */
	private void writeMedia(OutputStream stream, Multipart media) throws Exception {
		FileInputStream fis = null;
		stream.write(media.getDisposition());
		
		try {
			if (media.getFile() != null) {
				fis = new FileInputStream(media.getFile());
				
				int avail;
				
				avail = Math.min(fis.available(), 1024);
				byte[] buffer = new byte[avail];
				int bread;
				while ((bread = fis.read(buffer, 0, buffer.length)) > 0) {
					stream.write(buffer, 0, bread);
					httpParam.progress(bread, false, false);
				}
			} else if (media.getText() != null) {
				stream.write(media.getText());
				httpParam.progress(media.getSize(), false, false);
			}
			stream.write("\r\n".getBytes("UTF-8"));
		} finally {
			if (fis != null) {
				try {fis.close();} catch (Exception ignored) {}
			}
		}
	}

	/**
	 * Records status, message, content type, charset and headers, and stores Content-Length, -1
	 * when unknown, as the download total. A 2xx code reads the body stream and any other code the
	 * error stream; gzip Content-Encoding is unwrapped here, so callers read plain bytes.
	 */
	private InputStream getInputStream(HttpURLConnection con) throws Exception {
		InputStream input_stream = null;
		
		try {
			try {
				this.responseCode = con.getResponseCode();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			this.responseCode = con.getResponseCode();
			this.responseMesg = con.getResponseMessage();
			this.responseCType= con.getContentType();
			this.responseCharset = this.splitCharset(this.responseCType);
			
			this.copyHttpResponseHeader(con);
			
			this.httpParam.setTotalBytes(con.getContentLength());
			
			if (this.responseCode >= 200 && this.responseCode < 300) {
				input_stream = con.getInputStream();
			} else {
				input_stream = con.getErrorStream();
			}
			
			String contentEncoding = con.getHeaderField("Content-Encoding");
			if (contentEncoding != null && contentEncoding.trim().compareToIgnoreCase("gzip") == 0) {
				return new GZIPInputStream(input_stream);
			} else {
				return input_stream;
			}
		} catch (Exception ex) {
			if (input_stream != null) {
				try {input_stream.close();} catch (Exception ignored) {}
			}
			throw ex;
		}
	}

	/**
	 * With an outFile the body goes only to the file and responseContent ends up an empty string;
	 * otherwise bytes collect in memory and decode with the response charset, or UTF-8 if none is
	 * given. The file is opened before the response is read, so it is created or truncated even if
	 * the read fails.
	 */
	private void readFromInput(File outFile) throws Exception {
		InputStream in = null;
		FileOutputStream fos = null;
		
		try {
			// Reset so a failure before the status is read reports 599.
			this.responseCode = HTTP_NOT_ACCESSIBLE;
			
			if (outFile != null) {
				fos = new FileOutputStream(outFile);
			}
			
			in = getInputStream(this.httpUrlConnection);
			if (in != null) {
				ByteArrayBuffer buff = null;
				byte[] buffer = null;
				String charset = "UTF-8";
				int bread;
				
				if (this.responseCharset != null) {
					if (!"UTF-8".equalsIgnoreCase(this.responseCharset)) {
						charset = this.responseCharset;
					}
				}
				
				buff = new ByteArrayBuffer(0);
				buffer = new byte[8192];
				
				while ((bread = in.read(buffer, 0, buffer.length)) > 0) {
					if (fos != null) {
						fos.write(buffer, 0, bread);
					} else {
						buff.append(buffer, 0, bread);
					}
					this.httpParam.progress(bread, true, false);
				}
				this.responseContent = new String(buff.buffer(), 0, buff.length(), charset);
			}
			
			httpParam.progress(true);
		} finally {
			if (in != null) {
				try {in.close();} catch (Exception ignored) {}
			}
			if (fos != null) {
				try {fos.close();} catch (Exception ignored) {}
			}
		}
	}

	/**
	 * Runs one attempt. HttpCancel gets the connection so cancel() from another thread can act on
	 * it, and the timer starts only when the exec timeout is positive. Failures map in order:
	 * socket timeout, then EXECUTE_TIMEOUT if the timer reports it interrupted, then CANCELED,
	 * else IO_EXCEPTION. The finally block disconnects, clears the connection and stops the timer
	 * on every path.
	 */
	private E_HTTP_ERROR request(int reqcount, int maxreq) {
		HttpTimer httpTimer = null;
		
		try {
			try {
				setHttpStep(E_HTTP_STEP.CONNECT);
				this.httpUrlConnection = this.createHttpUrlConnection();
				
				httpTimer = new HttpTimer(this.httpUrlConnection);
				if (this.httpParam.getExecTimeo() > 0) {
					httpTimer.start(this.httpParam.getExecTimeo());
				}			
				this.httpCancel.setHttpUrlConnection(this.httpUrlConnection);

				setHttpStep(E_HTTP_STEP.REQUEST);
				if (this.httpParam.hasMultipart()) {
					this.writeMultiPart();
				} else {
					this.writeSinglePart();
				}
				setHttpStep(E_HTTP_STEP.RESPONSE);
				this.readFromInput(this.httpParam.getOutFile());

				return E_HTTP_ERROR.SUCCEED;
			} catch (SocketTimeoutException ex) {
				return E_HTTP_ERROR.SOCKET_TIMEOUT;
			} catch (Exception ex) {
				if (httpTimer != null && httpTimer.isInterrupted() == true) {
					return E_HTTP_ERROR.EXECUTE_TIMEOUT;
				} else if (this.httpCancel.isCanceled()) {
					return E_HTTP_ERROR.CANCELED;
				} else {
					return E_HTTP_ERROR.IO_EXCEPTION;
				}
			}
		} finally {
			if (this.httpUrlConnection != null) {
				this.httpUrlConnection.disconnect();
				this.httpUrlConnection = null;
			}
			if (httpTimer != null) {
				httpTimer.stop();
			}
		}
	}

	/**
	 * Makes up to getMaxTries attempts, at least one, with a 2-second wait between them; SUCCEED
	 * or CANCELED stops at once. E.g. three tries with two IO failures and then success makes
	 * three attempts and waits about 4 seconds. An interrupt during the wait restores the flag and
	 * returns the last result.
	 */
	private E_HTTP_ERROR request() {
		E_HTTP_ERROR errno = E_HTTP_ERROR.PREPARE;
		try {
			int maxreq = httpParam.getMaxTries();
			if (maxreq <= 0) {
				maxreq = 1;
			}
			for (int reqcount = 0; ;) {
				reqcount ++;
				
				prepare();
				httpParam.prepare(httpParam);
				errno = request(reqcount, maxreq);
				if (errno == E_HTTP_ERROR.SUCCEED || errno == E_HTTP_ERROR.CANCELED || reqcount >= maxreq) {
					break;
				}
				// wait needs this object's monitor and releases it while waiting, so synchronized
				// setVerifiedHosts is not blocked.
				synchronized (this) {
					try {
						this.wait(2000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return errno;
	}
	
	/**
	 * Sets GET and returns the last attempt's result; PREPARE only if setup throws.
	 */
	public E_HTTP_ERROR get() {
		E_HTTP_ERROR errno = E_HTTP_ERROR.PREPARE;
		try {
			this.httpParam.setMethod(E_HTTP_METHOD.GET.name());
			this.httpParam.setDownloading(true);
			errno = request();
		} catch (Exception ex) {
			errno = E_HTTP_ERROR.PREPARE;
			ex.printStackTrace();
		}

		return errno;
	}
	
	/**
	 * A fresh random boundary is chosen only when parts exist, before request(), so every retry
	 * uses the same boundary.
	 */
	public E_HTTP_ERROR post() {
		E_HTTP_ERROR errno = E_HTTP_ERROR.PREPARE;
		try {
			if (this.httpParam.getMultiparts().size() > 0) {
				this.httpParam.setBoundary(UUIDUtil.random());
			}
			this.httpParam.setMethod(E_HTTP_METHOD.POST.name());
			this.httpParam.setDownloading(false);
			errno = request();
		} catch (Exception ex) {
			errno = E_HTTP_ERROR.PREPARE;
			ex.printStackTrace();
		}
		return errno;
	}
	
	public E_HTTP_ERROR put() {
		E_HTTP_ERROR errno = E_HTTP_ERROR.PREPARE;
		try {
			if (this.httpParam.getMultiparts().size() > 0) {
				this.httpParam.setBoundary(UUIDUtil.random());
			}
			this.httpParam.setMethod(E_HTTP_METHOD.PUT.name());
			this.httpParam.setDownloading(false);
			errno = request();
		} catch (Exception ex) {
			errno = E_HTTP_ERROR.PREPARE;
			ex.printStackTrace();
		}
		return errno;
	}
	
	/**
	 * Does not touch the downloading flag, so it keeps whatever value an earlier verb call set.
	 */
	public E_HTTP_ERROR delete() {
		E_HTTP_ERROR errno = E_HTTP_ERROR.PREPARE;
		try {
			this.httpParam.setMethod(E_HTTP_METHOD.DELETE.name());
			errno = this.request();
		} catch (Exception ex) {
			errno = E_HTTP_ERROR.PREPARE;
			ex.printStackTrace();
		}
		
		return errno;
	}
}
