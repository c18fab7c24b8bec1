/*
 * Reads one points transaction from its JSON object into three read-only fields, passing 0 as the
 * default for the type and the time.
 */
package com.midenor.netdisk.model;

import com.midenor.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * One points transaction (fetchPointTransactionList): the rule type that earned it, the points
 * as text (e.g. "5" or "-20") and when it happened, in milliseconds.
 */
public class IntegralRule extends JSONObjectHelper {
	private final int type;
	private final String pointValue;
	private final long createTimeInTimeStamp;

	public IntegralRule(JSONObject obj) {
		type = getInt(obj, "type", 0);
		// Kept as text, with the sign inside the string rather than as a number.
		pointValue = getString(obj, "pointValue");
		createTimeInTimeStamp = getLong(obj, "createTimeInTimeStamp", 0);
	}

	public int getType() {
		return type;
	}

	public String getPointValue() {
		return pointValue;
	}

	public long getCreateTimeInTimeStamp() {
		return createTimeInTimeStamp;
	}
}
