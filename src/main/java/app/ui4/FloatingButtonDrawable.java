/*
 * Draws a FloatingActionButton's circular background. It first draws a filled circle with the
 * button's shadow, then draws the same circle with shadowPaint, which uses the button's transfer
 * mode. The circle is centred in the measured button, and its radius is fixed at construction.
 */
package app.ui4;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dormeren.smartms.mybusiness.view.floatingmenu.FloatingActionButton;

public final class FloatingButtonDrawable extends Drawable {
    public final FloatingActionButton button;
    public final Paint fillPaint = new Paint(1);
    public final Paint shadowPaint = new Paint(1);
    public double radius;

    public FloatingButtonDrawable(FloatingActionButton button) {
        this.button = button;
        // A software layer lets the shadow layer on fillPaint render.
        button.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(button.colorNormal);
        shadowPaint.setXfermode(FloatingActionButton.xfermode);
        if (!button.isInEditMode()) {
            fillPaint.setShadowLayer(button.shadowRadius, button.shadowXOffset, button.shadowYOffset, button.shadowColor);
        }

        // For example, a circle size of 56 gives radius 28. With the progress background shown and
        // a progress bar of width 6, the radius becomes 34.
        radius = (double) button.getCircleSize() / 2.0D;
        if (button.showProgressBackground && button.progressBarEnabled) {
            radius += (double) button.progressWidth;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The centre uses integer division, so a 57-pixel width centres at 28.
        canvas.drawCircle((float) (button.getMeasuredWidth() / 2), (float) (button.getMeasuredHeight() / 2), (float) radius, fillPaint);
        canvas.drawCircle((float) (button.getMeasuredWidth() / 2), (float) (button.getMeasuredHeight() / 2), (float) radius, shadowPaint);
    }

    public void setAlpha(int v) {
    }

    public void setColorFilter(ColorFilter v) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
