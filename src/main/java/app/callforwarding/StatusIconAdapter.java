/*
 * Backs a dropdown of FilterOption entries. The closed view shows an option's iconRes tinted with
 * the default icon color. Each dropdown row shows its dropdownIconRes with the default text color.
 * Both methods inflate the same row layout only when no view is passed in for reuse, and both
 * leave the last bound icon and label in shared fields.
 */
package app.callforwarding;

import com.dormeren.smartms.R;

import app.util.ListUtils;

import app.process.util.ProcessQueryHelper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

public final class StatusIconAdapter extends BaseAdapter {
    /**
     * Points at the icon of the row bound most recently; every getView or getDropDownView call
     * overwrites it.
     */
    public AppCompatImageView icon;
    /**
     * Must hold only FilterOption instances, because every accessor casts its elements.
     */
    public final ArrayList items;
    public TextView label;

    public final Context context;

    public StatusIconAdapter(Context context, ArrayList arrayList) {
        this.items = ListUtils.copyList(arrayList);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
        // A recycled row is rebound in place; a new row is inflated with no parent.
        if (view == null) {
            view = View.inflate(context, R.layout.layout_workflow_status_dropdown_items, null);
        }
        this.icon = (AppCompatImageView) view.findViewById(R.id.toggleIcon);
        this.label = (TextView) view.findViewById(R.id.toggleLabel);
        this.icon.setImageResource(((FilterOption) this.items.get(i)).dropdownIconRes);
        this.label.setText(((FilterOption) this.items.get(i)).label);
        this.label.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.text_default_color_, R.color.text_default_dark));
        return view;
    }

    @Override
    public final Object getItem(int i) {
        return (FilterOption) this.items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The position serves as the item id.
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = this.context;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_workflow_status_dropdown_items, null);
        }
        this.icon = (AppCompatImageView) view.findViewById(R.id.toggleIcon);
        this.label = (TextView) view.findViewById(R.id.toggleLabel);
        this.icon.setImageResource(((FilterOption) this.items.get(i)).iconRes);
        this.icon.setColorFilter(ProcessQueryHelper.resolveThemeColor(context, R.attr.icon_default_color_, R.color.icon_default_dark), PorterDuff.Mode.SRC_IN);
        this.label.setText(((FilterOption) this.items.get(i)).label);
        // The label uses the icon color here, so text and icon match in the closed view.
        this.label.setTextColor(ProcessQueryHelper.resolveThemeColor(context, R.attr.icon_default_color_, R.color.icon_default_dark));
        return view;
    }
}
