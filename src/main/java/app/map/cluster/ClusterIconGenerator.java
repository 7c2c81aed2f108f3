/*
 * Renders map cluster icons to bitmaps. The constructor inflates the cluster layout, finds the
 * RotationLayout and its text view, and installs a white-tinted ClusterBackgroundDrawable as the
 * container background with matching padding. makeBitmap then measures, lays out and draws that
 * container into a new ARGB_8888 bitmap.
 */
package app.map.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.maps.android.ui.RotationLayout;
import com.dormeren.smartms.R;

/**
 * Used for generating icons to display on a map.
 */
public final class ClusterIconGenerator {

    public final Context context;
    public final ViewGroup container;
    public final RotationLayout rotationLayout;
    /**
     * labelView and textView start as the same view, the R.id.text child of the rotation layout,
     * and are null if the layout has no such view.
     */
    public View labelView;
    public TextView textView;

    /**
     * Creates a new ClusterIconGenerator with a default style.
     */
    public ClusterIconGenerator(final Context context) {
        this.context = context;

        ClusterBackgroundDrawable background = new ClusterBackgroundDrawable(context);

        // Inflated with no parent; makeBitmap measures, lays out and draws the container itself.
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.drawable_asset_cluster, null);
        // Expects the rotation layout to be the first child of the inflated layout; any other
        // first child fails the cast.
        rotationLayout = (RotationLayout) container.getChildAt(0);
        labelView = textView = (TextView) rotationLayout.findViewById(R.id.text);

        background.tintColor = Color.WHITE;
        setBackground(background);

        // Text styling is skipped when the layout has no R.id.text view.
        if (null != textView) {
            textView.setTextAppearance(context, R.style.RegularTextSmallBold);
        }
    }

    /**
     * Creates a cluster icon for a view.
     */
    public Bitmap makeBitmap() {
        // UNSPECIFIED with size 0 lets the container take its natural size in both directions.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = widthMeasureSpec;
        container.measure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = container.getMeasuredWidth();
        int measuredHeight = container.getMeasuredHeight();
        // Layout must follow measure so that draw uses the measured size; a measured width or
        // height of 0 makes createBitmap throw.
        container.layout(0, 0, measuredWidth, measuredHeight);

        final Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        // Starts fully transparent so that areas outside the drawn shape stay see-through on the
        // map.
        r.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(r);
        container.draw(canvas);
        return r;
    }

    /**
     * Sets the background for a view.
     *
     * @param drawable background for an icon
     */
    @SuppressWarnings("deprecation")
    public void setBackground(final Drawable drawable) {
        container.setBackgroundDrawable(drawable);
        // Container padding follows the drawable's padding so that the text sits inside the
        // background's content area; a null drawable also resets padding to zero.
        if (drawable != null) {
            Rect rect = new Rect();
            drawable.getPadding(rect);
            container.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            container.setPadding(0, 0, 0, 0);
        }
    }

}
