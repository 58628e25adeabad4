/*
 * Holds one list row's title, icon and checkbox views and its icon loading task, tied to the
 * owning AppListAdapter.
 */
package com.fd.batterysaver;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {

    final AppListAdapter owner;
    TextView title;
    ImageView icon;
    CheckBox checkBox;
    IconLoadTask loadTask;

    ItemViewHolder(AppListAdapter owner) {
        this.owner = owner;
    }
}
