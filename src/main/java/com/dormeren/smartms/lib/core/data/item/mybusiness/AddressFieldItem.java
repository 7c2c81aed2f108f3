/*
 * Builds a composite address widget from a JSON definition whose "options" object maps keys to
 * sub-widget definitions, each turned into a concrete widget item by its "type" string. The
 * key/item pairs are passed through sortSubWidgetItemList and then split into a flat item list and
 * a key-to-position map, so a key's value from getSubTypeRange indexes the same entry in
 * getSubWidgetsItemList. Parceling goes through a Bundle: writeToParcel stores the base fields
 * plus the flat item list, and readFromBundle reads that list back under the same key. The pair
 * list and position map are filled only by the JSON constructor; the parcel path does not write
 * them.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dormeren.smartms.lib.logger.Logger;

import app.util.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Composite widget whose children are other widget items built from its own options.
 */
public class AddressFieldItem extends BaseMBWidgetItem {
    private static final String CLASS_NAME = "AddressFieldItem";

    /**
     * Sub-widgets in sorted order; this is the only child collection that survives parceling.
     */
    private ArrayList<BaseMBWidgetItem> mSubWidgetsItemList;
    /**
     * Option key paired with the widget built from it, kept so keys and positions stay linked
     * through sorting.
     */
    private ArrayList<Pair<String, BaseMBWidgetItem>> mKeySubWidgetsItemList = new ArrayList<>();

    /**
     * Option key to index in mSubWidgetsItemList, written in the same loop so both share one
     * order.
     */
    private Map<String, Integer> mSubTypeRangeMap = new HashMap<>();

    public AddressFieldItem(@NonNull Parcel in) {
        super(in);
    }

    /**
     * Supplies the current thread's context class loader in place of the base default.
     */
    @Override
    @Nullable
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * Precondition: "options" must be a JSON object, since optJSONObject returns null otherwise
     * and the keys() call below would then throw a NullPointerException.
     */
    public AddressFieldItem(@NonNull JSONObject definitionItemJson) {
        super(definitionItemJson);
        mSubWidgetsItemList = new ArrayList<>();
        JSONObject optionsJSONObject = definitionItemJson.optJSONObject("options");

        Iterator<String> keys = optionsJSONObject.keys();



        while (keys.hasNext()) {
            String key = keys.next();
            // getJSONObject throws when the value under a key is not an object; that entry is
            // skipped, so the list can hold fewer widgets than there are keys.
            try {
                JSONObject currentWidgetJSONObject = optionsJSONObject.getJSONObject(key);
                mKeySubWidgetsItemList.add(Pair.create(key, constructSubWidgetItem(currentWidgetJSONObject)));
            } catch (JSONException e) {
                // Do nothing
            }
        }

        // Sorting happens before indices are assigned, so the map below records positions in the
        // final order, not in JSON iteration order.
        sortSubWidgetItemList(mKeySubWidgetsItemList);

        // Example: if sorting leaves [("city", a), ("street", b)], the item list becomes [a, b]
        // and the map holds city→0 and street→1.
        for (int i = 0 ; i < mKeySubWidgetsItemList.size() ; i++) {
            Pair<String, BaseMBWidgetItem> pair = mKeySubWidgetsItemList.get(i);
            mSubWidgetsItemList.add(pair.second);
            mSubTypeRangeMap.put(pair.first, i);
        }
    }

    /**
     * Holds no value of its own; data lives in the sub-widgets.
     */
    @Override
    public void parseData(@Nullable String value) {
        // Nothing to parse
    }

