/*
 * Opens a content URI on a background thread, wraps the stream in a BufferedInputStream and
 * decodes it into a GifDrawable. The result is paired with the placeholder bitmap given at
 * construction. onPostExecute passes the pair to the callback, or calls onLoadFailed when the
 * result is null. onCancelled recycles the drawable of a result that was produced. A null URI or a
 * collected context gives a null result, and only the null URI is logged.
 */
package app.media3;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import app.task.AsyncTaskBase;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Background task to load an image as a GIF from a content URI and deliver events to callback(s)
 */
public final class GifLoadTask extends AsyncTaskBase {
    public final WeakReference<Context> contextRef;
    public final LoadCallback callback;
    /**
     * Returned unchanged as the second element of the result pair and may be null.
     */
    public final Bitmap placeholder;

    public GifLoadTask(@NonNull final Context context,
                       @NonNull final Lifecycle lifecycleOwner,
                       @Nullable final Uri data,
                       @Nullable final LoadCallback callback,
                       @Nullable final Bitmap placeholder) {
        super(lifecycleOwner, data, 0);
        this.contextRef = new WeakReference<>(context);
        this.callback = callback;
        this.placeholder = placeholder;
    }

    @Nullable
    @Override
    public Object doInBackground(final Object param) {
        final Uri data = (Uri) param;
        Pair<GifDrawable, Bitmap> result = null;
        if (this.contextRef.get() != null) {
            if (data == null) {
                STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadGifMessageAttachment"), "APPLICATION", "URI argument is null");
            } else {
                try {
                    final InputStream stream = this.contextRef.get().getContentResolver().openInputStream(data);
                    if (stream != null) {
                        // The raw stream from the content resolver is wrapped in a
                        // BufferedInputStream, which supports mark and reset.
                        final BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
                        final GifDrawable gifDrawable;
                        try {
                            gifDrawable = new GifDrawable(bufferedInputStream);
                        } catch (IOException | RuntimeException e) {
                            bufferedInputStream.close();
                            throw e;
                        }
                        result = new Pair<>(gifDrawable, this.placeholder);
                    }
                } catch (final IOException e) {
                    // if file read error occurs
                    STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "updateView"), "ATTACHMENT",
                            "error occured when read file byte array: " + e);
                    // The null result is reported as failure by onPostExecute.
                }
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(final Object result) {
        final Pair<GifDrawable, Bitmap> data = (Pair<GifDrawable, Bitmap>) result;
        if (this.callback != null) {
            if (data != null) {
                this.callback.onLoaded(data);
            } else {
                this.callback.onLoadFailed();
            }
        }
    }

    @Override
    public void onCancelled(final Object result) {
        final Pair<GifDrawable, Bitmap> data = (Pair<GifDrawable, Bitmap>) result;
        // Only the drawable is recycled; the placeholder came from the caller and is left as it
        // is.
        if (data != null) {
            final GifDrawable gifDrawable = data.first;
            gifDrawable.recycle();
        }
    }
}
