/*
 * Declares the string values that name form widget types, grouped under an annotation so lint can
 * check String values marked with it.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import androidx.annotation.StringDef

@Retention(AnnotationRetention.SOURCE)
@StringDef(
        WidgetType.TEXT,
        WidgetType.TEXT_AREA,
        WidgetType.SEPARATOR,
        WidgetType.NUMBER,
        WidgetType.DATE,
        WidgetType.PHONE_NUMBER,
        WidgetType.EMAIL,
        WidgetType.URL,
        WidgetType.ADDRESS,
        WidgetType.START_STOP,
        WidgetType.SELECTOR,
        WidgetType.CURRENCY,
        WidgetType.PROFILE_PICTURE,
        WidgetType.CONTACT,
        WidgetType.FILE,
        WidgetType.INFO,
        WidgetType.QR_CODE,
        WidgetType.HTML,
        WidgetType.WEB_VIEW,
        WidgetType.TABLE,
        WidgetType.CALL_PROCESS,
        WidgetType.BARCODE,
        WidgetType.EXTERNAL_DB,
        WidgetType.DOODLE,
        WidgetType.LOCATION,
        WidgetType.NFC
)
annotation class WidgetType {
    companion object {
        const val TEXT = "text"
        const val TEXT_AREA = "textarea"
        const val SEPARATOR = "separator"
        const val NUMBER = "number"
        const val DATE = "date"
        const val PHONE_NUMBER = "phonenumber"
        const val EMAIL = "email"
        const val URL = "url"
        const val ADDRESS = "address"
        const val START_STOP = "startstop"
        const val SELECTOR = "selector"
        const val CURRENCY = "currency"
        /**
         * Values differ from names: PROFILE_PICTURE is "picture", and multi-word names such as
         * PHONE_NUMBER become one lowercase word, "phonenumber".
         */
        const val PROFILE_PICTURE = "picture"
        const val CONTACT = "contact"
        const val FILE = "file"
        const val INFO = "info"
        const val QR_CODE = "qrcode"
        const val HTML = "html"
        const val WEB_VIEW = "webview"
        const val TABLE = "table"
        const val CALL_PROCESS = "callprocess"
        const val BARCODE = "barcode"
        const val EXTERNAL_DB = "externaldb"
        const val DOODLE = "doodle"
        const val LOCATION = "location"
        const val NFC = "nfc"
        const val SIGNATURE = "signature"
    }
}
