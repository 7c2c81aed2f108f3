package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

/**
 * Event to be fired when user updates list of favorites templates.
 *
 */
data class MyBusinessTemplateFavoriteListUpdated(val param: Any? = null) : MyBusinessTemplateEvent() {

    init {
        // Equality and hashing use only param, so all instances with a null param compare equal.
        type = "mybusiness.template.favorite.list.updated"
    }
}
