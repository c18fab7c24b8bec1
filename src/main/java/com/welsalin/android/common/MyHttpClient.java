/*
 * Wraps HTTP GET, POST and resumable file download for callers that set a base url, timeouts and a
 * retry count on an instance before calling the request methods. String requests go through
 * getString(request, retries), which retries failed attempts until the count runs out, and the
 * json variants parse the body that comes back. Downloads stream into a RandomAccessFile and
 * report start, progress, stop, completion or failure to the listener, which must be set first. A
 * static cookie store is shared by every instance and attached only to downloads, and
 * forceDisconnect aborts work through the conn and defaultHttpClient fields.
 */
package com.welsalin.android.common;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpClient {
	/**
	 * Milliseconds; left at 0 it means no timeout, both for HttpURLConnection and for HttpClient
	 * params.
	 */
	private int connectionTimeout;
	private int readTimeout;
	private String url;
	private int maxRetryTimes;
	private HttpURLConnection conn;
	private DefaultHttpClient defaultHttpClient;
	private OnDownloadStatusChangeListener onDownloadStatusChangeListener;
	/**
	 * Static, so cookies a download receives are kept for later downloads from any instance.
	 */
	private static CookieStore cookieStore;
	public MyHttpClient(){
		if(cookieStore == null){
			initCookieStore();
		}
	}
	/**
	 * Synchronized, and it checks null again, so two constructors racing create only one store.
	 */
	private synchronized void initCookieStore(){
		if(cookieStore == null){
			cookieStore = new BasicCookieStore();
		}
	}
	/**
	 * Replaces the store for all instances, while a download already running keeps the context it
	 * built with the old store.
	 */
	public void resetCookie(){
		cookieStore = new BasicCookieStore();
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	public int getReadTimeout() {
		return readTimeout;
	}
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	public int getMaxRetryTimes() {
		return maxRetryTimes;
	}
	public void setMaxRetryTimes(int maxRetryTimes) {
		this.maxRetryTimes = maxRetryTimes;
	}
	/**
	 * Sends a GET to url and returns its headers, but only for status 200; any other status, or a
	 * response with no headers, gives null.
	 */
	public Map<String, String> getResponseHeader() throws IOException {
		Map<String, String> ret = null;
		try {
			// Drops any connection an earlier call left in conn, because that field is the one
			// forceDisconnect aborts.
			if (conn != null)
				conn.disconnect();
			URL urlObj = new URL(url);
			conn = (HttpURLConnection) urlObj.openConnection();
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(readTimeout);
			if (conn.getResponseCode() == 200) {
				boolean endFlag = false;
				int counter = 0;
				ret = new HashMap<String, String>();
				while (!endFlag) {
					// Pre-increment starts at index 1, since HttpURLConnection uses index 0 for
					// the status line, whose key is null and would end the loop at once.
					counter++;
					String name = conn.getHeaderFieldKey(counter);
					String value = conn.getHeaderField(counter);
					// The first null key marks the end of the header list.
					if (name == null) {
						endFlag = true;
					} else {
						ret.put(name, value);
					}
				}
				if (ret.size() == 0)
					ret = null;
			}
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return ret;
	}
	public static interface OnDownloadStatusChangeListener{
		public void onDownloadStart(long totalFileSize);
		public void onDownloadProgressUpdate(long processedSize,int progressPrecent);
		public boolean ifStopDownload();
		public void onDownloadStopped();
		public void onDownloadComplete();
		public void onDownloadFailed(String errResult);
	}
	public void setOnDownloadStatusChangeListener(
			OnDownloadStatusChangeListener onDownloadStatusChangeListener) {
		this.onDownloadStatusChangeListener = onDownloadStatusChangeListener;
	}
	public void httpGetDownload(String url,String savePath,long offset)throws IOException
	{
		HttpGet httpRequest = new HttpGet(url);
		getFile(savePath,offset,httpRequest);
	}
	private void getFile(String savePath,long offset,HttpUriRequest request)throws IOException
	{
    	RandomAccessFile randomAccessSavedFile = null;
    	try{
			defaultHttpClient = new DefaultHttpClient();
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout);
			defaultHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
			defaultHttpClient.getParams().setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, "utf-8");
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// Asks for the remainder only when resuming: offset 1000 sends "bytes=1000-".
			if(offset > 0)
			{
				request.setHeader("Range","bytes="+offset+"-");
			}
			request.setHeader("Accept-Language", "zh-cn,zh;q=0.5");
			request.setHeader("Accept-Charset", "utf-8;q=0.7,*;q=0.7");
			HttpResponse httpResponse = defaultHttpClient.execute(request,localContext);
        	HttpEntity entity = httpResponse.getEntity();
        	// Any status other than 200 or 206 is reported to the listener with the response body
        	// and ends the method without throwing.
        	if(!(httpResponse.getStatusLine().getStatusCode() == 200 || httpResponse.getStatusLine().getStatusCode() == 206))
        	{
        		onDownloadStatusChangeListener.onDownloadFailed("status code:" + httpResponse.getStatusLine().getStatusCode() + " error msg:" + EntityUtils.toString(entity));
        		return;
        	}
        	if(entity == null)
        	{
        		onDownloadStatusChangeListener.onDownloadFailed("can't get download conetent which is null");
        		return;
        	}
			File savedFile = new File(savePath);
			// Creates missing parent directories; savePath must have a parent or getParentFile
			// returns null.
			savedFile.getParentFile().mkdirs();
			randomAccessSavedFile = new RandomAccessFile(savedFile,"rw");
			// 206 means the server honoured the Range, so writing continues at offset; a 200 sends
			// the whole file, so writing starts at byte 0 and offset is reset.
			if(httpResponse.getStatusLine().getStatusCode() == 206)
			{
				randomAccessSavedFile.seek(offset);
			}
			else{
				//服务器不支持断点续传
				offset = 0;
			}
			// Content length counts only the bytes in this response, so the offset is added back:
			// offset 1000 with 9000 bytes left gives 10000.
			long totalFileSize = entity.getContentLength() + offset;
        	BufferedInputStream bis = new BufferedInputStream(entity.getContent());
	          // 将文件内容输出到指定路径中。
	          long downloadedSize = offset;
	          byte[] buf = new byte[65536];
	          int readSize = 0;
	          onDownloadStatusChangeListener.onDownloadStart(totalFileSize);
	          
	          int progress;
	          while( (readSize = bis.read(buf)) != -1){
	        	  // Checked before each write, so after a stop request no further chunk reaches
	        	  // the file.
	        	  if(onDownloadStatusChangeListener.ifStopDownload()){
	        		  break;
	        	  }
	        	  randomAccessSavedFile.write(buf,0,readSize);
	        	  downloadedSize += readSize;
	        	  // Percentage of the whole file, offset included: 1500 of 10000 bytes gives 15.
	        	  progress = (int) (((double)downloadedSize * 100) / (double)totalFileSize);
	        	  onDownloadStatusChangeListener.onDownloadProgressUpdate(downloadedSize, progress);
	          }
	          // Asked again after the loop because both a stop and the end of the stream leave it,
	          // and only the listener can tell which.
	          if(onDownloadStatusChangeListener.ifStopDownload()){
	        	  onDownloadStatusChangeListener.onDownloadStopped();
	          }
	          else{
	        	  onDownloadStatusChangeListener.onDownloadComplete();
	          }
        }catch(IOException e){
      	  e.printStackTrace();
      	  onDownloadStatusChangeListener.onDownloadFailed(e.toString());
      	  // A "Socket closed" error is rethrown with the message the retry wrapper treats as
      	  // final, so an aborted transfer is not retried.
      	  if(e.getMessage() != null && e.getMessage().equalsIgnoreCase("Socket closed")){
      		  throw new IOException("connection have been force disconnected by user");
      	  }
      	  throw e;
        } catch (IllegalStateException e) {
            	e.printStackTrace(); 
            	onDownloadStatusChangeListener.onDownloadFailed(e.toString());
            	throw new IOException("connection have been force disconnected by user");
        } finally{
      	  // Shuts down this call's client and releases its connection; forceDisconnect may already
      	  // have done the same.
      	  if(defaultHttpClient != null){
      		  defaultHttpClient.getConnectionManager().shutdown();
      	  }
      	  if(randomAccessSavedFile != null)
      	  {
      		randomAccessSavedFile.close();
      	  }
        }        
	}
	/**
	 * One attempt: returns the body for status 200 and null for any other status, without
	 * retrying.
	 */
	private String getString(HttpUriRequest request)throws IOException
	{
		DefaultHttpClient httpClient = null;
        try {
        	httpClient = new DefaultHttpClient();
			// Sends the body at once instead of waiting for a 100-continue reply.
			httpClient.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
			// A fresh context without the shared cookieStore.
			HttpContext localContext = new BasicHttpContext();
        	HttpResponse httpResponse = httpClient.execute(request,localContext);
        	String ret = null;
        	if(httpResponse.getStatusLine().getStatusCode() == 200)
        	{
        		ret = EntityUtils.toString(httpResponse.getEntity());
        	}
        	return ret;
        }catch(IOException e){
        	  e.printStackTrace();
        	  // Same translation as the download path, so the retry wrapper stops on it.
        	  if(e.getMessage() != null && e.getMessage().equalsIgnoreCase("Socket closed")){
        		  throw new IOException("connection have been force disconnected by user");
        	  }
        	  throw e;
          } catch (IllegalStateException e) {
        	e.printStackTrace(); 
        	throw new IOException("connection have been force disconnected by user");
		}finally{
        	  if(httpClient != null){
        		  httpClient.getConnectionManager().shutdown();
        	  }
          }
	}
	public CookieStore getCookieStore(){
		return cookieStore;
	}
	/**
	 * Recurses once per failure, so maxRetryTimes 2 allows up to three attempts with the same
	 * request object.
	 */
	private String getString(HttpUriRequest request,int retryTimes)throws IOException{
		String ret;
		try{
			ret = getString(request);
		}catch(IOException ioe){
			// This message marks a deliberate disconnect, so it is rethrown at once instead of
			// spending retries.
			if(ioe != null && ioe.getMessage() != null && ioe.getMessage().equalsIgnoreCase("connection have been force disconnected by user")){
				throw ioe;
			}
			// Each retry logs the remaining count and the cause to standard output.
			if(retryTimes > 0){
				System.out.println("remain retry:" + retryTimes);
				System.out.println("reason:" + ioe.toString());
				ret = getString(request,retryTimes-1);
			}else{
				throw ioe;
			}
		}
		return ret;
	}
	/**
	 * Builds url plus an encoded query string.
	 */
	private String generateGetUrl(String url,Map<String,String> params){
		StringBuilder stringBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
        	stringBuilder.append(url+"?");
            String tmp = "";
            for (String key:params.keySet()) {
            	// Each pair is prepended, so the query lists keys in reverse iteration order. If x
            	// then y is iterated, url "a" becomes "a?y=2&x=1". Keys and values are URL encoded
            	// as UTF-8.
            	tmp = encodeParam(String.valueOf(key)) + "=" + encodeParam(String.valueOf(params.get(key))) + "&" + tmp;
            }
            stringBuilder.append(tmp);
        }else{
        	// With null or empty params, url "a" becomes "a&" and the substring below trims it
        	// back to "a".
        	stringBuilder.append(url + "&");
        }
        // drop the trailing '&'
        String ret = stringBuilder.substring(0,stringBuilder.length()-1);
        return ret;
	}
	/**
	 * UTF-8 is always supported, so the checked exception is turned into an unchecked one.
	 */
	private static String encodeParam(String s){
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Adds params to the base url as a query and closes the connection after the response.
	 */
	public String httpGetRequest(Map<String,String> params)throws IOException{
		String urlWithParams = generateGetUrl(url,params);
		HttpGet httpRequest = new HttpGet(urlWithParams);
		httpRequest.addHeader("Connection","close");
		return getString(httpRequest,maxRetryTimes);
	}
	/**
	 * Null for a non-200 status or an empty body; a body that is not a JSON object throws
	 * JSONException.
	 */
	public JSONObject jsonHttpGetRequest(Map<String,String> getParams)throws IOException,JSONException
	{
		JSONObject ret = null;
		String response = httpGetRequest(getParams);
		if(response != null && response.length() > 0)
		{
			ret = new JSONObject(response);
		}
		return ret;
	}
	/**
	 * postParams must not be null, as its keys are iterated; values go in a UTF-8 form body.
	 */
	public String httpPostRequest(Map<String,String> postParams)throws IOException{
		HttpPost httpRequest = new HttpPost(url);
		httpRequest.addHeader("Connection","close");
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(); 
        for (String key:postParams.keySet()) {
        	nameValuePairList.add(new BasicNameValuePair(key, postParams.get(key)));
        }
        httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
        return getString(httpRequest,maxRetryTimes);
	}
	public JSONObject jsonHttpPostRequest(Map<String,String> postParams)throws IOException,JSONException
	{
		JSONObject ret = null;
		String response = httpPostRequest(postParams);
		if(response != null && response.length() > 0)
		{
			ret = new JSONObject(response);
		}
		return ret;
	}
	/**
	 * getParams always go in the query string; a non-null postParams makes it a form POST,
	 * otherwise a GET is sent.
	 */
	public String httpRequest(Map<String,String> getParams,Map<String,String> postParams)throws IOException{
		String ret;
		String requestUrl = url;
		if(getParams != null){
			requestUrl = generateGetUrl(url,getParams);
		}
		if(postParams != null){
			HttpPost httpRequest = new HttpPost(requestUrl);
			httpRequest.addHeader("Connection","close");
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>(); 
	        for (String key:postParams.keySet()) {
	        	nameValuePairList.add(new BasicNameValuePair(key, postParams.get(key)));
	        }
		    httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
		    ret = getString(httpRequest,maxRetryTimes);
		}
		else{
			HttpGet httpRequest = new HttpGet(requestUrl);
			httpRequest.addHeader("Connection","close");
			ret = getString(httpRequest,maxRetryTimes);
		}
		return ret;
	}
	/**
	 * Same as jsonHttpRequest's siblings, but an empty or null result is also logged before null
	 * is returned.
	 */
	public JSONObject jsonHttpRequest(Map<String,String> getParams,Map<String,String> postParams)throws IOException,JSONException
	{
		JSONObject ret = null;
		String response = httpRequest(getParams,postParams);
		if(response != null && response.length() > 0)
		{
			ret = new JSONObject(response);
		}
		else
		{
			Log.e("CloudController", "Result is null");
		}
		return ret;
	}
	/**
	 * Aborts the current header request and download from another thread; the download then sees
	 * "Socket closed" or IllegalStateException and throws the user-disconnect IOException.
	 */
	public void forceDisconnect(){
		if(conn != null){
			conn.disconnect();
		}
		if(defaultHttpClient != null){
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}
}
