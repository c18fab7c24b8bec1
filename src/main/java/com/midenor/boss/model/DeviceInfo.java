/*
 * Carries one camera's DevInfo fields through three paths: the DOM constructor reading the
 * camera's XML, the JSON constructor, and toJSONObject writing the same keys back, so an object
 * survives a JSON round trip. Every field is text except Adapter, an int that defaults to 0.
 * getVersionInt turns the version text into a single number.
 */
package com.midenor.boss.model;

import android.util.Log;

import com.midenor.util.JSONObjectHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Camera identity and power/storage state. The field names are the XML tags of the camera's
 * DevInfo element (BossController reads that element both by DOM and by XStream, and XStream
 * rejects any other tag) and the JSON keys of toJSONObject and the JSON constructor.
 */
public class DeviceInfo extends JSONObjectHelper implements Serializable {
	private final static String TAG = "DeviceInfo";
	private static final long serialVersionUID = -3129441722384155621L;
	private String ModelName;
	private String Name;
	private String SerialNumber;
	private String Version;
	private String MACAddress;
	/**
	 * Battery level as text: a percentage from firmware 2000 on, 0 to 5 bars before.
	 */
	private String Battery;
	/**
	 * Card capacity and free space in KB, as text.
	 */
	private String Capacity;
	private String Available;
	/**
	 * Only a setter exists for it here; the value leaves the object through toJSONObject.
	 */
	private int Adapter;
	private String First_connect_app_time;
	private String Anti_flicker;

	/**
	 * Leaves every text field null and Adapter 0, for filling through the setters.
	 */
	public DeviceInfo() {
	}

	/**
	 * Reads the children of the DevInfo element. Empty elements keep their default; a
	 * non-numeric Adapter throws NumberFormatException.
	 */
	public DeviceInfo(Node XMLDevInfo) {
		NodeList properties = XMLDevInfo.getChildNodes();
		// Whitespace text nodes between elements have no children, so the check below skips them
		// along with empty elements.
		for (int j = 0; j < properties.getLength(); j++) {
			Node property = properties.item(j);
			if (property.getChildNodes().getLength() == 0) {
				continue;
			}
			String nodeName = property.getNodeName();
			// Only the first child's text is read, so <Battery>80</Battery> gives "80".
			String value = property.getFirstChild().getNodeValue();
			if (nodeName.equals("ModelName")) {
				ModelName = value;
			} else if (nodeName.equals("Name")) {
				Name = value;
			} else if (nodeName.equals("SerialNumber")) {
				SerialNumber = value;
			} else if (nodeName.equals("Version")) {
				Version = value;
			} else if (nodeName.equals("MACAddress")) {
				MACAddress = value;
			} else if (nodeName.equals("Battery")) {
				Battery = value;
			} else if (nodeName.equals("Capacity")) {
				Capacity = value;
			} else if (nodeName.equals("Available")) {
				Available = value;
			} else if (nodeName.equals("Adapter")) {
				// Not trimmed: "1" gives 1, but " 1" throws, and the exception leaves the
				// constructor, so no object is returned.
				Adapter = Integer.valueOf(value);
			} else if (nodeName.equals("First_connect_app_time")) {
				First_connect_app_time = value;
			} else if (nodeName.equals("Anti_flicker")) {
				Anti_flicker = value;
			} else {
				// Any other tag is only logged and skipped, so parsing continues past it.
				Log.e(TAG, "Node(" + nodeName + ":" + value + ") not recevie");
			}
		}
	}

	public DeviceInfo(JSONObject value) {
		// A missing key is handled by JSONObjectHelper.getString; Adapter alone gets an explicit
		// default of 0.
		ModelName = getString(value, "ModelName");
		Name = getString(value, "Name");
		SerialNumber = getString(value, "SerialNumber");
		Version = getString(value, "Version");
		MACAddress = getString(value, "MACAddress");
		Battery = getString(value, "Battery");
		Capacity = getString(value, "Capacity");
		Available = getString(value, "Available");
		Adapter = getInt(value, "Adapter", 0);
		First_connect_app_time = getString(value, "First_connect_app_time");
		Anti_flicker = getString(value, "Anti_flicker");
	}

	/**
	 * Writes the keys the JSON constructor reads; null fields are left out.
	 */
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("ModelName", ModelName);
			obj.put("Name", Name);
			obj.put("SerialNumber", SerialNumber);
			obj.put("Version", Version);
			obj.put("MACAddress", MACAddress);
			obj.put("Battery", Battery);
			obj.put("Capacity", Capacity);
			obj.put("Available", Available);
			// Adapter is always written, as a number, since an int field cannot be null.
			obj.put("Adapter", Adapter);
			obj.put("First_connect_app_time", First_connect_app_time);
			obj.put("Anti_flicker", Anti_flicker);
		} catch (JSONException e) {
			// The exception is only printed, so whatever was put before the failure is still
			// returned.
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * The digits of the version joined into one number: "1.2.3" gives 123. No digits, or too
	 * many, give 0.
	 */
	public int getVersionInt() {
		try {
			// A null Version throws on trim and also ends in 0; "v2.1" gives 21.
			return Integer.valueOf(Version.trim().replaceAll("\\D", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public String getModelName() {
		return ModelName;
	}

	public void setModelName(String modelName) {
		ModelName = modelName;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	/**
	 * No setter follows, so the MAC address comes only from a constructor.
	 */
	public String getMACAddress() {
		return MACAddress;
	}

	public String getBattery() {
		return Battery;
	}

	public void setBattery(String battery) {
		Battery = battery;
	}

	public String getCapacity() {
		return Capacity;
	}

	public void setCapacity(String capacity) {
		Capacity = capacity;
	}

	public String getAvailable() {
		return Available;
	}

	public void setAvailable(String available) {
		Available = available;
	}

	public void setAdapter(int adapter) {
		Adapter = adapter;
	}

	public String getFirst_connect_app_time() {
		return First_connect_app_time;
	}

	public void setFirst_connect_app_time(String first_connect_app_time) {
		First_connect_app_time = first_connect_app_time;
	}

	/**
	 * Like MACAddress, this has no setter and is set only by a constructor.
	 */
	public String getAnti_flicker() {
		return Anti_flicker;
	}
}
