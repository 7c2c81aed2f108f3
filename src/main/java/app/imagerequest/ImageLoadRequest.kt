package app.imagerequest

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.imagecache.ImageCachePolicy
import app.transform.ImageTransform
import imagescale.ScaleMode

/**
 * One image to load: what (data: uri, url, resource id, drawable ...), where (an ImageView, or a
 * callback), with which placeholder/error images, transformations and size. ImageRequestConverter
 * turns it into the image loader's request and enqueues it.
 * crossfade fades the image in (100 ms); allowHardware lets the loader use hardware bitmaps.
 * A null cache policy keeps the loader's default.
 */
class ImageLoadRequest(
    @JvmField val context: Context,
    @JvmField val target: ImageView? = null,
    @JvmField val data: Any? = null,
    @JvmField val loaderListener: ImageLoadCallback? = null,
    @JvmField val placeholderRes: Int? = null,
    @JvmField val placeholderDrawable: Drawable? = null,
    @JvmField val errorRes: Int? = null,
    @JvmField val errorDrawable: Drawable? = null,
    @JvmField val transformations: List<ImageTransform> = emptyList(),
    @JvmField val crossfade: Boolean = false,
    @JvmField val width: Number? = null,
    @JvmField val height: Number? = null,
    @JvmField val scaleMode: ScaleMode = ScaleMode.FIT,
    @JvmField val bitmapConfig: Bitmap.Config? = null,
    @JvmField val allowHardware: Boolean = true,
    @JvmField val memoryCachePolicy: ImageCachePolicy? = null,
    @JvmField val diskCachePolicy: ImageCachePolicy? = null
)
