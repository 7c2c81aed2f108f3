package app.media3;

/**
 * Told the outcome of a thumbnail or GIF load (BitmapLoadTask, GifLoadTask, ThumbnailManager):
 * onLoaded with the loaded bitmap (or GIF drawable and placeholder pair), onLoadFailed when nothing could be loaded.
 * ImageViewTarget and app.attachment5.AttachmentThumbnailTask extend it.
 */
public abstract class LoadCallback {

    public abstract void onLoaded(Object result);

    public abstract void onLoadFailed();
}
