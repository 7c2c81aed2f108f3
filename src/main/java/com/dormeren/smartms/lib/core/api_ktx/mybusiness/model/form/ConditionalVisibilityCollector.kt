package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

class ConditionalVisibilityCollector(private val item: ConditionalDisplayItem) {

    /**
     * Combines both parent visibilities with this item's own visibility. The result is published
     * to the watchers of this item (if it has any), then passed on to all sub-widget items as
     * their parent visibility.
     */
    operator fun invoke(
        parentVisible: Boolean,
        stepParentVisible: Boolean
    ): Boolean {
        // All three must hold. A hidden parent hides the item even when the item's own rule is
        // true.
        val itemIsVisible =
            parentVisible && item.isVisible && stepParentVisible

        if (item.hasWatchers()) {
            item.publishVisibility(itemIsVisible)
        }
        // Every sub-widget must be a ConditionalDisplayItem; any other type throws
        // ClassCastException here.
        item.getSubWidgetItems()?.forEach {
            (it as ConditionalDisplayItem).setParentVisibility(itemIsVisible)
        }

        return itemIsVisible
    }
}
