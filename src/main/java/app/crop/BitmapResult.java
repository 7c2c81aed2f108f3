package app.crop;

import android.graphics.Bitmap;

/**
 * Result of BitmapCropTask async cropping.
 */
public final class BitmapResult {

    /**
     * The cropped bitmap
     */
    public final Bitmap bitmap;

    /**
     * The error if occur during crop
     */
    public final Exception error;

    public BitmapResult(final int sampleSize, final Bitmap bitmap) {
        this.bitmap = bitmap;
        this.error = null;
    }

    /**
     * Leaves both bitmap and error null, so the result reports neither a cropped bitmap nor a
     * failure.
     */
    public BitmapResult(final int sampleSize) {
        this.bitmap = null;
        this.error = null;
    }

    public BitmapResult(final Exception error) {
        bitmap = null;
        this.error = error;
    }

}
