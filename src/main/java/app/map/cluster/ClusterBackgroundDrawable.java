/*
 * Drawable for map cluster markers. It paints a background asset, recolours what was drawn with
 * tintColor, then draws an unselected-state overlay on top. Bounds and padding are forwarded so
 * that both layers share the same rectangle.
 */
package app.map.cluster;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dormeren.smartms.R;

public final class ClusterBackgroundDrawable extends Drawable {

    public final Drawable backgroundDrawable;
    public final Drawable foregroundDrawable;

    /**
     * Read on each draw call; white unless a caller changes it.
     */
    public int tintColor = Color.WHITE;

    public ClusterBackgroundDrawable(final Context context) {
        backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_background_asset_cluster);
        foregroundDrawable = ContextCompat.getDrawable(context, R.drawable.drawable_background_asset_cluster_unselected);
    }

    //overridden methods

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(final int i) {
        // Alpha and colour filters are not supported, and callers that set them get
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getPadding(final Rect padding) {
        // Padding comes from the background layer only, and ClusterIconGenerator uses it to pad
        // its container.
        return backgroundDrawable.getPadding(padding);
    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        // Both layers are sized directly and super is not called, so this drawable's own getBounds
        // stays as it was.
        backgroundDrawable.setBounds(left, top, right, bottom);
        foregroundDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(final Rect bounds) {
        backgroundDrawable.setBounds(bounds);
        foregroundDrawable.setBounds(bounds);
    }

    @Override
    public void draw(final Canvas canvas) {
        backgroundDrawable.draw(canvas);
        // SRC_IN keeps the alpha already on the canvas and replaces its colour with tintColor,
        // which recolours the background shape. It runs before the foreground so that the overlay
        // keeps its own colours.
        canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
        foregroundDrawable.draw(canvas);
    }

}
