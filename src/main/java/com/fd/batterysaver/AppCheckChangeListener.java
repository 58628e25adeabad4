/*
 * Keeps the owning preference's selectedPackages in step with one row's checkbox. It adds the
 * row's package name when the box is checked and removes it when cleared; adding twice or removing
 * an absent name leaves the set unchanged.
 */
package com.fd.batterysaver;

import android.content.pm.ApplicationInfo;
import android.widget.CompoundButton;

class AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final private AppListAdapter adapter;
	final private ApplicationInfo info;

	AppCheckChangeListener(AppListAdapter adapter, ApplicationInfo info) {
		super();
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if(isChecked) {
			adapter.owner.selectedPackages.add(info.packageName);
		} else {
			adapter.owner.selectedPackages.remove(info.packageName);
		}
	}
}
