/*
 * Holds two shared public string constants, a log tag and a player extra key.
 */
package com.calrirel.remotecam;

public class CommonUtility1 {
	public static final String LOG_TAG = "General";
	public static final String PLAYER_EXTRA = "player_extra_url";
}
