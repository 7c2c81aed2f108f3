/*
 * Turns one JSON table-cell description into a form widget and its item model. createWidget reads
 * the cell's "type" and builds the matching item from the JSON, the index and the process id. It
 * wraps that item in the widget class for the type, gives the widget the activity and process id,
 * and returns both in a Pair with the widget first. getInstance creates a shared factory on first
 * use under a class lock; createWidget is static and does not need it.
 */
package tablewidget;

import app.util.StringUtils;

import logging.LogHelper;

import form.widget.BarcodeWidget;
import form.widget.BaseWidget;
import form.widget.EmailFieldWidget;
import form.widget.CurrencyWidget;
import form.widget.DateTimeWidget;
import form.widget.NfcWidget;
import form.widget.NotSupportedWidget;
import form.widget.NumberWidget;
import form.widget.PhoneNumberWidget;
import form.widget.QRCodeWidget;
import form.widget.SelectorWidget;
import form.widget.SignatureWidget;
import form.widget.TextWidget;
import form.widget.UploadFileWidget;
import form.widget.UrlWidget;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.BarcodeItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ConditionalDisplayItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.CurrencyItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.DateTimeItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.EmailItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NFCItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NotSupportedItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.NumberItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.PhoneNumberItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.QRCodeItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SelectorItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.SignatureItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.TextItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UploadFileItem;
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.UrlItem;

import org.json.JSONObject;

public final class TableWidgetFactory {
    /**
     * Created on the first getInstance call; the null check and the assignment both run while
     * holding the class lock, so two threads making that first call at once do not both construct
     * one.
     */
    public static TableWidgetFactory instance;

    public static TableWidgetFactory getInstance() {
        synchronized (TableWidgetFactory.class) {
            if (instance == null) {
                // This info-level entry marks the one-time creation; later calls skip it.
                STWLoggerHelper.LOGGER.i(Pair.create("TableWidgetFactory", "getInstance"), "MY_BUSINESS", "initialize TableWidgetFactory singleton");
                instance = new TableWidgetFactory();
            }
        }
        // Read outside the lock; it holds the instance set in the block above or by an earlier
        // call.
        return instance;
    }

