/*
 * Shows one process template as a row with a clickable title and a favorite toggle.
 * setProcessResourceItem stores the template, and bindTemplateData copies its label and favorite
 * flag into the views. A tap on the title forwards the template to templateClickListener. A tap on
 * the favorite container flips the flag, updates the icon at once and calls STWTemplatesApi to add
 * or remove the favorite, with result listeners that receive this view.
 */
package com.dormeren.smartms.mybusiness.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWTemplatesApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView
import app.databinding.ReplyHeaderBinding
import app.mybusiness.listeners.TemplateClickListener
import app.mybusiness.listeners.TemplateFavoriteAddListener
import app.mybusiness.listeners.TemplateFavoriteRemoveListener

class MyBusinessTemplateItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    lateinit var mResourceProcessTitleTextView: CustomFontTextView
    private lateinit var mResourceProcessFavoriteImageView: AppCompatImageView

    var template: STWTemplate? = null

    private val context: Context

    private lateinit var mResourceProcessFavoriteImageViewContainer: LinearLayout

    var templateClickListener: TemplateClickListener? = null

    init {
        // The context is kept for the STWTemplatesApi calls.
        this.context = context

        val binding = ReplyHeaderBinding.inflate(LayoutInflater.from(context), this, true)
        mResourceProcessTitleTextView = binding.titleView
        mResourceProcessFavoriteImageView = binding.iconView
        mResourceProcessFavoriteImageViewContainer = binding.container
        // The template is null at construction, so this binds nothing until setProcessResourceItem
        // is called.
        bindTemplateData()

        mResourceProcessFavoriteImageViewContainer.setOnClickListener { this.onFavoriteClicked() }

        // Ignored while no template is bound or no listener is set.
        mResourceProcessTitleTextView.setOnClickListener { template?.let { templateClickListener?.onTemplateClicked(it) } }
    }

    /**
     * Change Favorite status and call rest service to change favorite status for the selected process template
     */
    fun onFavoriteClicked() {
        template?.let {
            setProcessResourceAsFavorite(!it.favoriteSet)
        }
    }

    private fun setProcessResourceAsFavorite(isFavorite: Boolean) {
        template?.let { currentTemplate ->
            currentTemplate.favoriteSet = isFavorite
            currentTemplate.templateUUID?.let {
                if (isFavorite) {
                    STWTemplatesApi.addTemplateToFavorite(context, it, TemplateFavoriteAddListener(this))

                } else {
                    STWTemplatesApi.removeTemplateFromFavorite(context, it, TemplateFavoriteRemoveListener(this))

                }
            }
            mResourceProcessFavoriteImageView.isSelected = isFavorite
            if (templateClickListener != null) {
                // The debug line is written only when a title listener is set, and states the new
                // flag.
                STWLoggerHelper.LOGGER.d(Pair.create("TemplateListFragmentKt", "onClickFavorite"), "MY_BUSINESS", "isFavorite:$isFavorite")
            }
        } ?: {
            STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessTemplateItemView", "setProcessResourceAsFavorite"), "MY_BUSINESS", "Template is null")
        }()
    }

    fun bindTemplateData() {
        // A null template leaves the title and icon as they were.
        template?.let {
            mResourceProcessTitleTextView.text = it.label
            mResourceProcessFavoriteImageView.isSelected = it.favoriteSet
        }
    }

    /**
     * @param templateClickListener the templateClickListener to set
     */
    fun setOnTemplateClickListener(templateClickListener: TemplateClickListener?) {
        this.templateClickListener = templateClickListener
    }

    fun setProcessResourceItem(template: STWTemplate) {
        this.template = template
        bindTemplateData()
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
