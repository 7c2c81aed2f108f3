/*
 * Material floating button that draws its own text over the icon. The constructor reads text,
 * colour, size, typeface, weight, style, a draw mode and x/y offsets from styled attributes,
 * resolves a typeface, and applies it all to a private TextPaint. onDraw draws the text at the
 * button centre plus the offsets, but only when the mode is 1. The background tint comes from a
 * theme colour, with a colour resource as fallback. setText and typeface changes invalidate the
 * view so the text is redrawn.
 */
package com.dormeren.smartms.ui.view;

import logging.LogHelper;
import app.process.util.ProcessQueryHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import text.StringFormatter;
import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public class SearchFloatingButton extends FloatingActionButton {
    /**
     * Text is drawn only when this is 1. It defaults to 0, so without the attribute no text
     * appears.
     */
    public int textMode;
    /**
     * Pixel offsets of the text from the button centre, read from attributes, with 0 as default.
     */
    public int textX;
    public int textY;
    public CharSequence text = "";

    public ColorStateList textColor;
    public final TextPaint textPaint;
    /**
     * Vertical shift that centres the text on its drawing point.
     */
    public final int baseline;

    public SearchFloatingButton(Context context) {
        this(context, null);
    }

    public SearchFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = getResources();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = resources.getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Ascent is negative and larger than descent, so half their sum is negative and the
        // baseline becomes a positive shift. It is measured before setTextSize below, so it
        // reflects the paint's size at this point.
        float extraSpacing = (textPaint.descent() + textPaint.ascent()) / 2.0F;

        this.baseline = -((int) extraSpacing);

        this.setBackgroundTintList(ColorStateList.valueOf(ProcessQueryHelper.resolveThemeColor(getContext(), R.attr.stw_secondary_color, R.color.stw_blue_color)));

        TypedArray appearance = context.getTheme().obtainStyledAttributes(attrs, R.styleable.action, defStyleAttr, 0);

        // Used as raw pixels when no size attribute is given.
        int textSize = 15;

        int n = appearance.getIndexCount();

        ColorStateList colorStates = null;
        int textStyle = -1;
        int typefaceIndex = -1;
        String textFontWeight = null;

        CharSequence actionText = "";

        boolean textFontWeightSetByAttribute = false;

        // Only attributes that are actually set are visited, and each index is read with the
        // getter for its type.
        for (int i = 0; i < n; ++i) {
            int attr = appearance.getIndex(i);
            if (attr == 4) {
                actionText = appearance.getText(attr);
            } else if (attr == 3) {
                colorStates = appearance.getColorStateList(attr);
            } else if (attr == 0) {
                textSize = appearance.getDimensionPixelSize(attr, textSize);
            } else if (attr == 1) {
                typefaceIndex = appearance.getInt(attr, typefaceIndex);
            } else if (attr == 5) {
                textFontWeight = appearance.getString(attr);
                textFontWeightSetByAttribute = true;
            } else if (attr == 2) {
                textStyle = appearance.getInt(attr, textStyle);
            } else if (attr == 7) {
                textMode = appearance.getInt(attr, 1);
            } else if (attr == 8) {
                textX = appearance.getLayoutDimension(attr, 0);
            } else if (attr == 9) {
                textY = appearance.getLayoutDimension(attr, 0);
            } else if (attr == 6) {
                appearance.getColorStateList(attr);
            }
        }

        appearance.recycle();

        if (typefaceIndex != -1 && !textFontWeightSetByAttribute) {
            textFontWeight = null;
        }

        Typeface tf = null;
        if (textFontWeight != null) {
            tf = Typeface.create(textFontWeight, textStyle);
        }
        if (tf != null) {
            setTypeface(tf);
        } else {
            // Without a weight family, index 1, 2 and 3 pick sans serif, serif and monospace, and
            // any other value picks the default. For example, index -1 gives Typeface.DEFAULT.
            tf = typefaceIndex != 1 ? (typefaceIndex != 2 ? (typefaceIndex != 3 ? Typeface.DEFAULT : Typeface.MONOSPACE) : Typeface.SERIF) : Typeface.SANS_SERIF;
            this.setTypeface(tf, textStyle);
        }

        // Black is the fallback, so onDraw has a colour list to query from the moment construction
        // ends.
        if (colorStates == null) {
            colorStates = ColorStateList.valueOf(Color.BLACK);
        }

        this.setTextColor(colorStates);
        this.textPaint.setTextSize((float) textSize);

        this.setText(actionText);
    }

    /**
     * Only logs the value and does not change visibility.
     */
    public void setHidden(boolean visible) {
        LogHelper.logValue("setHidden: ", visible, STWLoggerHelper.LOGGER, Pair.create("SearchFloatingButton", "setHidden"),
                "CUSTOM_VIEW");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The colour follows the button's current drawable state, such as pressed, with black when
        // no state matches.
        int color = this.textColor.getColorForState(getDrawableState(), Color.BLACK);
        TextPaint textPaint = this.textPaint;
        textPaint.setColor(color);
        canvas.save();
        // Moving the origin to the centre makes textX and textY offsets from it. save and restore
        // keep the translation out of any later drawing.
        canvas.translate((float) (getWidth() / 2), (float) (getHeight() / 2));
        if (this.textMode == 1) {
            canvas.drawText(this.text, 0, this.text.length(), (float) this.textX, (float) (this.textY + this.baseline), textPaint);
        }

        canvas.restore();
    }

    public void setText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(ColorStateList textColor) {
        // getClass makes a null list fail here with NullPointerException instead of later in
        // onDraw.
        textColor.getClass();
        this.textColor = textColor;
    }

    /**
     * Applies the style to the typeface and fakes whatever the typeface lacks: the bold bit (1)
     * becomes fake bold and the italic bit (2) becomes a -0.25 skew. For example, style 3 on a
     * typeface that is already bold leaves need 2, so only the skew is applied. A style of zero or
     * less clears both effects.
     */
    public void setTypeface(Typeface tf, int style) {
        TextPaint textPaint = this.textPaint;
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            this.setTypeface(tf);
            int need = style & ~(tf != null ? tf.getStyle() : 0);
            textPaint.setFakeBoldText((need & 1) != 0);
            float textSkewX;
            if ((need & 2) != 0) {
                textSkewX = -0.25F;
            } else {
                textSkewX = 0.0F;
            }

            textPaint.setTextSkewX(textSkewX);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0.0F);
            this.setTypeface(tf);
        }

    }

    public void setTypeface(Typeface tf) {
        TextPaint textPaint = this.textPaint;
        // Skips the redraw when this typeface is already set.
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
            invalidate();
        }
    }
}
