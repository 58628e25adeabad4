/*
 * Carries the data IconLoadTask needs for one row: the app, its row holder and the package
 * manager, plus the label and icon once they are loaded.
 */
package com.fd.batterysaver;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

class AppLoadState {
	final private AppListAdapter adapter;
	
	public ApplicationInfo appInfo;
	public String label;
	public Drawable icon;
	public PackageManager packageManager;
	
	ItemViewHolder holder;

	AppLoadState(AppListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
