/*
 * Handles clicks on a whole row by toggling its checkbox, which fires that box's change listener
 * and so updates the selection.
 */
package com.fd.batterysaver;

import android.view.View;

class AppRowClickListener implements View.OnClickListener {
	final private AppListAdapter adapter;
	final private ItemViewHolder holder;

	AppRowClickListener(AppListAdapter adapter, ItemViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		holder.checkBox.toggle();
	}
}
