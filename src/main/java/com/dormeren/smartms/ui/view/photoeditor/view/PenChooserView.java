package com.dormeren.smartms.ui.view.photoeditor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormeren.smartms.lib.core.data.provider.PenSelectionListener;

/**
 * The photo editor's pen row, shown in brush mode: three pens of brush size 10, 20 and 30 and the
 * eraser (buttons 0 to 3; each button's click is a {@link PenSizeClickListener}, which sets the
 * brush on the editor the item listener names and then selects the pen here). Pens are numbered 1
 * to 4; once one is selected it is drawn fully opaque and the others half transparent (before
 * the first choice the library's default brush is in use and no pen is marked).
 */
public class PenChooserView extends LinearLayout {
    private static final int PEN_COUNT = 4;
    /** Brush sizes of pens 1 to 3, the values PenSizeClickListener gives the editor. */
    private static final int[] PEN_SIZES = {10, 20, 30};

    private PenSelectionListener onItemSelectedListener;
    private int selectedPen;

    public PenChooserView(Context context) {
        this(context, null);
    }

    public PenChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int buttonSize = (int) (48 * density);
        for (int i = 0; i < PEN_COUNT; i++) {
            ImageView button = new ImageView(context);
            button.setScaleType(ImageView.ScaleType.CENTER);
            button.setImageDrawable(createPenDrawable(i, density));
            button.setOnClickListener(new PenSizeClickListener(this, i));
            addView(button, new LayoutParams(buttonSize, buttonSize));
        }
    }

    /** A dot as wide as the pen's stroke for the pens, a white ring for the eraser. */
    private static GradientDrawable createPenDrawable(int index, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        if (index < PEN_SIZES.length) {
            int size = PEN_SIZES[index];
            drawable.setSize(size, size);
            drawable.setColor(Color.WHITE);
        } else {
            int size = (int) (24 * density);
            drawable.setSize(size, size);
            drawable.setColor(Color.TRANSPARENT);
            drawable.setStroke((int) (2 * density), Color.WHITE);
        }
        return drawable;
    }

    public void setOnItemSelected(PenSelectionListener listener) {
        this.onItemSelectedListener = listener;
    }

    public PenSelectionListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public int getSelectedPen() {
        return selectedPen;
    }

    /** Marks pen {@code pen} (1 to 4) as the selected one. */
    public void selectPen(int pen) {
        selectedPen = pen;
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = i == pen - 1;
            getChildAt(i).setSelected(selected);
            getChildAt(i).setAlpha(selected ? 1f : 0.5f);
        }
    }
}
