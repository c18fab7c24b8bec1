package com.midenor.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers over Android's ConnectivityManager and WifiManager that report whether and how
 * the device is connected, read scan results and saved Wi-Fi networks, and add, connect or disable
 * them. Android stores SSIDs wrapped in double quotes, so several methods strip quotes from the
 * given name and quote it again before matching. Adding a network is handed to WifiAdmin, and the
 * class keeps no state of its own.
 */
public class NetworkUtil {

	/**
	 * 获取当前网络类型
	 * @param Context
	 * @return -1：没有网络连接；否则返回当前连接的网络类型
	 * 
	 * */
	public static int getCurrentNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = null;
		if (connectivityManager != null) {
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
		}
		if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) { // 有network并且连接上

			// A ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE is returned
			// only when the active network is fully connected; a network that is still connecting
			// yields -1.
			return activeNetInfo.getType();
		}
		return -1;
	}

	/**
	 * 获取扫描到的WiFi
	 * @param Context
	 * @return List<ScanResult>
	 * */
	public static List<ScanResult> getScanedWifi(Context context) {

		final WifiManager wifiManager  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// These are the results of the last completed scan; fresh ones arrive only after startScan
		// and its broadcast.
		List<ScanResult> resultList = wifiManager.getScanResults();
		return resultList;
	}

	/**
	 * 用于重新扫描WIFI
	 * @param Context
	 * @param BroadcastReceiver 用于处理WIFI扫描结果
	 * @return void
	 * */
	public static void startScan(Context context, BroadcastReceiver receiver) {
		final WifiManager wifiManager  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			// The receiver is registered only when the system accepts the scan request, and a
			// refused request registers nothing; the caller then owns the registration and must
			// unregister it.
			if (wifiManager.startScan()) {
				IntentFilter inf = new IntentFilter();
				inf.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				context.registerReceiver(receiver, inf);	
			}	
		}
	}
	/**
	 * 获取当前IP
	 * */

	public static String getLocalIpAddress() { 
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback IPv4 address in interface order, skipping
					// IPv6, and returns null when none is found or listing the interfaces fails.
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					} 
				}
			}
		} catch (SocketException ex) { }
						
		return null;
	}
	/**
	 * 检测是否存在网络连接
	 * 包括WiFi与移动数据连接
	 * @param Context
	 * @return boolean
	 * */
	public static boolean isConnected(final Context context) {
		// Uses the same active-network test as getCurrentNetworkType, but reports only yes or no.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = null;
		if (connectivityManager != null) {
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
		}

		if (activeNetInfo != null && activeNetInfo.getState() == NetworkInfo.State.CONNECTED) { // 有网络并且连接上,
			return true;
		}

		return false;
	}
	
	/**
	 * 获取当前SSID
	 * @param Context
	 * @return String
	 * */
	public static String getCurrentWifiSSID(Context context) {
		String ssid = null;
		if (context != null) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				if (info.getSSID() != null) {
					// The reported SSID is wrapped in quotes, for example "\"Cam\""; removing
					// every quote yields Cam, the plain form that the other methods take.
					ssid = info.getSSID().replace("\"", "");
				}
			}
		}
		return ssid;
	}
	
	/**
	 * @param Context
	 * @param String SSID of WiFi connected
	 * @param String pws
	 * @return boolean
	 * */
	public static boolean connectWifi(Context context , String WifiName, String pws) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration conf = new WifiConfiguration();

		// Quotes are stripped first, so a name passed either plain or already quoted ends up
		// quoted exactly once: Cam and "Cam" both become "Cam".
		WifiName = WifiName.replace("\"", "");
		pws = pws.replace("\"", "");
		
		conf.SSID = "\"" + WifiName + "\"";
		// The password fills both the WPA pre-shared key and WEP key 0, and WPA and RSN are
		// allowed with TKIP and CCMP, so a single configuration carries the password in each of
		// those forms.
		conf.preSharedKey = "\"" + pws + "\"";
		conf.status = WifiConfiguration.Status.ENABLED;
		conf.wepKeys[0] = "\"" + pws + "\"";
		conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		WifiAdmin admin = new WifiAdmin(context);
		// The method returns true whatever happens inside WifiAdmin.addNetwork.
		admin.addNetwork( conf);
		return true;
	}
	
	/**
	 * @param Context
	 * @param String 断开SSID的已经配置好的WiFi
	 * @return void
	 * */
	public static void disconnectWifi(Context context , String WifiName) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Here the name is not stripped of quotes, so it must be passed plain; an already quoted
		// name gets doubled quotes and matches nothing.
		String searchID = "\"" + WifiName + "\"";
		List<WifiConfiguration> configures = wifiManager.getConfiguredNetworks();
		// With Wi-Fi off there is no list of configured networks.
		if (configures == null) {
			return;
		}
		for(WifiConfiguration wc : configures) {
			// Only the first saved entry with this SSID is disabled, and the entry stays saved.
			if (wc.SSID.equals(searchID)) {
				wifiManager.disableNetwork(wc.networkId);
				break;
			}
		}
	}
	
	/**
	 * 判断Wifi是否已经连接过
	 * @param Context
	 * @param String WiFi SSID
	 * @return boolean 是否连接过
	 * */
	public static boolean isConfiguredWifi(Context context , String WifiName) {
		// A null name returns false before any system service is used.
		if (WifiName == null) return false;
		WifiName = WifiName.replace("\"", "");
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String searchID = "\"" + WifiName + "\"";
		List<WifiConfiguration> configures = wifiManager.getConfiguredNetworks();
		if (configures != null) {
			for(WifiConfiguration wc : configures) {
				// Matching uses equals on the quoted SSID, so it is case-sensitive.
				if (wc.SSID.equals(searchID)) {
					return true;
				}
			}	
		}
		return false;
	}
	
	/**
	 * @param Context
	 * @param String 连接已经配置的WiFi
	 * @return void
	 * */
	public static void connectConfiguredWifi(Context context , String WifiName) {
		WifiName = WifiName.replace("\"", "");
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String searchID = "\"" + WifiName + "\"";
		List<WifiConfiguration> configures = wifiManager.getConfiguredNetworks();
		// With Wi-Fi off there is no list of configured networks.
		if (configures == null) {
			return;
		}
		// The loop does not stop at the first match, so every saved entry with this SSID is passed
		// to WifiAdmin.addNetwork.
		for(WifiConfiguration wc : configures) {
			if (wc.SSID.equals(searchID)) {
				WifiAdmin admin = new WifiAdmin(context);
				admin.addNetwork(wc);
			}
		}	
	}
	
	/**
	 * Performs the same lookup and hand-off as the two-argument overload.
	 */
	public static void connectConfiguredWifi(Context context , String WifiName,int ncEncrypt) {
		WifiName = WifiName.replace("\"", "");
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String searchID = "\"" + WifiName + "\"";
		List<WifiConfiguration> configures = wifiManager.getConfiguredNetworks();
		// With Wi-Fi off there is no list of configured networks.
		if (configures == null) {
			return;
		}
		for(WifiConfiguration wc : configures) {
			if (wc.SSID.equals(searchID)) {
				WifiAdmin admin = new WifiAdmin(context);
				admin.addNetwork(wc);
			}
		}	
	}
	
	/**
	 * @param Context
	 * @param String 连接WiFi
	 * @return boolean
	 * */
	public static boolean connectWifi(Context cxt,String bssid) {
		bssid = bssid.replace("\"", "");
		WifiManager wifiManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();  
		config.SSID = "\"" + bssid  + "\"";
		// Builds an open network entry with no key management, with the given name written into
		// SSID.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// WifiManager.addNetwork returns the new network id, or -1 on failure; only a successful
		// add is also passed to WifiAdmin, and the return value reports that first add.
		int nCnt = wifiManager.addNetwork(config);
		if(nCnt != -1){
			WifiAdmin admin = new WifiAdmin(cxt);
			admin.addNetwork(config);
		}
		return nCnt != -1;
	}

	/**
 	* 检测网络有效性
 	* @param context 上下文
 	* @return true为有效网络  反之无效
 	*/
	public static boolean checkNetworkConnection(Context context) {
		// isAvailable means a connection is possible, not that one exists, so this can be true
		// while nothing is connected; checkMobileNetworkConnection also requires CONNECTED.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connMgr
	    		.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobileInfo = connMgr
	    		.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    // A device without a mobile radio has no info for it.
	    if ((wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable())) {
	        return true;
	    } else {
	        return false;
	    }		
	}
	
	public static boolean checkMobileNetworkConnection(Context context) {
    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
	
        if ((mobileInfo != null) && mobileInfo.isAvailable() && (mobileInfo.getState() == NetworkInfo.State.CONNECTED)) {
          return true;
        } else {
          return false;
        }    
	}
	
	public static int getGatewayAddress(Context context){
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);		
		// Returns 0 when Wi-Fi is off; otherwise returns the DHCP gateway in Android's int form,
		// the same form as the gateway ints in CommonDefine.
		if (!mWifiManager.isWifiEnabled()) {
			return 0;
		}
		DhcpInfo d = mWifiManager.getDhcpInfo();
		return d.gateway;
	}
	
	/**
 	* 检测是否有已连接的网络
 	* @param context 上下文
 	* @return true为有效网络  反之无效
 	*/
	public static  boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// True when a network of any type is CONNECTED, not only the active one.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * 返回wifi是否打开
	 * @param inContext
	 * @return
	 */
	public static boolean isWiFiActive(Context inContext) {
 		// Reports whether the Wi-Fi radio is switched on, not whether it is connected.
 		WifiManager wifiManager = (WifiManager) inContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
 		return wifiManager.isWifiEnabled();
	}
	
	/**
	 * wifi关闭并且有网络则可以判断为移动数据打开
	 * @param ctx
	 * @return
	 */
	public static boolean isOpenMobileData(Context ctx){
		// A connected network while Wi-Fi is off is taken as mobile data; any other connected
		// transport would also make this true.
		return !isWiFiActive(ctx) && isConnected(ctx);
	}
	
	/**
	 * 判断手机wifi和移动数据是否同时打开
	 * @param context
	 * @return
	 */
	@TargetApi(21)
	public static boolean isWifiAndMobileDataOpen(Context context){
		boolean bWiFiOpen = false;
		boolean bMobileDataOpen = false;
		// Below API 21 both flags stay false, so the result is false. Otherwise each network has
		// to be CONNECTED to count, and at least one Wi-Fi and one mobile network must be found.
		if(Build.VERSION.SDK_INT >= 21 ){
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] networks = connectMgr.getAllNetworks();
			if(null != networks){
				NetworkInfo itemInfo;
				for(int i = 0 ;i < networks.length;i++){
					itemInfo = connectMgr.getNetworkInfo(networks[i]);
					if(itemInfo.getState() != NetworkInfo.State.CONNECTED){
						continue;
					}
					if(itemInfo.getType() == ConnectivityManager.TYPE_WIFI){
						bWiFiOpen = true;
					}else if(itemInfo.getType() == ConnectivityManager.TYPE_MOBILE){
						bMobileDataOpen = true;
					}
				}
			}
		}
		return bWiFiOpen && bMobileDataOpen;
	}

	/**
 	* 检测是否有已连接或正在连接的网络
 	*@param context 上下文
 	*@return true为有效网络  反之无效
 	*/
	public static  boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Broader than isConnectingToInternet, because a network that is still
					// CONNECTING also counts.
					if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
                }
            }
        }
		return false;
	}
	
	public static String getFileNameFromUrl(String url){  
		String filename = "";
		int index = url.lastIndexOf('?');
		// A '?' at index 0 or 1 is not taken as the start of a query. Example:
		// ".../files/app.apk?x=1" takes the text between the last '/' before '?' and the '?',
		// giving app.apk; without a query it takes everything after the last '/'.
		if(index >1){
			filename = url.substring(url.lastIndexOf('/', index) + 1,index);
		}else{
			filename = url.substring(url.lastIndexOf('/') + 1);
		}
		
		// filename is never null here; a blank name, as from a URL ending in '/', is replaced by a
		// random UUID followed by ".apk".
		if(filename == null || "".equals(filename.trim())){
			filename = UUID.randomUUID() + ".apk";
		}	
		return filename;	
	}		
}
