/*
 * Shared singleton that puts attachment images into image views or callbacks, caching bitmaps in a
 * BitmapCache keyed by the URI path. Each load first checks that the lifecycle is not destroyed,
 * then tries the cache. Missing thumbnails may be decoded on the calling thread from a
 * ContentResolver stream, and the remaining work is handed to TaskExecutor as a BitmapLoadTask or
 * GifLoadTask. Cache writes and clearing hold the cache's monitor. clearCache() empties the
 * cache's backing map and the pending request map.
 */
package app.media3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import app.util.BitmapUtil;
import app.util.FileUtil;

import app.timer.TaskExecutor;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ThumbnailManager {
    public static ThumbnailManager instance;
    /**
     * Keys are Uri.getPath() values, so two URIs with the same path share one entry.
     */
    public final BitmapCache bitmapCache = new BitmapCache(256, true);
    public final BitmapCache fallbackCache = new BitmapCache(256, true);
    public final ConcurrentHashMap pendingRequests = new ConcurrentHashMap();

    public static ThumbnailManager getInstance() {
        synchronized (ThumbnailManager.class) {
            if (instance == null) {
                instance = new ThumbnailManager();
            }
        }
        return instance;
    }

    /**
     * Lifecycle states are ordered DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED. This is
     * therefore true for every state but DESTROYED, and false for a null lifecycle. Loads check it
     * again after slow steps, so a lifecycle destroyed in the meantime stops further work.
     */
    public static boolean isLifecycleActive(Lifecycle lifecycle) {
        return lifecycle != null && lifecycle.getCurrentState().compareTo(Lifecycle.State.INITIALIZED) >= 0;
    }

    public final void clearCache() {
        STWLoggerHelper.LOGGER.d(Pair.create("ThumbnailManager", "clearThumbnailCache"), "APPLICATION", "Clear Thumbnail Cache");
        // Holds the same monitor as the cache writes, so a concurrent cacheBitmap call cannot
        // interleave with the clearing.
        synchronized (this.bitmapCache) {
            BitmapCache cache = this.bitmapCache;
            // Clear whichever backing map the cache currently uses
            AbstractMap primaryMap = (AbstractMap) cache.primary;
            if (primaryMap != null) {
                primaryMap.clear();
            } else {
                ((AbstractMap) cache.secondary).clear();
            }
        }
        this.pendingRequests.clear();
    }

    /**
     * Shows any cached GIF bitmap, then a cached or synchronously decoded thumbnail, and then
     * starts a GifLoadTask with the last bitmap looked up, which may be null. With only a
     * thumbnail URI, the cache alone is checked before the task starts. A destroyed lifecycle at
     * entry returns with no callback.
     */
    public final void loadGifAttachment(Context context, Lifecycle lifecycle, ImageView imageView, Uri gifUri, Uri thumbnailUri, LoadCallback callback) {
        Bitmap thumbnail = null;
        // With no URI at all, the callback is told through onLoadFailed(). A null image view is only logged
        // and the callback is not invoked.
        if (gifUri == null && thumbnailUri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadGifMessageAttachment"), "APPLICATION", "URIs argument are null");
            callback.onLoadFailed();
        } else if (imageView == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadGifMessageAttachment"), "APPLICATION", " imageView is null");
        } else if (isLifecycleActive(lifecycle)) {
            if (gifUri == null) {
                thumbnail = (Bitmap) this.bitmapCache.getCachedObject(thumbnailUri.getPath());
                if (thumbnail != null) {
                    imageView.setImageBitmap(thumbnail);
                }
            } else {
                thumbnail = (Bitmap) this.bitmapCache.getCachedObject(gifUri.getPath());
                if (thumbnail != null) {
                    imageView.setImageBitmap(thumbnail);
                }
                if (thumbnailUri != null) {
                    thumbnail = (Bitmap) this.bitmapCache.getCachedObject(thumbnailUri.getPath());
                    if (thumbnail != null) {
                        imageView.setImageBitmap(thumbnail);
                    } else {
                        InputStream thumbnailStream;
                        try {
                            thumbnailStream = context.getContentResolver().openInputStream(thumbnailUri);
                            // A provider that returns no stream ends the load here, so no GIF task
                            // is started.
                            if (thumbnailStream == null) {
                                return;
                            }
                            if (isLifecycleActive(lifecycle)) {
                                Bitmap decodedBitmap = BitmapFactory.decodeStream(thumbnailStream);
                                thumbnail = BitmapUtil.createThumbnail(context, decodedBitmap);
                                FileUtil.closeQuietly(thumbnailStream);
                                // If the lifecycle ended during decoding, the new thumbnail is
                                // recycled and is not shown or cached, and no GIF task is started.
                                if (!isLifecycleActive(lifecycle)) {
                                    FileUtil.closeQuietly(thumbnailStream);
                                    if (thumbnail != null) {
                                        thumbnail.recycle();
                                        return;
                                    }
                                    return;
                                }
                            } else {
                                FileUtil.closeQuietly(thumbnailStream);
                                return;
                            }
                        } catch (FileNotFoundException e) {
                        }
                        // A FileNotFoundException also lands here. In that case thumbnail is still
                        // the null cache miss, so nothing is shown or cached, but the GIF task
                        // below still starts.
                        if (thumbnail != null) {
                            imageView.setImageBitmap(thumbnail);
                            synchronized (this.bitmapCache) {
                                this.bitmapCache.cacheBitmap(thumbnailUri.getPath(), thumbnail);
                            }
                        }
                    }
                }
            }
            // Reached by every active-lifecycle call that did not return early.
            TaskExecutor.execute(new GifLoadTask(context, lifecycle, gifUri, callback, thumbnail));
        }
    }

    /**
     * With no thumbnail URI, a cached content bitmap is shown; if there is none, a BitmapLoadTask
     * for the content starts. Otherwise a cached thumbnail ends the call. If it is not cached, the
     * content image is shown from the cache or decoded into a thumbnail here, and a BitmapLoadTask
     * for the thumbnail URI follows. A null view only logs, and two null URIs set a fixed image
     * resource.
     */
    public final void loadAttachment(Context context, Lifecycle lifecycle, Uri thumbnailUri, Uri contentUri, ImageView imageView) {
        Bitmap bitmap;
        if (imageView == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadMessageAttachment"), "APPLICATION", "imageView argument is null");
        } else if (thumbnailUri == null && contentUri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadMessageAttachment"), "APPLICATION", "URIs argument are null");
            imageView.setImageResource(2131231728);
        } else if (isLifecycleActive(lifecycle)) {
            if (thumbnailUri == null) {
                bitmap = (Bitmap) this.bitmapCache.getCachedObject(contentUri.getPath());
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
                TaskExecutor.execute(new BitmapLoadTask(context, this, lifecycle, contentUri, new ImageViewTarget(lifecycle, imageView)));
                return;
            }
            bitmap = (Bitmap) this.bitmapCache.getCachedObject(thumbnailUri.getPath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
            if (contentUri != null) {
                Bitmap contentBitmap = (Bitmap) this.bitmapCache.getCachedObject(contentUri.getPath());
                if (contentBitmap != null) {
                    imageView.setImageBitmap(contentBitmap);
                } else {
                    try {
                        InputStream input = context.getContentResolver().openInputStream(contentUri);
                        if (input == null) {
                            return;
                        }
                        if (isLifecycleActive(lifecycle)) {
                            Bitmap originalBitmap = BitmapFactory.decodeStream(input);
                            contentBitmap = BitmapUtil.createThumbnail(context, originalBitmap);
                            FileUtil.closeQuietly(input);
                            if (!isLifecycleActive(lifecycle)) {
                                FileUtil.closeQuietly(input);
                                if (contentBitmap != null) {
                                    contentBitmap.recycle();
                                    return;
                                }
                                return;
                            }
                        } else {
                            FileUtil.closeQuietly(input);
                            return;
                        }
                    } catch (FileNotFoundException e) {
                    }
                    // A FileNotFoundException lands here with contentBitmap still null from the
                    // cache miss. Nothing is shown, and the thumbnail task below can still run.
                    if (contentBitmap != null) {
                        imageView.setImageBitmap(contentBitmap);
                        synchronized (this.bitmapCache) {
                            this.bitmapCache.cacheBitmap(contentUri.getPath(), contentBitmap);
                        }
                    }
                }
            }
            // Checked again because the synchronous decode above may outlast the lifecycle.
            if (isLifecycleActive(lifecycle)) {
                TaskExecutor.execute(new BitmapLoadTask(context, this, lifecycle, thumbnailUri, new ImageViewTarget(lifecycle, imageView)));
            }
        }
    }

    /**
     * Shows a placeholder resource when the URI is null, and also while an uncached URI is loaded
     * by a BitmapLoadTask into the view. A cached bitmap is shown with no task. Only the
     * placeholder resource is decoded on this thread, never the content.
     */
    public final void loadAttachmentWithPlaceholder(Context context, Lifecycle lifecycle, Uri contentUri, ImageView imageView) {
        if (imageView == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadMessageAttachment"), "APPLICATION", "imageView argument is null");
        } else if (isLifecycleActive(lifecycle)) {
            Bitmap bitmap;
            if (contentUri == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), 2131231756);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            }
            Bitmap cachedBitmap = (Bitmap) this.bitmapCache.getCachedObject(contentUri.getPath());
            if (cachedBitmap != null) {
                imageView.setImageBitmap(cachedBitmap);
            } else if (isLifecycleActive(lifecycle)) {
                Bitmap placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), 2131231756);
                if (placeholderBitmap != null) {
                    imageView.setImageBitmap(placeholderBitmap);
                }
                if (isLifecycleActive(lifecycle)) {
                    TaskExecutor.execute(new BitmapLoadTask(context, this, lifecycle, contentUri, new ImageViewTarget(lifecycle, imageView)));
                }
            }
        }
    }

    /**
     * Same lookup as loadAttachment, but the bitmap goes to the callback's onLoaded(). A null URI reports
     * onLoadFailed() even when the lifecycle is inactive.
     */
    public final void loadAttachmentForCallback(Context context, Lifecycle lifecycle, Uri contentUri, LoadCallback callback) {
        if (contentUri == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ThumbnailManager", "loadMessageAttachment"), "APPLICATION", "URIs argument are null");
            callback.onLoadFailed();
        } else if (isLifecycleActive(lifecycle)) {
            Bitmap cachedBitmap = (Bitmap) this.bitmapCache.getCachedObject(contentUri.getPath());
            if (cachedBitmap != null) {
                callback.onLoaded(cachedBitmap);
            } else if (isLifecycleActive(lifecycle)) {
                TaskExecutor.execute(new BitmapLoadTask(context, this, lifecycle, contentUri, callback));
            }
        }
    }

    /**
     * Warms the cache. Nothing happens for a null URI or a path already cached. Otherwise the
     * content is decoded into a thumbnail on the calling thread and stored under its path. There
     * is no lifecycle check, and a FileNotFoundException leaves the cache unchanged.
     */
    public final void cacheBitmap(Context context, Uri uri) {
        if (uri != null && ((Bitmap) this.bitmapCache.getCachedObject(uri.getPath())) == null) {
            Bitmap bitmap = null;
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                // A null stream returns before anything is cached or logged.
                if (in == null) {
                    return;
                }
                Bitmap bitmap2 = BitmapFactory.decodeStream(in);
                bitmap = BitmapUtil.createThumbnail(context, bitmap2);
                FileUtil.closeQuietly(in);
            } catch (FileNotFoundException fnfe) {
            }
            if (bitmap != null) {
                synchronized (this.bitmapCache) {
                    this.bitmapCache.cacheBitmap(uri.getPath(), bitmap);
                }
            }
            STWLoggerHelper.LOGGER.d(Pair.create("ThumbnailManager", "saveBitmapInCache"), "APPLICATION", "can not retrieve image from cache");
        }
    }
}
