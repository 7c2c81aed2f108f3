/*
 * Carries one widget's external information, as a JSON object, for the process with the given
 * processUUID.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.events

import com.google.gson.JsonObject

class MyBusinessExternalInformationWidgetReceived(
    processUUID: String, val widgetUUID: String, val dataJson: JsonObject
) : MyBusinessProcessUpdate(processUUID) {

    init {
        // Init blocks run after the superclass constructors, so this type replaces any type set
        // there.
        type = MyBusinessEventType.MY_BUSINESS_WIDGET_EXTERNAL_INFORMATION_RECEIVED
    }
}
