/*
 * Posts requests to a remote HTTP endpoint through one shared MyHttpClient and unwraps a JSON
 * envelope, returning its data field only when the status code is 1. Host, port and the optional
 * dataKey must be set first, because each call builds the URL from them. The JSONObject overload
 * signs the body with a timestamp hash and reads returnCode, while the map overload forwards the
 * caller's parameters and reads status. IOExceptions become HttpRemoteException code -100000, and
 * server errors carry the server's own code and message.
 */
package com.cysavo.xuanpan.remote;

import android.util.Log;

import com.welsalin.android.common.Base64;
import com.welsalin.android.common.MD5;
import com.welsalin.android.common.MyHttpClient;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRemote {
    private static final String TAG = "HttpRemote";
    private String host;
    private int port;
    private int connectionTimeout;
    private int readTimeout;
    private int maxRetryTimes;
    private String dataKey;
    public interface OnSessionExpiredListener {
        public String onSessionExpired();
    }

    /**
     * Shared by every call: each request first sets its URL here, and its cookies hold the session
     * until resetSession clears them.
     */
    private MyHttpClient myHttpClient = new MyHttpClient();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * The value is kept for the getter and pushed to the shared client, which is what applies it;
     * the read timeout and retry count work the same way.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        myHttpClient.setConnectionTimeout(connectionTimeout);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        myHttpClient.setReadTimeout(readTimeout);
    }

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * Drops the client's cookies, so the next request starts without the previous session.
     */
    public void resetSession() {
        myHttpClient.resetCookie();
    }

    /**
     * Signs and posts a JSON request and returns the envelope's data value, of any JSON type, when
     * returnCode is 1.
     */
    public Object getJSONResult(String interfacePath, JSONObject request)
            throws HttpRemoteException {

        Object ret = null;

        try {
            // get timestamp
            Date currentDate = new Date();
            long timeStamp = currentDate.getTime();

            // get hash
            String hash;
            String baseUrl = "http://" + host + ":" + port + interfacePath;
            // With a dataKey the hash covers Base64(request) + dataKey + timestamp, and without
            // one it covers Base64(request) + timestamp, so both sides must agree on whether a key
            // is in use.
            if (dataKey != null) {
                hash = MD5.Encode16(Base64.encode(request.toString())
                        + dataKey + timeStamp);

            } else {
                hash = MD5.Encode16(Base64.encode(request.toString()) + timeStamp);

            }

            // get params
            Map<String, String> getParams = new HashMap<String, String>();
            getParams.put("t", String.valueOf(timeStamp));
            getParams.put("hash", hash);

            // post params
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("request", request.toString());

            // http post request
            myHttpClient.setUrl(baseUrl);
            Log.d(TAG, "request json:" + request.toString());

            JSONObject result = myHttpClient.jsonHttpRequest(getParams,
                    postParams);
            Log.d(TAG, "resutl json:" + result.toString());

            int returnCode;
            returnCode = result.getInt("returnCode");
            // Any code other than 1 is an error: the data field holds the message, and the code is
            // passed through in the exception.
            if (returnCode != 1) {
                // error
                String errorMessage;
                errorMessage = result.getString("data");
                Log.e(TAG, "ERROR: returnCode:" + returnCode + " message:"
                        + errorMessage);
                throw new HttpRemoteException(returnCode, errorMessage);
            } else {
                // ok
                ret = result.get("data");
            }
        } catch (JSONException e1) {
            // A missing returnCode or data field only prints the trace, so the method returns null
            // instead of throwing.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Every IOException maps to code -100000, whatever its cause.
            throw new HttpRemoteException(-100000, "NETWORK TIMEout");
        }
        return ret;
    }

    /**
     * Sends caller-built query and body maps unchanged and returns the raw response text;
     * IOException reaches the caller without being wrapped.
     */
    public String getStringResult(String interfacePath,
                                  Map<String, String> getParams, Map<String, String> postParams)
            throws IOException {
        String baseUrl = "http://" + host + ":" + port + interfacePath;
        myHttpClient.setUrl(baseUrl);
        return myHttpClient.httpRequest(getParams, postParams);
    }

    /**
     * Unsigned variant that reads the status field instead of returnCode; with no host set it
     * returns null without making a request.
     */
    public Object getJSONResult(String interfacePath,
                                Map<String, String> getParams, Map<String, String> postParams)
            throws HttpRemoteException {

        Object ret = null;
        if(host!=null && !host.equals("")) {
            try {
                String baseUrl = "http://" + host + ":" + port + interfacePath;
                myHttpClient.setUrl(baseUrl);
                JSONObject result = myHttpClient.jsonHttpRequest(getParams,
                        postParams);
                int returnCode = -1;
                if (result == null) {
                    throw new HttpRemoteException(returnCode, "response is null");
                }
                returnCode = result.getInt("status");
                if (returnCode != 1) {
                    // error
                    String errorMessage;
                    errorMessage = result.getString("data");
                    // When data is JSON null it reads back as the text null, so the message comes
                    // from tips instead; for example {status:0,data:null,tips:"x"} throws with
                    // message x.
                    if (errorMessage.equals("null")) {
                        errorMessage = result.getString("tips");
                    }
                    Log.e(TAG, "ERROR: returnCode:" + returnCode + " message:"
                            + errorMessage);
                    throw new HttpRemoteException(returnCode, errorMessage);
                } else {
                    // ok
                    ret = result.get("data");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw new HttpRemoteException(-100000, "NETWORK TIMEout");
            }
        }else{
            ret = null;
        }
        return ret;
    }

    /**
     * Returns data only when it is a JSON object; any other type, or a null result, yields null.
     */
    public JSONObject getJSONObjectResult(String interfacePath,
                                          JSONObject request) throws HttpRemoteException {

        Object result = getJSONResult(interfacePath, request);
        JSONObject ret = null;
        if (result instanceof JSONObject) {
            ret = (JSONObject) result;
        }
        return ret;
    }

    public JSONArray getJSONArrayResult(String interfacePath, JSONObject request)
            throws HttpRemoteException {
        Object result = getJSONResult(interfacePath, request);
        JSONArray ret = null;
        if (result instanceof JSONArray) {
            ret = (JSONArray) result;
        }
        return ret;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
        myHttpClient.setMaxRetryTimes(maxRetryTimes);
    }
}
