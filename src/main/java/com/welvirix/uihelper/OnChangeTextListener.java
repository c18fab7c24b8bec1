/*
 * Callback taking one string, the text that was entered.
 */
package com.welvirix.uihelper;

/** Receives the text the user entered, e.g. in InputDialog. */
public interface OnChangeTextListener {
	void onChangeText(String text);
}
