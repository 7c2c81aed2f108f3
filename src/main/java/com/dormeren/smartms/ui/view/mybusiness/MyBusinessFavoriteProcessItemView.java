/*
 * Shows one favorite template as a grid cell with a label, an icon and a delete badge. The
 * constructor inflates the cell layout and keeps its child views, then calls refreshView, which
 * changes nothing until setFavoriteProcessItem supplies an item. Icon bitmaps come from the shared
 * STWTemplateManager singleton, with a bundled drawable as fallback. The cell also listens to
 * FavoriteProcessAdapter's edit-mode changes, which reach setEditMode and show or hide the delete
 * badge.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.mybusiness.STWTemplateManager;
import com.dormeren.smartms.lib.core.data.item.TemplateItem;
import com.teamontherun.R;

import adapter.FavoriteProcessAdapter;
import app.util.StringUtils;

public class MyBusinessFavoriteProcessItemView extends RelativeLayout implements FavoriteProcessAdapter.OnEditModeChangedListener {
    public TemplateItem             templateItem;
    public ImageView                iconView;
    public TextView                 nameView;
    public ImageView                deleteImageView;
    /**
     * Mirrors the badge state last set by setEditMode, and starts false until the adapter's first
     * edit-mode callback.
     */
    public boolean                  editMode = false;

    public MyBusinessFavoriteProcessItemView(@NonNull Context context) {
        this(context, null);
    }

    public MyBusinessFavoriteProcessItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBusinessFavoriteProcessItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        View view = View.inflate(getContext(), R.layout.item_my_business_favorite_process, this);
        nameView = view.findViewById(R.id.favorite_process_item_name);
        deleteImageView = view.findViewById(R.id.favorite_process_item_delete_image_view);
        iconView = view.findViewById(R.id.favorite_process_item_image_view);
        RelativeLayout imageViewContainer = view.findViewById(R.id.favorite_process_item_image_view_container);
        imageViewContainer.setBackgroundResource(R.drawable.bg_my_business_favorite_template);
        refreshView();
    }

    @Override
    public void onEditModeChanged(boolean isEnabled) {
        setEditMode(isEnabled);
    }

    /**
     * Copies label and icon from templateItem and leaves the views as inflated while no item is
     * bound. It is final, so a subclass cannot change what the constructor calls.
     */
    public final void refreshView() {
        if (templateItem != null) {
            // An empty label clears the text, so a reused cell does not keep showing
            // the prior item's name.
            if (!StringUtils.isEmpty(templateItem.getLabel())) {
                nameView.setText(templateItem.getLabel());
            } else {
                nameView.setText("");
            }

            // Asks the manager for the bitmap by the item's icon value, passing 3 as the second
            // argument; a null bitmap falls back to the default favorite drawable.
            Bitmap favoriteIcon = STWTemplateManager.getInstance().geTemplateIcon(templateItem.getIcon(), 3);
            if (favoriteIcon != null) {
                iconView.setImageBitmap(favoriteIcon);
            } else {
                iconView.setImageResource(R.drawable.ic_process_item_default_favoris);
            }
        }
    }

    @Nullable
    public TemplateItem getResourceItem() {
        return templateItem;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        // GONE rather than INVISIBLE, so the hidden badge takes no layout space.
        if (editMode) {
            deleteImageView.setVisibility(View.VISIBLE);
        } else {
            deleteImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the item and redraws at once, so callers need no separate refresh.
     */
    public void setFavoriteProcessItem(@NonNull TemplateItem item) {
        templateItem = item;
        refreshView();
    }
}
