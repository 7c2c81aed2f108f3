/*
 * Shows one process template as a row with its title and a favorite toggle image.
 * setProcessResourceItem binds the template and refreshes the title and the image's selected
 * state. Taps on the favorite container and on the title go to listener classes that receive this
 * view. setProcessResourceAsFavorite updates the item's flag, asks STWTemplateManager to add or
 * remove the favorite by template UUID, shows a toast, updates the image, and finally notifies the
 * optional OnFavoriteClickListener.
 */
package com.dormeren.smartms.ui.view.mybusiness;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.core.api.Error;
import com.dormeren.smartms.lib.core.api.STWOperationCallback;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api.mybusiness.STWTemplateManager;
import com.dormeren.smartms.lib.core.data.item.TemplateItem;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.teamontherun.R;

import app.core.base.ui.view.listener.ResourceContainerClickListener;
import app.core.base.ui.view.listener.ResourceTitleClickListener;

public class MyBusinessResourceProcessItemView extends RelativeLayout {
    public TemplateItem             templateItem;
    public CustomFontTextView       titleView;
    public ImageView                favoriteImageView;
    public LinearLayout             favoriteContainer;
    public OnFavoriteClickListener  favoriteClickListener;
    public Context                  context;

    public MyBusinessResourceProcessItemView(@NonNull Context context) {
        this(context, null);
        // Only this constructor stores context; with the others it stays null, so the favorite
        // calls use getContext().
        this.context = context;
    }

    public MyBusinessResourceProcessItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * updateViews runs here before any item is bound, so it changes nothing; the click listeners
     * are attached after inflation so both target views exist.
     */
    public MyBusinessResourceProcessItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);

        View view = View.inflate(context, R.layout.item_my_business_resource_process, this);

        titleView = view.findViewById(R.id.resource_process_item_title);
        favoriteImageView = view.findViewById(R.id.resource_process_item_favorite_image_view);
        favoriteContainer = view.findViewById(R.id.resource_process_item_favorite_image_view_container);

        updateViews();

        favoriteContainer.setOnClickListener(new ResourceContainerClickListener(this));

        titleView.setOnClickListener(new ResourceTitleClickListener(this));
    };

    /**
     * The image's selected state carries the favorite flag. The views stay as they are while no
     * item is bound.
     */
    public final void updateViews() {
        if (templateItem != null) {
            titleView.setText(templateItem.getLabel());
            favoriteImageView.setSelected(templateItem.getFavoriteSet());
        }
    }

    public TemplateItem getTemplateItem() {
        return templateItem;
    }

    public void setOnFavoriteClickListener(@Nullable OnFavoriteClickListener favoriteClickListener) {
        this.favoriteClickListener = favoriteClickListener;
    }

    /**
     * Needs a bound templateItem. The item flag, the toast and the image all change right away
     * without waiting for the manager's callback, and neither callback changes them afterwards.
     */
    public void setProcessResourceAsFavorite(boolean selected) {
        templateItem.setFavoriteSet(selected);
        if(selected){
            // Success needs no handling here, and an error is only logged.
            STWTemplateManager.getInstance().addTemplateToFavorite(getContext(), templateItem.getTemplateUUID(), new STWOperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(@NonNull Error error) {
                    STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessResourceProcessItemView", "loadInBackground"), "MY_BUSINESS", "Refresh REFRESH_RIGHT");
                }
            });
            Toast.makeText(getContext(), getResources().getString(R.string.my_business_resource_added_to_favorite), Toast.LENGTH_SHORT).show();
        }else {
            STWTemplateManager.getInstance().removeTemplateFromFavorite(getContext(), templateItem.getTemplateUUID(), new STWOperationCallback() {
                @Override
                public void onSuccess() {
                    STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessResourceProcessItemView",  "setProcessResourceAsFavorite"), "MY_BUSINESS", "remove Template from Favorite Success");
                }

                @Override
                public void onError(@NonNull Error error) {
                        STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessResourceProcessItemView",  "setProcessResourceAsFavorite"), "MY_BUSINESS", error.toString());
                }
            });
            Toast.makeText(getContext(), getResources().getString(R.string.my_business_resource_removed_from_favorite), Toast.LENGTH_SHORT).show();
        }

        favoriteImageView.setSelected(selected);

        // The listener is called last, after the item and the image already show the new state.
        if (favoriteClickListener != null) {
            favoriteClickListener.onClickFavorite(selected);
        }
    }

    /**
     * Binds the item and refreshes title and favorite state at once.
     */
    public void setProcessResourceItem(@NonNull TemplateItem item) {
        templateItem = item;
        updateViews();
    }

    public interface OnFavoriteClickListener {
        void onClickFavorite(boolean isFavorite);
    }
}
