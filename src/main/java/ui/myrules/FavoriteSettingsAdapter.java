/*
 * List adapter that builds a FavoriteItemView for each FavoriteSetting and keeps those views told
 * about one shared edit mode. getView creates a fresh view on every call, gives it the current
 * mode and a delete listener, and records it in a weak set; setEditMode logs the new mode and
 * passes it to each recorded view. notifyDataSetChanged empties the set first, since the list will
 * request new views.
 */
package ui.myrules;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import text.StringFormatter;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.myrules.FavoriteItemView;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import app.common.ProgressParamsHolder;

public final class FavoriteSettingsAdapter extends ui.draggable.StableIdListAdapter {
    /**
     * A set, so a view added twice is notified once; entries live until the next
     * notifyDataSetChanged, or until the view, which getView builds anew on each call, is dropped.
     */
    public final Set editModeListeners = Collections.newSetFromMap(new WeakHashMap());
    /**
     * Current mode, applied to each view when it is created and later pushed through setEditMode.
     */
    public boolean editMode;
    public OnItemSelectedListener listener;

    public FavoriteSettingsAdapter(Context context, List list) {
        super(context, list);
    }

    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        Pair pair = Pair.create("FavoriteSettingsFeaturesAdapter", "notifyEditModeChanged");
        StringFormatter.appendAndLog(new StringBuilder(" isEditMode"), this.editMode, delegate, pair, "MY_BUSINESS");
        Iterator it = this.editModeListeners.iterator();
        while (it.hasNext()) {
            OnEditModeListener onEditModeListener = (OnEditModeListener) it.next();
            // Null entries are skipped; the set permits one null.
            if (onEditModeListener != null) {
                onEditModeListener.onEditModeChanged(this.editMode);
            }
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
        FavoriteSetting favoriteSetting = (FavoriteSetting) this.items.get(i);
        // A new view is made on each call and the passed-in view is not reused, so every call adds
        // a separate entry to the listener set.
        FavoriteItemView favoriteItemView = new FavoriteItemView(context);
        favoriteItemView.setFavoriteItem(favoriteSetting);
        favoriteItemView.setEditMode(this.editMode);
        favoriteItemView.setGravity(1);
        favoriteItemView.setOnDeleteListener(new ProgressParamsHolder(this));
        // Registered after setup so later setEditMode calls reach this view; being weakly held, it
        // does not keep dropped views alive.
        this.editModeListeners.add(favoriteItemView);
        return favoriteItemView;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Cleared before the base notifies, since the views asked for next register themselves
        // again in getView.
        this.editModeListeners.clear();
        super.notifyDataSetChanged();
    }
}
