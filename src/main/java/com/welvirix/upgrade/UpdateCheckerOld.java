/*
 * Checks for newer camera firmware using an update XML file that lists firmware per model, and
 * records when the user declines an upgrade. downloadUpdateFile refreshes a copy of that file in
 * the public Downloads folder on a background thread. getLatestFirmwareInfo parses that copy, or
 * the copy bundled in the app assets when none exists, and picks the entry for a model.
 * checkExistNewVersion and upgradeMsgPopup build on it. A "later" choice is stored per model in
 * the "user_info" preferences so isUserCheckUpgradeLater can suppress the prompt.
 */
package com.welvirix.upgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.midenor.cloud.model.CloudDefine;
import com.midenor.util.HttpConnection;
import com.perfectmemory.camera.R;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateCheckerOld {
	
	private static String TAG="UpdateChecker";
	private static final String ORG_XML_NAME = "foreamupdates.xml";
	/**
	 * Age in milliseconds (one minute) after which the downloaded XML is fetched again.
	 */
	private static long EXPIRE_TIME = 60*1000;
	
	
	
	private static String getLiveUpdateXmlName() {
		return (CloudDefine.WEBSITE_HOST + ORG_XML_NAME);	
	}
	
	
	public static String getLiveUpdateURL(){
		return ( "http://" + CloudDefine.WEBSITE_HOST + "/download/" + ORG_XML_NAME);
	}
	
	
	/**
	 * Returns false when model_name is null, and also when no firmware entry is found, because the
	 * latest version then parses to 0.
	 */
	public static boolean checkExistNewVersion(final Context context, final String model_name, final String version_str){
		boolean ret = false;
		if (model_name!= null){
			int lastVersion =  getVersionInt(getLstFmVersion(context, model_name));
			int curVersion =  getVersionInt(version_str);
			if (curVersion < lastVersion)
				ret = true;
		}
		return ret;
	}
	
	/**
	 * Keeps only the digits and reads them as one number, so "V1.2.3" gives 123. Null or
	 * digit-free input gives 0. A digit run beyond int range makes parseInt throw
	 * NumberFormatException.
	 */
	private static int getVersionInt(String version){
		int ret = 0;
		if (version != null) {
			String num = version.replaceAll("\\D", "");
			if (num.length()!=0)
				ret = Integer.parseInt(num);
		}
		return ret;
	}

	
	public static void downloadUpdateFile() {
		Thread t = new Thread() {
			public void run() {
				String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getLiveUpdateXmlName();
				String filePathTmp = filePath + ".tmp";
				File tmpfile = new File(filePathTmp);
				File file = new File(filePath);
				long expiredTime = System.currentTimeMillis() - file.lastModified();
				// When the file is missing, the existence test decides the download on its own.
				if (!file.exists() || expiredTime > EXPIRE_TIME) {
					try { tmpfile.createNewFile(); } catch (IOException e) { Log.w(TAG, "createNewFile fail"); }
					// The download goes to a .tmp file and is renamed only on success, so a failed
					// transfer leaves the previous XML in place.
					if (HttpConnection.downloadFile(getLiveUpdateURL(), tmpfile))
						tmpfile.renameTo(file);
				}
			}
		};
		t.start();
	}
	
public static update getLatestFirmwareInfo(final Context context, final String moduleName) {
		
		Element rootElement = null;
		File file;
		DocumentBuilder db;
		try {
			String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getLiveUpdateXmlName();
			file = new File(filePath);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities; ignored where the parser lacks these features
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {}
	        db = dbf.newDocumentBuilder();
		} catch(Exception exc) {
			exc.printStackTrace();
			return null;
		}

		try {
	        // With no downloaded copy yet, the XML bundled in the app assets under the same name
	        // is used.
	        if (!file.exists()){
	        	 Document doc = db.parse(context.getAssets().open(ORG_XML_NAME));
	             rootElement = doc.getDocumentElement();
	        }else{
	             Document doc = db.parse(file);
	             rootElement = doc.getDocumentElement();
	        }
		} catch(Exception exc) {}
			
		if (rootElement == null)
			return null;

		try {
			LiveUpdateInfo liveUpdateInfo = new LiveUpdateInfo(rootElement);
	
			// Names are compared lowercased with spaces removed, so "Cam X" matches "camx". The
			// first matching entry is returned.
			String current_model_name = moduleName.toLowerCase(Locale.getDefault()).replace(" ", "").trim();
			for (update request: liveUpdateInfo.getRequests()) {
				String model_name = request.getModualname().toLowerCase(Locale.getDefault()).replace(" ", "").trim();
				if (model_name.equals(current_model_name))
					return request;
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		
		return null;
	}

    /**
     * Parses the XML on the calling thread on every call. Returns null when the model has no
     * entry.
     */
    public static String getLstFmVersion(final Context context, final String moduleName){
    	update request = getLatestFirmwareInfo(context, moduleName);
    	return (request!=null) ? request.getVersion() : null;
	}
	
	/**
	 * Stores the numeric form of version under modName + "lastCheckVersion".
	 */
	public static void setUserCheckUpgradeLater(Context context,String modName, String version){
		SharedPreferences shareInfo = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
		int curCamVersion = getVersionInt(version);
		shareInfo.edit().putInt(modName+"lastCheckVersion", curCamVersion).commit();
	}
	
	public static boolean isUserCheckUpgradeLater(Context context,String modName, String version){
		SharedPreferences shareInfo = context.getSharedPreferences("user_info", context.MODE_PRIVATE);
		int lastCheckVersion = shareInfo.getInt(modName+"lastCheckVersion", 0);
		int curCamVersion = getVersionInt(version);
		// The stored value defaults to 0, so this stays false for any version above 0 until the
		// user has picked "later" for that model.
		return curCamVersion <= lastCheckVersion; 
	}
	
	
	public static void upgradeMsgPopup(final Context context, final String modName, final String version, DialogInterface.OnClickListener onConfirm) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		// The title appends the latest listed version and shows "null" when none is found.
		alertDialog.setTitle(context.getResources().getString(R.string.firmware_version_hint) + getLstFmVersion(context, modName)).setMessage(R.string.ask_for_upgrade);
		alertDialog.setPositiveButton(R.string.confirm, onConfirm);
		alertDialog.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
                        // Records the version shown, so isUserCheckUpgradeLater stays true for
                        // this model until a higher version is passed.
                        setUserCheckUpgradeLater(context,modName,version);
						dialogInterface.dismiss();
					}
				});
		AlertDialog dlg = alertDialog.create();
		dlg.show();
	}
	
}
