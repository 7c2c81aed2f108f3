/*
 * Shows one favorite template as a tile with a name, an icon loaded from the template's icon URI
 * and a delete icon that appears only in edit mode. Data comes in through setFavoriteProcessItem,
 * which stores the template and calls refreshTemplate to fill the text and start the icon load.
 * The load reports back through iconCallback, which puts whichever drawable it receives into the
 * icon view. Edit mode arrives through onStateChanged from the StateListener interface and is
 * applied by setEditMode.
 */
package com.dormeren.smartms.mybusiness.view

import adapter.StateListener
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dormeren.smartms.R
import app.databinding.AttachmentPreviewBinding2
import androidx.databinding.DataBindingUtil
import app.imageloader.ImageRequestConverter
import app.imagerequest.ImageLoadRequest
import imagescale.ScaleMode
import app.imagerequest.ImageLoadCallback
import android.graphics.drawable.Drawable
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView

class MBFavoriteProcessItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs), StateListener {

    private lateinit var mFavoriteProcessNameTextView: CustomFontTextView
    private lateinit var mFavoriteProcessDeleteImageView: AppCompatImageView
    private lateinit var iconImageView: ImageView

    var template: STWTemplate? = null

    init {
        // Inflates the tile layout and attaches it to this view. The template is still null here,
        // so refreshTemplate binds nothing and never reaches iconCallback, which is initialized
        // only after this block runs.
        val binding = DataBindingUtil.inflate<AttachmentPreviewBinding2>(LayoutInflater.from(getContext()), R.layout.item_my_business_favorite_process_kt, this, true)
        mFavoriteProcessNameTextView = binding.captionView
        mFavoriteProcessDeleteImageView = binding.iconView
        iconImageView = binding.thumbnailView
        binding.container.setBackgroundResource(R.drawable.bg_template_btn)
        refreshTemplate()
    }

    override fun onStateChanged(inEditMode: Boolean) {
        setEditMode(inEditMode)
    }

    /** The tile's icon is drawn from the request's placeholder, result or error drawable. */
    private val iconCallback = object : ImageLoadCallback {
        override fun onStart(placeholder: Drawable?) = iconImageView.setImageDrawable(placeholder)

        override fun onSuccess(result: Drawable) = iconImageView.setImageDrawable(result)

        override fun onError(error: Drawable?) = iconImageView.setImageDrawable(error)
    }

    fun refreshTemplate() {
        template?.let {
            // A null or empty label clears the text, so a recycled tile does not keep an older
            // name.
            if (!it.label.isNullOrEmpty()) {
                mFavoriteProcessNameTextView.text = it.label
            } else {
                mFavoriteProcessNameTextView.text = ""
            }

            // The icon is requested only when getIconUri returns a URI; otherwise the icon view
            // keeps whatever it last showed.
            it.getIconUri(3)?.let { uri ->
                val imageLoadRequest = ImageLoadRequest(context, null, uri, iconCallback, R.drawable.ic_attachment_icon, null, R.drawable.ic_attachment_icon, null, emptyList(), false, null, null, ScaleMode.FIT, Bitmap.Config.ARGB_8888, false, null, null)
                ImageRequestConverter.load(imageLoadRequest)
            }
        }
    }

    fun setEditMode(inEditMode: Boolean) {
        if (inEditMode) {
            mFavoriteProcessDeleteImageView.visibility = View.VISIBLE
        } else {
            mFavoriteProcessDeleteImageView.visibility = View.GONE
        }
    }


    /**
     * Replaces the bound template, rebinds the text and icon, and asks for a redraw.
     */
    fun setFavoriteProcessItem(template: STWTemplate) {
        this.template = template
        refreshTemplate()
        invalidate()
    }
}
