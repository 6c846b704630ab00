package com.fenreren.bean;

import android.graphics.drawable.Drawable;

/**
 * Data holder for one listed app: its label, package name, icon and boot status. The fields are
 * public, and the accessors only wrap them, with getAuto and setAuto mapped to autostatus. In the
 * tests, 1 goes with a switched-off row and 0 with a row that is on.
 */
public class AppInfo {
	public String appLabel;
	public String pkgName;
	public int autostatus;
	public Drawable icon;

	public String getAppLabel() {
		return appLabel;
	}
	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}
	public String getPkgName() {
		return pkgName;
	}
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	public int getAuto() {
		return autostatus;
	}
	public void setAuto(int autostatus) {
		this.autostatus = autostatus;
	}
}
