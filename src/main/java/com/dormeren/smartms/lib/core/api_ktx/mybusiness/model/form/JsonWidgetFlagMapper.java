/*
 * Turns a JSON object and a boolean flag into a one-argument function that parses a WidgetItem
 * through AddressItem or LocationItem.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class JsonWidgetFlagMapper implements Function1 {
    public final boolean data;
    public final JSONObject json;
    // Selects which item type handles the call.
    public final int kind;

    public JsonWidgetFlagMapper(JSONObject json, boolean data, int i) {
        this.kind = i;
        this.json = json;
        this.data = data;
    }

    @Override
    public final Object invoke(Object item) {
        // Only kind 0 picks AddressItem; every other value picks LocationItem, and a
        // non-WidgetItem argument throws ClassCastException.
        switch (kind) {
            case 0:
                return AddressItem.wrapParseData(json, data, (WidgetItem) item);
            default:
                return LocationItem.parseSubWidgetData(json, data, (WidgetItem) item);
        }
    }
}
