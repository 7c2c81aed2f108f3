package com.dormeren.smartms.ui.view.customfont;

import app.config3.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.autocomplete.CustomFontProvider;

/**
 * Extends the default behaviour of {@link TextView}
 * with custom font functionality
 */
public class CustomFontTextView extends AppCompatTextView implements CustomFontProvider {

    public String customFont;

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.TAB_ATTRS);
        customFont = a.getString(0);
        a.recycle();
        // From API 35 on, layout uses glyph bounds, so overhanging glyphs at the start are not
        // clipped.
        if (Build.VERSION.SDK_INT >= 35) {
            setUseBoundsForWidth(true);
            setShiftDrawingOffsetForStartOverhang(true);
        }
    }

    public CustomFontTextView(Context context) {
        // Goes through the three-argument constructor, so the font attribute and API 35 settings
        // always apply.
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Returns the custom font of this view
     *
     * @return custom font to be used for this view. Could be {@code null} if no custom font specified.
     */
    @Override
    public String getCustomFont() {
        return customFont;
    }

    /**
     * Set a custom font for this view
     *
     * @param customFont custom font to be used
     */
    public void setCustomFont(String customFont) {
        this.customFont = customFont;
    }

    /**
     * Modify the text value of this text view.
     * if the text length is bigger than the provided max size
     * it will be truncated to that size and appended with an ellipsis char.
     * if the provided text is null, the text will be set to empty string.
     *
     * @param text    text to be set
     * @param maxSize max size of expected string length
     */
    public void setText(String text, int maxSize) {
        String textToSet;
        if (text == null) {
            textToSet = "";
        } else if (text.length() > maxSize) {
            textToSet = text.substring(0, maxSize) + "\u2026";
        } else {
            textToSet = text;
        }

        setText(textToSet);
    }

    /**
     * Set the weight parameter of the layout params
     * Useful when the parent layout is LinearLayout
     * {@link LinearLayout.LayoutParams#weight} value
     * will be updated
     *
     * @param weight weight value to be set to the layout params
     */
    public void setWeight(float weight) {
        // The cast throws if the parent has set non-linear layout params. When there are no params
        // yet, it uses full width, wrapped height and the given weight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        } else {
            params.weight = weight;
        }
        setLayoutParams(params);
    }
}
