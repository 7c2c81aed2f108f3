package app.mybusiness.listeners

import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.template.STWTemplate

/** Told when a template of the template list is clicked (its item view's title). */
interface TemplateClickListener {
    fun onTemplateClicked(template: STWTemplate)
}
