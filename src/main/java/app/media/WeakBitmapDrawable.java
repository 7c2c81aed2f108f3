/*
 * A BitmapDrawable that weakly remembers the ImageLoadTask filling its view, so the task can be
 * found from the drawable without being kept alive.
 */
package app.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public final class WeakBitmapDrawable extends BitmapDrawable {
    public final WeakReference<ImageLoadTask> imageRef;

    public WeakBitmapDrawable(Resources res, Bitmap bitmap, ImageLoadTask bitmapWorkerTask) {
        super(res, bitmap);
        imageRef = new WeakReference<>(bitmapWorkerTask);
    }
}
