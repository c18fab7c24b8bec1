/*
 * Holds the label, icon and package name of one installed application and builds an intent that
 * launches it.
 */
package com.welvirix.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/** An installed application: label, icon and package. */
public class AppInfo {

	private String appLabel;
	private Drawable appIcon;
	private String pkgName;

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/** An intent that opens the application's main screen. */
	public Intent getIntent() {
		// Setting the package limits resolution of the launcher intent to that application's own
		// launcher activities.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkgName);
	}
}
