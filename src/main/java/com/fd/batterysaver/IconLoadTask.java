/*
 * Loads one app's label and icon on a background thread for a list row. Each value is published as
 * soon as it is ready, and onProgressUpdate, on the UI thread, caches it in the owner and shows it
 * on the row.
 */
package com.fd.batterysaver;

import android.os.AsyncTask;

class IconLoadTask extends AsyncTask<AppLoadState, AppLoadState, Void> {
	final private AppListAdapter adapter;

	IconLoadTask(AppListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	protected Void doInBackground(AppLoadState... params) {
		AppLoadState state = params[0];
		
		state.label = state.appInfo.loadLabel(state.packageManager).toString();
		publishProgress(state);
		
		state.icon = state.appInfo.loadIcon(state.packageManager);
		publishProgress(state);
		
		// The load is done, so the holder stops pointing at a task.
		state.holder.loadTask = null;
		
		return null;
	}

	@Override
	protected void onProgressUpdate(AppLoadState... values) {	
		super.onProgressUpdate(values);

		AppLoadState state = values[0];
		
		// Fields not yet loaded are null, so the first update shows only the label.
		if(state.label != null) {
			adapter.owner.labelCache.put(state.appInfo.packageName, state.label);
			state.holder.title.setText(state.label);
		}
		
		if(state.icon != null) {
			adapter.owner.iconCache.put(state.appInfo.packageName, state.icon);
			state.holder.icon.setImageDrawable(state.icon);
		}

	}
}