    /**
     * return a new object corresponding to the listed type, return a notsupportedWidgetItem by default
     */
    private BaseMBWidgetItem constructSubWidgetItem(JSONObject valuesJSONObject) {
        /*
         * ######################################
         * Getting the current type and its values
         * ######################################
         */

        String type = valuesJSONObject.optString("type");

        /*
         * ######################################
         * Switch depending on the type of the widget
         * ######################################
         */

        switch (type) {
            // The six types text, phonenumber, email, url, number and textarea all build an
            // InputFieldItem; only the log message tells them apart.
            case "text":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_TEXT_LABEL");
                return new InputFieldItem(valuesJSONObject);
            case "phonenumber":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_PHONENUMBER_LABEL");
                return new InputFieldItem(valuesJSONObject);
            case "email":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_EMAIL_LABEL");
                return new InputFieldItem(valuesJSONObject);
            case "url":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_URL_LABEL");
                return new InputFieldItem(valuesJSONObject);
            case "number":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NUMBER_LABEL");
                return new InputFieldItem(valuesJSONObject);
            case "textarea":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_TEXTAREA_LABEL");
                return new InputFieldItem(valuesJSONObject);
            case "currency":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_CURRENCY_LABEL");
                return new CurrencyFieldItem(valuesJSONObject);
            case "info":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_INFO_LABEL");
                return new InformationFieldItem(valuesJSONObject);
            case "file":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_FILE_KEY");
                return new FileFieldItem(valuesJSONObject);
            case "doodle":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_DOODLE_LABEL");
                return new DoodleItem(valuesJSONObject);
            case "separator":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SEPARATOR_LABEL");
                return new SeparatorItem(valuesJSONObject);
            case "webview":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_WEBVIEW_LABEL");
                return new WebViewItem(valuesJSONObject);
            case "qrcode":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_QR_CODE_LABEL");
                return new QRCodeItem(valuesJSONObject);
            case "signature":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SIGNATURE_LABEL");
                return new SignatureFieldItem(valuesJSONObject);
            case "nfc":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_NFC_LABEL");
                return new NfcFieldItem(valuesJSONObject);
            case "barcode":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_BARCODE_LABEL");
                return new BarcodeItem(valuesJSONObject);
            case "selector":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_SELECTOR_LABEL");
                return new SelectorFieldItem(valuesJSONObject);
            case "startstop":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_START_STOP_LABEL");
                return new StartStopItem(valuesJSONObject);
            case "date":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_DATE_LABEL");
                return new DateFieldItem(valuesJSONObject);
            // A nested location entry becomes the combined address/coordinates widget.
            case "location":
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "create widget with type key = FIELDS_TYPE_LOCATION_LABEL");
                return new AddressLocationFieldItem(valuesJSONObject);
            // A missing "type" makes optString return an empty string, which also lands here, as
            // does any unlisted type.
            default:
                Logger.d(Pair.create(CLASS_NAME, "constructSubWidgetItem"), "MY_BUSINESS", "NotSupportedWidget widget type");
                return new NotSupportedWidgetItem(valuesJSONObject);
        }
    }

    /**
     * Returns the sorted items through ListUtils.copyList rather than the field itself.
     */
    @NonNull
    public ArrayList<BaseMBWidgetItem> getSubWidgetsItemList() {
        return ListUtils.copyList(mSubWidgetsItemList);
    }

    /**
     * Same order as getSubWidgetsItemList, with each item's option key attached.
     */
    public @Nullable ArrayList<Pair<String, BaseMBWidgetItem>> getKeySubWidgetsItemList() {
        return ListUtils.copyList(mKeySubWidgetsItemList);
    }

    /**
     * The argument is looked up among the option keys. Example: with the map above, "street" gives
     * 1 and any unknown key gives -1.
     */
    public int getSubTypeRange(@NonNull String type) {
        return mSubTypeRangeMap.get(type) != null ? mSubTypeRangeMap.get(type) : -1;
    }

    /**
     * Parcelable factory: each parcel is rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<AddressFieldItem> CREATOR = new Parcelable.Creator<AddressFieldItem>() {
        @Override
        public AddressFieldItem createFromParcel(Parcel in) {
            return new AddressFieldItem(in);
        }

        @Override
        public AddressFieldItem[] newArray(int size) {
            return new AddressFieldItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Base fields go into the Bundle first, then the item list; the key string must match the one
     * readFromBundle reads.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putParcelableArrayList("mSubWidgetsItemList", mSubWidgetsItemList);
        dest.writeBundle(bundle);
    }

    /**
     * Restores only the flat item list under the same key used by writeToParcel.
     */
    @Override
    public void readFromBundle(@NonNull Bundle source) {
        super.readFromBundle(source);
        mSubWidgetsItemList = source.getParcelableArrayList("mSubWidgetsItemList");
    }

}
