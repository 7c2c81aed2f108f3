package app.crop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.dormeren.smartms.ui.view.cropImage.CropOverlayView;

/**
 * Animates the crop window, its points and the image matrix from start to end values. Callers fill
 * both sets before starting, since applyTransformation only reads them.
 */
public final class CropAnimation extends Animation implements Animation.AnimationListener {

    /**
     * The Image view to show the loaded bitmap, this reference is in order to use the ImageMatrix used inside it.
     */
    public final ImageView imageView;

    /**
     * The overlay view to animate the crop window on
     */
    public final CropOverlayView cropOverlay;

    /**
     * The points and rectangle values at the start and end of the animation.
     */
    public final double[] startPoints = new double[8];
    public final float[] endPoints = new float[8];
    public final RectF startRect = new RectF();
    public final RectF endRect = new RectF();

    /**
     * The matrix values at the start and end of the animation.
     */
    public final double[] startMatrix = new double[9];
    public final float[] endMatrix = new float[9];

    /**
     * Used to know how much to animate each attribute in the animation
     */
    public final RectF currentRect = new RectF();
    public final float[] currentPoints = new float[8];
    public final float[] currentMatrix = new float[9];

    /**
     * @param imageView   The Image view to show the loaded bitmap, this reference is in order to use the ImageMatrix used
     *                    inside it.
     * @param cropOverlay The overlay view to animate the crop window on
     */
    public CropAnimation(ImageView imageView, CropOverlayView cropOverlay) {
        this.imageView = imageView;
        this.cropOverlay = cropOverlay;

        // Runs for 300 ms and keeps the final state once finished.
        setDuration(300);
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    /**
     * Interpolates the crop window, the points and the image matrix for the given time.
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Update the rect to the transformation step
        currentRect.left = (endRect.left - startRect.left) * interpolatedTime + startRect.left;
        // Every value follows start + (end - start) * t; start 100 and end 200 at t 0.25 gives
        // 125.
        currentRect.top = (endRect.top - startRect.top) * interpolatedTime + startRect.top;
        currentRect.right = (endRect.right - startRect.right) * interpolatedTime + startRect.right;
        currentRect.bottom = (endRect.bottom - startRect.bottom) * interpolatedTime + startRect.bottom;

        // Update the points to the transformation step
        cropOverlay.setCropWindowRect(currentRect);
        for (int i = 0; i < currentPoints.length; i++) {
            currentPoints[i] = (float) ((endPoints[i] - startPoints[i]) * interpolatedTime + startPoints[i]);
        }
        cropOverlay.setBounds(currentPoints, imageView.getWidth(), imageView.getHeight());

        // Update matrix to the transformation step
        for (int i = 0; i < currentMatrix.length; i++) {
            currentMatrix[i] = (float) ((endMatrix[i] - startMatrix[i]) * interpolatedTime + startMatrix[i]);
        }
        // The view's matrix is overwritten with the interpolated values and set back on the view.
        Matrix m = imageView.getImageMatrix();
        m.setValues(currentMatrix);
        imageView.setImageMatrix(m);

        // request the image and cropping view to re-draw with updated transformation values
        imageView.invalidate();
        cropOverlay.invalidate();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Detaches the finished animation from the image view.
        imageView.clearAnimation();
    }

}
