/*
 * Combines a zooming image with an expandable caption inflated from one layout into this
 * LinearLayout. Image setters, rotation and clicks are forwarded to the image child, while caption
 * text, orientation changes and the show or hide animation go to the caption child; both children
 * are also public fields that callers can reach directly.
 */
package com.dormeren.smartms.ui.view;

import com.dormeren.smartms.R;

import app.util.StringUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.image.ZoomingImageView;
import ui.text.widget.CaptionAnimationListener;

public class CaptionImageView extends LinearLayout {

    public final ZoomingImageView imageView;
    public final ExpandableTextView captionText;

    public CaptionImageView(final Context context) {
        this(context, null);
    }

    public CaptionImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        STWLoggerHelper.LOGGER.d(Pair.create("CaptionImageView", "CaptionImageView"), "CUSTOM_VIEW", "CaptionImageView is instantiated");
        // Inflating with this as root attaches the layout's children here, so the lookups below
        // search this view's own subtree; a missing id leaves the final field null.
        final View view = inflate(getContext(), R.layout.caption_image_view_layout, this);
        imageView = view.findViewById(R.id.caption_image_view_image_view);
        captionText = view.findViewById(R.id.caption_image_view_caption_text);
    }

    public final void animateCaption(final boolean visibility) {
        // Hiding slides the caption down by its own height and fades it out over 200 ms, and
        // showing returns it to offset 0 and full opacity; for a 120 px caption, hiding ends at
        // translationY 120 and alpha 0.
        captionText.animate()
                .translationY(visibility ? 0 : captionText.getHeight())
                .alpha(visibility ? 1f : 0f)
                .setDuration(200)
                .setListener(new CaptionAnimationListener(this, visibility, 4));
    }

    public ExpandableTextView getExpandableTextView() {
        return captionText;
    }

    public void setCaptionContentText(String text) {
        captionText.setText(text);
        // Empty text hides the caption, while non-empty text leaves its current visibility as it
        // is.
        if (StringUtils.isEmpty(text))
            captionText.setVisibility(GONE);
    }

    public void setChangedOrientation() {
        captionText.setChangedOrientation();
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setImageURI(Uri uri) {
        imageView.setImageUri(uri);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is attached to the image child, not to this layout, so only taps on the
        // image reach it.
        imageView.setOnClickListener(listener);
    }

    public void setRotationClock(boolean isClockWise) {
        imageView.setRotationClock(isClockWise);
    }
}