    /** Builds the widget and its item for one table cell; blank types give a not-supported widget. */
    public static Pair createWidget(Context context, JSONObject object, int index, Activity activity, String processId) {
        // optString yields an empty string when the key is absent instead of throwing, so a cell
        // with no "type" reaches the blank check below rather than failing here.
        String type = object.optString("type");
        // The same logger delegate is reused for every log call in this method.
        STWLoggerHelper.LoggerDelegate delegate = STWLoggerHelper.LOGGER;
        // The raw type is logged before any check, so blank and unrecognised types still show up
        // in the log.
        LogHelper.logValue("Table cell, widget type = ", type, delegate, Pair.create("TableWidgetFactory", "createWidget"),
                "MY_BUSINESSWIDGET");
        // Only non-blank types enter the switch; all others go to the not-supported path at the
        // end.
        if (!StringUtils.isBlank(type)) {
            // Every case must assign both widget and item before its break, because the code after
            // the switch reads them and Java requires definite assignment.
            BaseWidget widget;
            // Declared as ConditionalDisplayItem, so each item class built in the switch must be
            // assignable to it; it becomes the second element of the returned Pair.
            ConditionalDisplayItem item;
            // Shared by the "textarea" and "text" cases, which build the same TextItem and
            // TextWidget classes and differ only in their debug message.
            TextItem textItem;
            // Matching is exact and case-sensitive: "date" builds a DateTimeItem and a
            // DateTimeWidget, while "Date" or " date" falls to default.
            switch (type) {
                case "number": {
                    // The debug message names a label key for the type; it is only logged and has
                    // no effect on which classes are built.
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_NUMBER_LABEL");
                    // Every case follows the same order: the item is built from the JSON, the cell
                    // index and the process id, then the widget from the context and the item,
                    // then attachActivity and setProcessId are called.
                    NumberItem numberItem = new NumberItem(object, index, processId);
                    item = numberItem;
                    widget = new NumberWidget(context, numberItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "textarea": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_TEXTAREA_LABEL");
                    textItem = new TextItem(object, index, processId);
                    item = textItem;
                    widget = new TextWidget(context, textItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "qrcode": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_QR_CODE_LABEL");
                    QRCodeItem qrCodeItem = new QRCodeItem(object, index, processId);
                    item = qrCodeItem;
                    widget = new QRCodeWidget(context, qrCodeItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "barcode": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_BARCODE_LABEL");
                    BarcodeItem barcodeItem = new BarcodeItem(object, index, processId);
                    item = barcodeItem;
                    widget = new BarcodeWidget(context, barcodeItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "phonenumber": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_PHONENUMBER_LABEL");
                    PhoneNumberItem phoneNumberItem = new PhoneNumberItem(object, index, processId);
                    item = phoneNumberItem;
                    widget = new PhoneNumberWidget(context, phoneNumberItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "nfc": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_NFC_LABEL");
                    NFCItem nfcItem = new NFCItem(object, index, processId);
                    item = nfcItem;
                    widget = new NfcWidget(context, nfcItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "url": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_URL_LABEL");
                    UrlItem urlItem = new UrlItem(object, index, processId);
                    item = urlItem;
                    widget = new UrlWidget(context, urlItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "date": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_DATE_LABEL");
                    // For example, {"type":"date"} with index 3 gives a DateTimeItem built with 3
                    // and the process id, and a DateTimeWidget around it; after the break,
                    // rebuild(0) is called before the pair is returned.
                    DateTimeItem dateTimeItem = new DateTimeItem(object, index, processId);
                    item = dateTimeItem;
                    widget = new DateTimeWidget(context, dateTimeItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "file": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_FILE_LABEL");
                    UploadFileItem uploadFileItem = new UploadFileItem(object, index, processId);
                    item = uploadFileItem;
                    widget = new UploadFileWidget(context, uploadFileItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "text": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_TEXT_LABEL");
                    textItem = new TextItem(object, index, processId);
                    item = textItem;
                    widget = new TextWidget(context, textItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "email": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_EMAIL_LABEL");
                    EmailItem emailItem = new EmailItem(object, index, processId);
                    item = emailItem;
                    widget = new EmailFieldWidget(context, emailItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "currency": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_CURRENCY_LABEL");
                    CurrencyItem currencyItem = new CurrencyItem(object, index, processId);
                    item = currencyItem;
                    widget = new CurrencyWidget(context, currencyItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "signature": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_SIGNATURE_LABEL");
                    SignatureItem signatureItem = new SignatureItem(object, index, processId);
                    item = signatureItem;
                    widget = new SignatureWidget(context, signatureItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                case "selector": {
                    delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS",
                            "create widget with type key = FIELDS_TYPE_SELECTOR_LABEL");
                    SelectorItem selectorItem = new SelectorItem(object, index, processId);
                    item = selectorItem;
                    widget = new SelectorWidget(context, selectorItem);
                    widget.attachActivity(activity);
                    widget.setProcessId(processId);
                    break;
                }
                // A non-blank type with no matching case leaves both widget and item null, so the
                // caller receives a Pair of two nulls.
                default:
                    widget = null;
                    item = null;
                    break;
            }
            if (widget != null) {
                // rebuild(0) runs after the activity and process id are set, and only for
                // recognised types; the not-supported widget below is returned without it.
                widget.rebuild(0);
            } else {
                // Logged at warn level, unlike the debug entries in the cases, to flag a type that
                // has no widget.
                delegate.w(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESSWIDGET",
                        "Unknown sub widget type !");
            }
            // The first element is the widget (or null) and the second the item; the Pair is
            // raw-typed, so callers cast both elements.
            return new Pair<>(widget, item);
        }
        delegate.d(Pair.create("TableWidgetFactory", "createWidget"), "MY_BUSINESS", "NotSupportedWidget widget type");
        // Reached only for a blank type. The cell still gets a real widget and item, so unlike the
        // unknown-type path this return never holds nulls.
        NotSupportedItem item = new NotSupportedItem(object, index, processId);
        BaseWidget widget = new NotSupportedWidget(context, item);
        widget.attachActivity(activity);
        widget.setProcessId(processId);
        return new Pair<>(widget, item);
    }
}
