/*
 * Shows one image in either a PhotoView or a SubsamplingScaleImageView stacked in one FrameLayout,
 * configuring both zoom layers in init and forwarding their taps to this view's own click
 * handling. The bitmap, drawable and resource setters and setImageViewUri write only to the
 * PhotoView, and setImageViewUri also makes it the visible layer. setImageUri hands this view, its
 * context and its lifecycle to a UriLoadTask run by TaskExecutor. The exposed lifecycle moves to
 * RESUMED on attach and DESTROYED on detach, and setRotationClock turns whichever layer is
 * visible.
 */
package com.dormeren.smartms.ui.view.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.timer.TaskExecutor
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.dormeren.smartms.R
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import zoomimage.UriLoadTask

/**
 * Image viewer with two zoom layers: PhotoView for images loaded through ImageRequestConverter, and
 * SubsamplingScaleImageView for large images. It is its own LifecycleOwner, so background loads
 * can follow attach and detach.
 */
open class ZoomingImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr), LifecycleOwner {
    companion object {
        const val DEFAULT_STATE = 0
    }

    val photoView: PhotoView
    val subsamplingImageView: SubsamplingScaleImageView
    val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Returns the registry itself, so the state changes made in the attach and detach hooks reach
     * any observer registered on this lifecycle.
     */
    override val lifecycle: Lifecycle get() {
        return lifecycleRegistry
    }

    final override fun onAttachedToWindow() {
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        super.onAttachedToWindow()
    }

    final override fun onDetachedFromWindow() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.onDetachedFromWindow()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        inflate(context, R.layout.zooming_imageview, this)
        photoView = findViewById(R.id.photo_view)
        subsamplingImageView = findViewById(R.id.subsampling_imageview)
        // Lets the subsampling layer orient images by their EXIF data.
        subsamplingImageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF)
        photoView.setZoomTransitionDuration(300)
        // PhotoView's minimum, medium and maximum scales are 1x, 3x and 8x. The subsampling layer
        // instead zooms to 1.5x on double tap and never goes beyond 2x.
        photoView.setScaleLevels(1f, 3f, 8f)
        subsamplingImageView.setDoubleTapZoomDuration(300)
        subsamplingImageView.setDoubleTapZoomScale(1.5f)
        subsamplingImageView.setMaxScale(2f)
        // Without these forwards, the children would consume taps, and a click listener set on
        // ZoomingImageView itself would never fire.
        photoView.setOnClickListener { performClick() }
        subsamplingImageView.setOnClickListener { performClick() }
    }

    open fun setImageBitmap(bitmap: Bitmap?) {
        photoView.setImageBitmap(bitmap)
    }

    open fun setImageDrawable(drawable: Drawable?) {
        photoView.setImageDrawable(drawable)
    }

    open fun setImageResource(resId: Int) {
        photoView.setImageResource(resId)
    }

    open fun setImageUri(uri: Uri?) {
        // Returns at once; the load runs as a task on TaskExecutor, which receives this view and
        // its lifecycle.
        TaskExecutor.execute(UriLoadTask(this, context, lifecycle, uri))
    }

    open fun setImageViewUri(uri: Uri?) {
        photoView.visibility = View.VISIBLE
        // Hiding the subsampling layer also makes setRotationClock act on the PhotoView from now
        // on.
        subsamplingImageView.visibility = View.GONE
        ImageRequestConverter.load(
            ImageLoadRequest(
                context, photoView, uri, null, null, null, null, null, emptyList(), false, null, null,
                ScaleMode.FIT, null, true, null, null
            )
        )
    }

    open fun setRotationClock(clockwise: Boolean) {
        // The visible layer decides which one turns: the PhotoView when it is shown, otherwise the
        // subsampling view.
        if (photoView.visibility == View.VISIBLE) {
            var rotation = if (clockwise) {
                photoView.rotation + 90
            } else {
                photoView.rotation - 90
            }
            if (rotation > 270 || rotation < -270) {
                rotation = 0F
            }
            photoView.setRotationBy(rotation)
        } else {
            var rotation = if (clockwise) {
                subsamplingImageView.rotation + 90
            } else {
                subsamplingImageView.rotation - 90
            }
            // Keeps the value within -270..270. From 270, a clockwise turn gives 360, which resets
            // to 0; from -270, a counter-clockwise turn gives -360, which also resets to 0.
            if (rotation > 270 || rotation < -270) {
                rotation = 0F
            }
            subsamplingImageView.rotation = rotation
        }
    }
}
