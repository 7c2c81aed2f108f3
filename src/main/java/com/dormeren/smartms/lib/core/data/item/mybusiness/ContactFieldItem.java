/*
 * Builds a contact field widget from a process-step JSON object by turning each entry of its
 * "options" object into a sub-widget, picking the widget class from the entry's "type" value. The
 * constructor keeps the widgets in three linked structures: a keyed list, a plain widget list in
 * the same order, and a map from each option key to its index. Parcelling writes the widget list
 * and the key list into one Bundle, and readFromBundle rebuilds the keyed list and index map by
 * pairing the two lists by position.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.ListUtils;
import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFieldItem extends BaseMBWidgetItem {

    private static final String CLASS_NAME = "ContactFieldItem";

    /**
     * Sub-widgets in the sorted order of the keyed list, so index i here is the same widget as
     * index i in mKeySubWidgetsItemList.
     */
    private ArrayList<BaseMBWidgetItem> mSubWidgetsItemList;

    /**
     * Pairs of option key and sub-widget; this is the list that gets sorted, and the other two
     * structures are derived from it.
     */
    private ArrayList<Pair<String, BaseMBWidgetItem>> mKeySubWidgetsItemList;

    /**
     * Maps each option key to its index in the sorted lists; getSubTypeRange reads it.
     */
    private Map<String, Integer> mSubTypeRangeMap;

    /**
     * The step must contain "options" as a JSON object, because keys() is called on it with no
     * null check.
     */
    public ContactFieldItem(@NonNull JSONObject processStep) {
        super(processStep);
        mSubWidgetsItemList = new ArrayList<>();
        mKeySubWidgetsItemList = new ArrayList<>();
        mSubTypeRangeMap = new HashMap<>();

        JSONObject optionsObj = processStep.optJSONObject("options");
        // Options whose value is not a JSON object throw in getJSONObject and are dropped, so they
        // never reach either list or the map.
        for (Iterator<String> iter = optionsObj.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                JSONObject field = optionsObj.getJSONObject(key);
                BaseMBWidgetItem widget = constructSubWidgetItem(field);

                // The widget class still comes from the entry's "type" field; only the widget's
                // type string is replaced when the option key is "picture".
                if ("picture".equals(key)) {
                    widget.setType("picture");
                }

                mKeySubWidgetsItemList.add(Pair.create(key, widget));

            } catch (JSONException e) {
                // options that are not JSON objects are skipped
            }
        }

        // Sorting has to happen before the loop below, because the indexes stored in the range map
        // are positions in the sorted list.
        sortSubWidgetItemList(mKeySubWidgetsItemList);

        // With option keys a and b sorted as [a, b], the widget list becomes [widget a, widget b]
        // and the map becomes {a=0, b=1}.
        for (int i = 0; i < mKeySubWidgetsItemList.size(); i++) {
            Pair<String, BaseMBWidgetItem> item = mKeySubWidgetsItemList.get(i);
            mSubWidgetsItemList.add(item.second);
            mSubTypeRangeMap.put(item.first, i);
        }
    }


    /**
     * Maps one option's "type" value to a widget class; phonenumber, email, url, text, number and
     * textarea all share InputFieldItem.
     */
    private BaseMBWidgetItem constructSubWidgetItem(JSONObject field) {
        BaseMBWidgetItem item;
        Pair<String, String> pairLabel = Pair.create(CLASS_NAME, "constructSubWidgetItem");

        // optString yields an empty string when "type" is absent, so an option with no type falls
        // to the default branch rather than throwing.
        switch (field.optString("type")) {
            case "phonenumber":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_PHONENUMBER_LABEL");
                item = new InputFieldItem(field);
                break;
            case "email":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_EMAIL_KEY");
                item = new InputFieldItem(field);
                break;
            case "nfc":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_NFC_LABEL");
                item = new NfcFieldItem(field);
                break;
            case "url":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_URL_LABEL");
                item = new InputFieldItem(field);
                break;
            case "qrcode":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_QR_CODE_LABEL");
                item = new QRCodeItem(field);
                break;
            case "address":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_ADDRESS_LABEL");
                item = new AddressFieldItem(field);
                break;
            case "text":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_TEXT_LABEL");
                item = new InputFieldItem(field);
                break;
            case "number":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_NUMBER_LABEL");
                item = new InputFieldItem(field);
                break;
            case "textarea":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_TEXTAREA_LABEL");
                item = new InputFieldItem(field);
                break;
            case "date":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_DATE_LABEL");
                item = new DateFieldItem(field);
                break;
            case "doodle":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_SIGNATURE_KEY");
                item = new DoodleItem(field);
                break;
            case "separator":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_SEPARATOR_LABEL");
                item = new SeparatorItem(field);
                break;
            case "file":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_FILE_LABEL");
                item = new FileFieldItem(field);
                break;
            case "currency":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_CURRENCY_LABEL");
                item = new CurrencyFieldItem(field);
                break;
            case "signature":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_SIGNATURE_LABEL");
                item = new SignatureFieldItem(field);
                break;
            case "selector":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_SELECTOR_LABEL");
                item = new SelectorFieldItem(field);
                break;
            case "barcode":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_BARCODE_LABEL");
                item = new BarcodeItem(field);
                break;
            case "webview":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_WEBVIEW_LABEL");
                item = new WebViewItem(field);
                break;
            case "info":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_INFO_LABEL");
                item = new InformationFieldItem(field);
                break;
            case "startstop":
                Logger.d(pairLabel, "MY_BUSINESS", "create widget with type key = " + "FIELDS_TYPE_START_STOP_LABEL");
                item = new StartStopItem(field);
                break;
            // Any unrecognised type still produces a widget, so every option that is a JSON object
            // gets an entry in the lists.
            default:
                Logger.d(pairLabel, "MY_BUSINESS", "NotSupportedWidget widget type");
                item = new NotSupportedWidgetItem(field);
                break;
        }
        return item;
    }

    @Override
    public void readFromBundle(@NonNull Bundle in) {
        super.readFromBundle(in);
        // The sub-widget list and the option keys are read back here, under the same keys that
        // writeToParcel stores. The key list and the range map are rebuilt from them.
        mSubWidgetsItemList = in.getParcelableArrayList("mSubWidgetsItemList");
        // Keys are stored separately from the widgets because a Bundle holds the widgets only as a
        // plain parcelable list; pairing by position restores the key-to-widget link.
        ArrayList<String> keys = in.getStringArrayList("mSubWidgetsKeyList");
        mKeySubWidgetsItemList = new ArrayList<>();
        mSubTypeRangeMap = new HashMap<>();
        // If either list is missing, the keyed list and the range map stay empty, and
        // getSubTypeRange then returns -1 for every key.
        if (keys != null && mSubWidgetsItemList != null) {
            // Stops at the shorter list, so with 3 keys and 2 widgets only the first 2 keys are
            // paired and mapped.
            for (int i = 0; i < keys.size() && i < mSubWidgetsItemList.size(); i++) {
                mKeySubWidgetsItemList.add(Pair.create(keys.get(i), mSubWidgetsItemList.get(i)));
                mSubTypeRangeMap.put(keys.get(i), i);
            }
        }
    }

    public ContactFieldItem(@NonNull Parcel in) {
        super(in);
    }

    /**
     * Parcelable factory; every instance it creates goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<ContactFieldItem> CREATOR = new Parcelable.Creator<ContactFieldItem>() {
        public ContactFieldItem createFromParcel(Parcel in) {
            return new ContactFieldItem(in);
        }

        public ContactFieldItem[] newArray(int size) {
            return new ContactFieldItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        // The subclass lists are added to the bundle the parent filled, and the whole bundle is
        // written as a single parcel entry. The keys must stay identical to the ones read in
        // readFromBundle.
        Bundle bundle = super.writeToParcel(new Bundle());
        bundle.putParcelableArrayList("mSubWidgetsItemList", mSubWidgetsItemList);
        // Keys are collected in the order of the keyed list, which matches mSubWidgetsItemList, so
        // position i in both saved lists refers to the same option.
        ArrayList<String> keys = new ArrayList<>();
        for (Pair<String, BaseMBWidgetItem> item : mKeySubWidgetsItemList) {
            keys.add(item.first);
        }
        bundle.putStringArrayList("mSubWidgetsKeyList", keys);
        out.writeBundle(bundle);
    }

    /**
     * Returns the current thread's context class loader, used to load classes,
     * including application classes.
     */
    @Nullable
    @Override
    public ClassLoader getClassLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @Nullable
    public List<BaseMBWidgetItem> getSubWidgetsItemList() {
        return ListUtils.toList(mSubWidgetsItemList);
    }

    @Override
    public void parseData(@Nullable String json) {

    }

    @Nullable
    public List<Pair<String, BaseMBWidgetItem>> getKeySubWidgetsItemList() {
        return ListUtils.toList(mKeySubWidgetsItemList);
    }

    /**
     * Looks up by option key, not by widget class, and returns -1 for unknown keys; with the map
     * {a=0, b=1}, the key b gives 1 and the key c gives -1.
     */
    public int getSubTypeRange(@NonNull String widgetType) {
        return mSubTypeRangeMap.get(widgetType) != null ? mSubTypeRangeMap.get(widgetType) : -1;
    }
}
