/*
 * A dialog preference for choosing a set of installed apps, persisted as a string set under its
 * key. selectedPackages holds the edit in progress and savedPackages the last confirmed choice. OK
 * copies the edit to savedPackages and persists it, while cancel restores the edit from
 * savedPackages. Labels and icons loaded for the list are cached here and emptied each time the
 * dialog closes.
 */
package com.fd.batterysaver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.LruCache;

import com.fd.batterysaver.util.Prefs;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationsPreference  extends DialogPreference {
	
	private Set savedPackages = new HashSet();
	Set selectedPackages = new HashSet();
	
	/**
	 * With the default entry size of one, each cache holds at most 100 entries, keyed by package
	 * name and filled by IconLoadTask.
	 */
	LruCache labelCache = new LruCache<String, String>(100);
	LruCache iconCache = new LruCache<String, Drawable>(100);
	
	public ApplicationsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public Set getSelectedPackages() {
		return selectedPackages;
	}


	/**
	 * savedPackages is refilled first and then copied into selectedPackages, so both end equal;
	 * passing selectedPackages itself works because it is copied before it is cleared.
	 */
	public void saveSelection(Set set) {
		
		savedPackages.clear();
		savedPackages.addAll(set);
	
		setSelectedPackages(savedPackages);

	}

	public void setSelectedPackages(Set set) {
		selectedPackages.clear();
		selectedPackages.addAll(set);
	}


	/**
	 * Returns defaultValue when the preference does not persist or no set is stored under the key.
	 */
	protected Set loadSelection(Set defaultValue) {
		return shouldPersist() ? this.getPreferenceManager()
				.getSharedPreferences().getStringSet(getKey(), defaultValue)
				: defaultValue;
	}

	protected boolean persistSelection(Set set) {
		if (shouldPersist()) {
			// Writes only when the set differs from what is stored; loadSelection(null) gives null
			// for an absent key, and a set never equals null, so the first save writes.
			if (!set.equals(loadSelection(null))) {
				new Prefs(getContext()).putStringSet(getKey(), set);
			}

			return true;
		} else {
			return false;
		}
	}


	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if(positiveResult){
			saveSelection(selectedPackages);
			persistSelection(savedPackages);
		} else {
			selectedPackages.clear();
			selectedPackages.addAll(savedPackages);
		}

		iconCache.evictAll();
		labelCache.evictAll();
		
	}

    @Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		
		final PackageManager packageManager = getContext().getPackageManager();
		final List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

		builder.setAdapter(new AppListAdapter(this, getContext(), packages), null);
		
	}
	
	
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state != null && state.getClass().equals(SelectionSavedState.class)) {  

			SelectionSavedState myState = (SelectionSavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());
			setSelectedPackages(myState.selectedValues);
		} else {
			super.onRestoreInstanceState(state);
		}
	}
	

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SelectionSavedState myState = new SelectionSavedState(superState);
		myState.selectedValues = getSelectedPackages();

		return myState;
	}


	

	@Override
	protected void onSetInitialValue(boolean restoreDefaultValue,
			Object defaultValue) {
		final Set value;

		if (restoreDefaultValue) {
			// A true flag means the stored set should be read; savedPackages, empty at that point,
			// is the fallback.
			value = loadSelection(savedPackages);
		} else {
			value = (Set) defaultValue;
		}
		
		saveSelection(value);
		
	}

}
