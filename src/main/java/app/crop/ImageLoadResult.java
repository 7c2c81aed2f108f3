package app.crop;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Result of ImageLoadTask async loading.
 */
public final class ImageLoadResult {

    /**
     * The bitmap that was loaded
     */
    public final Bitmap bitmap;

    /**
     * The URI the bitmap was loaded from
     */
    public final Uri uri;

    /**
     * The error if occur during load
     */
    public final Exception error;

    /**
     * Sample size used to lower the size of the bitmap
     */
    public final int sampleSize;

    /**
     * How many degrees the image was rotated loaded for correct image exif
     */
    public final int rotation;

    public ImageLoadResult(Uri uri, Bitmap bitmap, int sampleSize, int rotation) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.sampleSize = sampleSize;
        this.rotation = rotation;
        error = null;
    }

    public ImageLoadResult(Uri uri, Exception error) {
        this.uri = uri;
        this.bitmap = null;
        this.sampleSize = 0;
        this.rotation = 0;
        this.error = error;
    }
}
