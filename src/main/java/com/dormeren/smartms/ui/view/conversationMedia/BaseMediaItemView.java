/*
 * Abstract row view for the conversation media lists. The constructor chain ends in initView,
 * which a subclass implements to inflate its layout and assign checkBox, imageView and container.
 * setMode and setCheck act on checkBox, and setAttachment binds one attachment to the row.
 */
package com.dormeren.smartms.ui.view.conversationMedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

public abstract class BaseMediaItemView extends RelativeLayout {

    public LinearLayout container;
    public AppCompatCheckBox checkBox;
    public AppCompatImageView imageView;
    public BaseAttachment attachment;

    public BaseMediaItemView(Context context) {
        this(context, null);
    }

    public BaseMediaItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside this superclass constructor, before any subclass field
        // initializers. A field that initView assigns must not have an initializer in the
        // subclass, or the initializer would overwrite the value.
        initView();
    }

    public abstract void setAttachment(BaseAttachment attachment);

    public abstract void initView();

    public void setMode(int mode) {
        // Mode 1 shows the selection checkbox. Every other value sets it to GONE, so it takes no
        // space in the row.
        int visibility = mode == 1 ? View.VISIBLE : View.GONE;
        checkBox.setVisibility(visibility);
    }

    public void setCheck(boolean check) {
        checkBox.setChecked(check);
    }

    public BaseAttachment getAttachment() {
        return attachment;
    }
}
