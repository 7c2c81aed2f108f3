/*
 * Builds the concrete WidgetItem subclass for a widget JSON definition by matching its "type"
 * string. Most item types take only the JSON, the display mode and the process UUID. DoodleItem
 * and InformationItem also receive templateUUID, and ContactItem also receives processVersion. A
 * type with no matching branch produces NotSupportedItem instead of an error, so one unknown
 * widget does not stop a whole form from being built.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import org.json.JSONException
import org.json.JSONObject

object WidgetModelFactory {

    private const val TYPE = "type"

    @Throws(JSONException::class)
    fun createWidgetModel(
        json: JSONObject,
        displayMode: Int,
        processUUID: String?,
        processVersion: Int,
        templateUUID: String?
    ): WidgetItem {
        // getString throws JSONException when "type" is absent, while the item constructors
        // themselves read it with optString. Matching is exact and case-sensitive: "textarea"
        // gives TextItem, but "TextArea" or "start" gives NotSupportedItem.
        return when (json.getString(TYPE)) {
            WidgetItem.Type.START_STOP -> StartStopItem(json, displayMode, processUUID)
            WidgetItem.Type.EXTERNAL -> ExternalItem(json, displayMode, processUUID)
            WidgetItem.Type.DOODLE -> DoodleItem(json, displayMode, processUUID, templateUUID)
            WidgetItem.Type.ADDRESS -> AddressItem(json, displayMode, processUUID)
            WidgetItem.Type.NUMBER -> NumberItem(json, displayMode, processUUID)
            WidgetItem.Type.QR_CODE -> QRCodeItem(json, displayMode, processUUID)
            WidgetItem.Type.BARCODE -> BarcodeItem(json, displayMode, processUUID)
            WidgetItem.Type.PHONE_NUMBER -> PhoneNumberItem(json, displayMode, processUUID)
            WidgetItem.Type.NFC -> NFCItem(json, displayMode, processUUID)
            WidgetItem.Type.URL -> UrlItem(json, displayMode, processUUID)
            WidgetItem.Type.DATE -> DateTimeItem(json, displayMode, processUUID)
            WidgetItem.Type.FILE -> UploadFileItem(json, displayMode, processUUID)
            WidgetItem.Type.HTML -> HTMLItem(json, displayMode, processUUID)
            WidgetItem.Type.INFO -> InformationItem(json, displayMode, processUUID, templateUUID)
            WidgetItem.Type.TEXT, WidgetItem.Type.TEXT_AREA -> TextItem(json, displayMode, processUUID)
            WidgetItem.Type.EMAIL -> EmailItem(json, displayMode, processUUID)
            WidgetItem.Type.TABLE -> TableItem(json, displayMode, processUUID)
            WidgetItem.Type.CURRENCY -> CurrencyItem(json, displayMode, processUUID)
            WidgetItem.Type.CONTACT -> ContactItem(json, displayMode, processUUID, processVersion)
            WidgetItem.Type.SIGNATURE -> SignatureItem(json, displayMode, processUUID)
            WidgetItem.Type.SELECTOR -> SelectorItem(json, displayMode, processUUID)
            WidgetItem.Type.WEB_VIEW -> WebViewItem(json, displayMode, processUUID)
            WidgetItem.Type.SEPARATOR -> SeparatorItem(json, displayMode, processUUID)
            WidgetItem.Type.LOCATION -> LocationItem(json, displayMode, processUUID)
            WidgetItem.Type.CALL_PROCESS -> CallProcessItem(json, displayMode, processUUID)
            else -> NotSupportedItem(json, displayMode, processUUID)
        }
    }
}
