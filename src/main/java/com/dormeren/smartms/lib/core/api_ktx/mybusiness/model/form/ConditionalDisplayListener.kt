package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

/**
 * A listener that receives conditional display callbacks for [ConditionalDisplayItem]
 */
interface ConditionalDisplayListener {

    /**
     * Method invoked when data has changed on a targeted widget
     * @param widgetUUID The UUID of the targeted widget
     * @param tempValue temporary value of the targeted widget
     * @param data data of the targeted widget
     */
    fun onDataChanged(widgetUUID: String?, tempValue: String?, data: Any?)

    /**
     * Method invoked when visibility has changed on a targeted widget
     * @param widgetUUID The UUID of the targeted widget
     * @param isVisible true if widget is visible
     */
    fun onVisibilityChanged(widgetUUID: String, isVisible: Boolean)
}
