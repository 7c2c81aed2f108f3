/*
 * Callback that shows a loaded bitmap in an ImageView when one was supplied and the lifecycle is
 * still active.
 */
package app.media3;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;


public final class ImageViewTarget extends LoadCallback {
    @NonNull
    public final Lifecycle lifecycleOwner;
    @Nullable
    public final ImageView imageView;

    public ImageViewTarget(@NonNull final Lifecycle lifecycleOwner,
                           @Nullable final ImageView imageView) {
        this.lifecycleOwner = lifecycleOwner;
        this.imageView = imageView;
    }

    @Override
    public void onLoaded(final Object result) {
        final Bitmap bitmap = (Bitmap) result;
        // Skips the update once the owner is no longer active or when no view was given.
        if (ThumbnailManager.isLifecycleActive(this.lifecycleOwner) && this.imageView != null) {
            this.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Does nothing, so a failed load leaves whatever the view showed before.
     */
    @Override
    public void onLoadFailed() {
    }
}
