package com.dormeren.smartms.ui.view.voip;

import app.res.DrawableLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseIntArray;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows one of six network quality icons. All direct image and background setters
 * are ignored, so the icon changes only through setQualityLevel.
 */
public class NetworkQualityIndicatorView extends AppCompatImageView {

    public final SparseIntArray qualityIconMap = new SparseIntArray();

    public NetworkQualityIndicatorView(Context context) {
        this(context, null);
    }

    public NetworkQualityIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The map is filled again after the three-argument constructor has filled it. Put replaces
        // existing keys, so the result is the same six entries.
        populateIconMap();
    }

    public NetworkQualityIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // super is called directly because this class's own setImageDrawable override does
        // nothing. The view starts invisible with the level 0 icon.
        super.setImageDrawable(DrawableLoader.getDrawable(context, 2131231577));
        setVisibility(INVISIBLE);
        populateIconMap();
    }

    public final void populateIconMap() {
        qualityIconMap.put(0, 2131231577);
        qualityIconMap.put(1, 2131231578);
        qualityIconMap.put(2, 2131231579);
        qualityIconMap.put(3, 2131231580);
        qualityIconMap.put(4, 2131231581);
        qualityIconMap.put(5, 2131231582);
    }

    /**
     * @param kpiValue [0 - 5]
     */
    public final void setQualityLevel(int kpiValue) {
        // SparseIntArray.get returns 0 for a key outside 0 to 5. That 0 is passed on as the
        // drawable id.
        int iconId = qualityIconMap.get(kpiValue);
        super.setImageDrawable(DrawableLoader.getDrawable(getContext(), iconId));
    }

    /**
     * Image setters are disabled so that outside callers cannot replace the quality icon.
     */
    @Override
    @Deprecated
    public void setImageDrawable(Drawable drawable) {
        //no op use setQualityLevel instead
    }

    @Override
    @Deprecated
    public void setImageResource(int resId) {
        //no op use setQualityLevel instead
    }

    @Override
    @Deprecated
    public void setImageURI(Uri uri) {
        //no op use setQualityLevel instead
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        //no op use setQualityLevel instead
    }

    @Override
    @Deprecated
    public void setBackground(Drawable background) {
        // no op this is not a background view
    }

    @Override
    @Deprecated
    public void setBackgroundColor(int color) {
        // no op this is not a background view
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        // no op this is not a background view
    }

    @Override
    @Deprecated
    public void setBackgroundResource(int resid) {
        // no op this is not a background view
    }

}
