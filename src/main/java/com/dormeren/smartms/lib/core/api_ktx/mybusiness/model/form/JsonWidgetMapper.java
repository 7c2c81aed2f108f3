/*
 * Turns a JSON object into a one-argument function that extracts data for a WidgetItem through
 * AddressItem or LocationItem.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class JsonWidgetMapper implements Function1 {
    public final JSONObject json;
    // Selects which item type handles the call.
    public final int kind;

    public JsonWidgetMapper(JSONObject json, int i) {
        this.kind = i;
        this.json = json;
    }

    @Override
    public final Object invoke(Object item) {
        // Only kind 0 reaches AddressItem; all other values fall to LocationItem, and the argument
        // must be a WidgetItem.
        switch (kind) {
            case 0:
                return AddressItem.wrapExtractData(json, (WidgetItem) item);
            default:
                return LocationItem.extractSubWidgetData(json, (WidgetItem) item);
        }
    }
}
