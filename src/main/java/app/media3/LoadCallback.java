package app.media3;

/**
 * Told the outcome of a thumbnail or GIF load (BitmapLoadTask, GifLoadTask, ThumbnailManager):
 * x with the loaded bitmap (or GIF drawable and placeholder pair), w when nothing could be loaded.
 * ImageViewTarget and app.attachment5.AttachmentThumbnailTask extend it.
 */
public abstract class LoadCallback {

    public abstract void x(Object result);

    public abstract void w();
}
