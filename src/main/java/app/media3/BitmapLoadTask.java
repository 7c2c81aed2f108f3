/*
 * Loads a bitmap for a content URI on a background thread, first looking in an in-memory cache
 * keyed by the URI path and decoding from the content resolver on a miss. The values of reqHeight
 * and sampleSize decide which cache is used and how the stream is decoded, and reqWidth decides
 * whether corners are rounded. A decoded bitmap is stored back into the chosen cache. resultCached
 * records whether a cache holds the result, so onCancelled recycles only a bitmap that no cache
 * holds, while onPostExecute reports to the callback.
 */
package app.media3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import app.attachment5.AttachmentThumbnailTask;
import app.task.AsyncTaskBase;
import app.util.BitmapUtil;
import app.util.FileUtil;


import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Background task to load an image as a bitmap from disk or memory and deliver events to callback(s)
 */
public final class BitmapLoadTask extends AsyncTaskBase {
    /**
     * Weak references let the manager and context be collected while the task runs, so each one is
     * read again and null-checked before use.
     */
    public final WeakReference<ThumbnailManager> managerRef;
    public final WeakReference<Context> contextRef;
    public final LoadCallback callback;
    /**
     * Below are used to create a scaled Bitmap from original attachment
     */
    public final int reqWidth ;
    public final int reqHeight ;
    public final int sampleSize;
    /**
     * True when the returned bitmap is held by a cache and must not be recycled here.
     */
    private volatile boolean resultCached;

    /**
     * All three sizes are 0, so doInBackground takes the BitmapUtil.createThumbnail branch and
     * skips corner rounding.
     */
    public BitmapLoadTask(@NonNull final Context context,
                          @NonNull final ThumbnailManager manager,
                          @NonNull final Lifecycle lifecycleOwner,
                          @Nullable final Uri data,
                          @Nullable final LoadCallback callback) {
        super(lifecycleOwner, data, 0);
        this.contextRef = new WeakReference<>(context);
        this.managerRef = new WeakReference<>(manager);
        this.callback = callback;
        this.reqWidth = 0 ;
        this.reqHeight = 0 ;
        this.sampleSize = 0;
    }

    /**
     * messageSampleSize goes into reqWidth and becomes the roundCorners argument; reqHeight and
     * sampleSize set to Integer.MIN_VALUE select the plain decodeStream branch. For example, 8
     * gives a full decode and then roundCorners(8, bitmap).
     */
    public BitmapLoadTask(@NonNull final Context context,
                          @NonNull final ThumbnailManager manager,
                          @NonNull final Lifecycle lifecycleOwner,
                          @Nullable final Uri data,
                          int messageSampleSize, AttachmentThumbnailTask callback) {
        super(lifecycleOwner, data, 0);
        this.contextRef = new WeakReference<>(context);
        this.managerRef = new WeakReference<>(manager);
        this.callback = callback;
        this.reqWidth = messageSampleSize ;
        this.reqHeight = Integer.MIN_VALUE ;
        this.sampleSize = Integer.MIN_VALUE;
    }

    @Nullable
    @Override
    public Object doInBackground(final Object param) {
        final Uri data = (Uri) param;
        Bitmap bitmap = null;
        // Without the manager there is no cache to consult, so this returns null, which
        // onPostExecute reports as a failure.
        if (managerRef.get() == null) {
            return bitmap;
        }

        // Scaled-to-bounds bitmaps use fallbackCache and all others use bitmapCache, both keyed by
        // data.getPath(). The same test picks the cache again when storing.
        if (this.sampleSize > 0 && this.reqHeight > 0) {
            bitmap = (Bitmap) managerRef.get().fallbackCache.getCachedObject(data.getPath());
        } else {
            bitmap = (Bitmap) managerRef.get().bitmapCache.getCachedObject(data.getPath());
        }
        // A hit means the cache already holds this bitmap, so onCancelled must not recycle it.
        resultCached = bitmap != null;


        if (bitmap == null) {
            // cache miss. need to read bitmap from image file
            if (contextRef.get() == null) {
                // The Context is not available anymore
                return bitmap;
            }

            try {
                // open stream and decode this bitmap
                final InputStream stream = contextRef.get().getContentResolver().openInputStream(data);
                if (stream != null){
                    // Checked before decoding, so no decode work is done for an owner that is no
                    // longer active.
                    if(!ThumbnailManager.isLifecycleActive(lifecycle)) { // if still active
                        FileUtil.closeQuietly(stream);
                        return bitmap;
                    }

                    if (this.sampleSize > 0 && this.reqHeight > 0) {
                         Bitmap image = BitmapFactory.decodeStream(stream);
                         bitmap = BitmapUtil.scaleToBounds(image, this.reqHeight, this.sampleSize);
                    } else if(sampleSize != Integer.MIN_VALUE && this.reqHeight != Integer.MIN_VALUE) {
                        bitmap = BitmapUtil.createThumbnail(contextRef.get(), BitmapFactory.decodeStream(stream));
                    }else {
                         bitmap = BitmapFactory.decodeStream(stream);
                    }

                    // The source bitmap is recycled after rounding because only the rounded copy
                    // is returned and cached.
                    if (this.reqWidth > 0 && bitmap != null) {
                        Bitmap roundedBitmap = BitmapUtil.roundCorners( this.reqWidth, bitmap);
                        bitmap.recycle();
                        bitmap = roundedBitmap ;
                    }

                    // Checked again after the slow decode; returning null drops the bitmap without
                    // caching it, and onCancelled then has nothing to recycle.
                    if(!ThumbnailManager.isLifecycleActive(lifecycle)) { // if still active
                        FileUtil.closeQuietly(stream);
                        return null;
                    }
                    final ThumbnailManager manager = managerRef.get();
                    // If the manager was collected during the decode, the bitmap is returned
                    // uncached and resultCached stays false, so a cancelled task recycles it.
                    if (manager == null) {
                        FileUtil.closeQuietly(stream);
                        return bitmap;
                    }
                    if (this.sampleSize > 0 && this.reqHeight > 0) {
                        // Stores while holding the cache object's own monitor.
                        synchronized (manager.fallbackCache) {
                            manager.fallbackCache.cacheBitmap(data.getPath(), bitmap);
                        }
                    }else {

                        synchronized (manager.bitmapCache) {
                            manager.bitmapCache.cacheBitmap(data.getPath(), bitmap);
                        }
                    }
                    // Set only after storing, so onCancelled leaves a bitmap that a cache now
                    // holds untouched.
                    resultCached = true;
                    // close image stream
                    FileUtil.closeQuietly(stream);
                }
            } catch (FileNotFoundException ignored) {}
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(@Nullable final Object result) {
        final Bitmap bitmap = (Bitmap) result;
        if (this.callback != null) {
            if (bitmap != null) {
                this.callback.onLoaded(bitmap);
            } else {
                // Null results call onLoadFailed() so the callback always hears once after a normal finish.
                this.callback.onLoadFailed();
            }
        }
    }

    @Override
    public void onCancelled(@Nullable final Object result) {
        final Bitmap bitmap = (Bitmap) result;
        if (bitmap != null && !resultCached) {
            // Recycles bitmaps produced after cancellation that no cache holds.
            bitmap.recycle();
        }
    }
}
