/*
 * Delivery-error row. Each constructor calls initViews after super, which inflates the error
 * layout with this view as parent. Its title text, image and phone-number text thereby become
 * children of this LinearLayout.
 */
package com.dormeren.smartms.ui.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public class MessageDetailDialogDeliveryItemViewError extends LinearLayout {

    public MessageDetailDialogDeliveryItemViewError(final Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflating with this as root attaches a fresh copy of the layout on every call. It must
     * therefore run once per instance, and each constructor calls it exactly once.
     */
    public final void initViews() {
        View view = inflate(getContext(), R.layout.message_appointment_delivery_error, this);
        CustomFontTextView errorTextTitle = view.findViewById(R.id.txt_error);
        AppCompatImageView errorImage = view.findViewById(R.id.img_error);
        CustomFontTextView phoneNumberTV = view.findViewById(R.id.txt_phone_number);
    }

    public MessageDetailDialogDeliveryItemViewError(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MessageDetailDialogDeliveryItemViewError(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
