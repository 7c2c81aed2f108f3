/*
 * Shows a doodle image inside a bordered, fixed-size container with an edit icon centred over it.
 * The constructor builds the views, then attaches click and long-click handlers to the container.
 * setDoodleFile loads, scales and rounds the bitmap, falling back to defaultBackgroundUri, and
 * then re-runs the edit-icon check. Assigning mode also re-runs that check. defaultBackgroundUri
 * must be set before setDoodleFile for the fallback to apply.
 */
package com.dormeren.smartms.mybusiness.form.widget.doodle

import com.dormeren.smartms.R

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import app.ui.longpress.IDoodleViewCallback
import app.ui.longpress.ViewLongClickListener
import app.util.BitmapUtil
import androidx.appcompat.content.res.AppCompatResources
import app.util.UiHelpers
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import form.widget.ClickDispatcher

class DoodleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Target pixel size that loaded bitmaps are scaled to; also used to size the container.
     */
    val doodleWidth = UiHelpers.getDimensionPixels(R.dimen.doodle_file_width, context)
    val doodleHeight = UiHelpers.getDimensionPixels(R.dimen.doodle_file_height, context)
    private val containerMargin = UiHelpers.getDimensionPixels(R.dimen.widget_doodle_container_margin, context)
    private val containerPadding = UiHelpers.getDimensionPixels(R.dimen.widget_doodle_container_padding, context)

    lateinit var doodleBackgroundImageView: AppCompatImageView
    lateinit var editImageView: AppCompatImageView
    private lateinit var mDoodleContainer: RelativeLayout

    var doodleUri: Uri? = null
    var defaultBackgroundUri: Uri? = null
    var editImageHidden = false
    var iDoodleViewCallback: IDoodleViewCallback? = null

    /**
     * The initial MODE_NONE goes straight to the backing field without running this setter. That
     * matters because the lateinit views do not exist yet at that point.
     */
    var mode: Int = MODE_NONE
        set(future) {
            field = future
            checkDoodleViewMode()
        }

    companion object {
        const val MODE_NONE = 0
    }

    init {
        createViews()
        setUpListeners()
    }

    /**
     * Decides whether the edit icon shows. Example: with mode 0 and doodleUri equal to
     * defaultBackgroundUri, the icon is visible and editImageHidden is false. With a different,
     * user-supplied uri, the icon is hidden and the flag is true. Modes 2 and 3 hide the icon but
     * leave the background image's visibility as it was.
     */
    private fun checkDoodleViewMode() {
        // Modes 2 and 3 never show the edit icon
        if (mode == 2 || mode == 3) {
            // This branch only logs; nothing is cleared or hidden when both uris are null.
            if (doodleUri == null && defaultBackgroundUri == null) STWLoggerHelper.LOGGER.i(
                Pair.create("DoodleView", "checkDoodleViewMode"),
                "MY_BUSINESSWIDGET",
                "empty file to display"
            )
            editImageView.visibility = View.GONE
        } else {
            doodleBackgroundImageView.visibility = View.VISIBLE
            if (doodleUri == null) {
                STWLoggerHelper.LOGGER.i(
                    Pair.create("DoodleView", "checkDoodleViewMode"),
                    "MY_BUSINESS",
                    "Doodle file is null"
                )
                editImageView.visibility = View.VISIBLE
                editImageHidden = false

            } else if (doodleUri == defaultBackgroundUri) {
                editImageView.visibility = View.VISIBLE
                editImageHidden = false

            } else {
                editImageView.visibility = View.GONE
                editImageHidden = true
            }
        }
    }

    private fun setUpListeners() {
        // Both handlers sit on the inner container rather than on this view, so taps on the outer
        // margin area are not handled by them.
        mDoodleContainer.setOnClickListener(ClickDispatcher(this, 8))
        mDoodleContainer.setOnLongClickListener(
            ViewLongClickListener(0, this)
        )
    }

    private fun createViews() {
        mDoodleContainer = RelativeLayout(context).apply {
            val params = LayoutParams(doodleHeight, doodleWidth)
            params.setMargins(
                containerMargin,
                containerMargin,
                containerMargin,
                containerMargin
            )
            layoutParams = params
            setPadding(
                containerPadding,
                containerPadding,
                containerPadding,
                containerPadding
            )
            background = AppCompatResources.getDrawable(this.context, R.drawable.widget_doodle_container_bg)
        }
        doodleBackgroundImageView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                addRule(CENTER_IN_PARENT, TRUE)
            }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
        editImageView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(CENTER_IN_PARENT, TRUE)
                // These margins are raw pixels, not density-scaled values.
                setMargins(10, 10, 10, 10)
            }
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.pictosmile_edit)
        }
        mDoodleContainer.addView(doodleBackgroundImageView)
        // The icon is added after the background, so it is drawn on top of the image.
        mDoodleContainer.addView(editImageView)
        addView(mDoodleContainer)
    }

    fun setDoodleFile(doodleUri: Uri?) {
        this.doodleUri = doodleUri
        // Example: passing null with a default set stores the default. The mode check below then
        // sees doodleUri equal to defaultBackgroundUri and, outside modes 2 and 3, shows the edit
        // icon.
        if (doodleUri == null && defaultBackgroundUri != null) this.doodleUri =
            defaultBackgroundUri
        if (this.doodleUri != null) {
            val b = BitmapUtil.loadBitmapFromUri(context, this.doodleUri)
            // If the bitmap fails to load, the previously shown image stays in place.
            if (b != null) {
                doodleBackgroundImageView.setImageBitmap(
                    BitmapUtil.createBorderedRoundedBitmap(
                        context,
                        Bitmap.createScaledBitmap(b, doodleWidth, doodleHeight, true)
                    )
                )
                // This hide can be undone by checkDoodleViewMode just below, which has the final
                // say on the icon.
                editImageView.visibility = View.GONE
            }
        } else doodleBackgroundImageView.setImageBitmap(null)
        checkDoodleViewMode()
    }
}
