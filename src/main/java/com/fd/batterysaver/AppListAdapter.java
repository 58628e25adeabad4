/*
 * Fills the app-picker dialog with one row per installed application. Each row's checkbox shows
 * whether its package is in the owner's selectedPackages and writes back to that set through
 * AppCheckChangeListener; tapping the row toggles the box. Labels and icons come from the owner's
 * caches when both are present; otherwise an IconLoadTask loads them off the UI thread and fills
 * the caches.
 */
package com.fd.batterysaver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.floriandraschbacher.batterysaver.pro.R;

import java.util.List;

class AppListAdapter extends ArrayAdapter {

	private List apps;
	/**
	 * Supplies the selection set and caches that the listeners and load task share.
	 */
	final ApplicationsPreference owner;

	public AppListAdapter(ApplicationsPreference owner, Context context, List apps) {
		super(context, R.layout.applications_activity_list_item, apps);

		this.owner = owner;
		
		this.apps = apps;
		
	}
	
    @Override
    public synchronized View getView(final int position, View view, ViewGroup parent) {

            ItemViewHolder holder;
            // Rows are recycled: a view is inflated and given a new holder as its tag only when no
            // old view is passed in.
            if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.applications_activity_list_item,
                                     null);
                    holder = new ItemViewHolder(this);

                    holder.checkBox = view.findViewById(R.id.application_checked);
                    holder.icon = view.findViewById(R.id.application_icon);
                    holder.title = view.findViewById(R.id.application_name);

                    
                    view.setTag(holder);
            } else {
                    holder = (ItemViewHolder) view.getTag();
            }

            final ApplicationInfo info = (ApplicationInfo) apps
                            .get(position);
            
            // The package name is shown until a label is found in the cache or loaded.
            holder.title.setText(info.packageName);
            
            // A recycled row may still have a load running for its previous app; cancelling it
            // stops that task from posting further progress to this row.
            if(holder.loadTask != null) {
            	holder.loadTask.cancel(true);
            }
            
			// Listeners are detached before setChecked, so restoring the box for a recycled row
			// does not fire the previous row's listener and change the selection.
			holder.checkBox.setOnCheckedChangeListener(null);
			view.setOnClickListener(null);
                           
            if (owner.selectedPackages.contains(info.packageName)) {
                    holder.checkBox.setChecked(true);
            } else {
                    holder.checkBox.setChecked(false);
            }
            
            view.setOnClickListener(new AppRowClickListener(this, holder));
        	holder.checkBox.setOnCheckedChangeListener(new AppCheckChangeListener(this, info));
        	        	
        	
        	if(owner.labelCache.get(info.packageName) != null && owner.iconCache.get(info.packageName) != null) {
        		holder.title.setText((CharSequence) owner.labelCache.get(info.packageName));
        		holder.icon.setImageDrawable((Drawable) owner.iconCache.get(info.packageName));
        	} else {
        		AppLoadState state = new AppLoadState(this);
        		state.appInfo = info;
        		state.holder = holder;
        		state.packageManager = getContext().getPackageManager();
        		
        		holder.loadTask = new IconLoadTask(this);
        		holder.loadTask.execute(state);
        	}
        	
            return view;
    }


}
