/*
 * Holds a set of display conditions parsed from JSON, each keyed by the UUID of the widget it
 * depends on, and combines them into one show-or-hide decision. The JSON constructor fills the map
 * through parseConditions, which turns date objects into epoch-millisecond strings. setType must
 * then give each condition its widget type, because setData picks its update rule from that type.
 * setData and notifyConditionalDisplaySubscribers change the stored user values and the visibility
 * of one condition, and isConditionsValid folds all conditions together with the logical type. The
 * item crosses process boundaries as a single Bundle, written by writeToParcel and read back by
 * readFromBundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay;

import utils.EmergencyAmbientListeningPrefs;

import app.media.DateUtil;
import app.media.StringUtil;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * conditional Display element
 */

public class ConditionalDisplayItem extends Item implements Parcelable {
    // Constants
    private static final String CLASS_NAME = "ConditionalDisplayItem";

    // visibility
    protected boolean isConditionalDisplayEnabled = false;

    //logical Type
    private String logicalType;

    // conditions
    private Map<String, DisplayCondition> mConditions;

    // Constants
    private static final String DATE = "date";
    private static final String TIME = "time";
    private static final String TZD = "tzd";

    /**
     * These are the values of logicalType that isConditionsValid recognizes; any other value,
     * blank included, falls to its last-condition-wins branch.
     */
    private static final String LOGICAL_TYPE_OR = "OR";
    private static final String LOGICAL_TYPE_AND = "AND";

    public static final Parcelable.Creator<ConditionalDisplayItem> CREATOR = new ConditionalDisplayItemCreator();

    /**
     * A null json leaves the item disabled with no conditions. A missing "conditions" object
     * raises JSONException, which is only logged, so mConditions stays null and the item stays
     * disabled. logicalType is read first, so it survives that failure.
     */
    public ConditionalDisplayItem(JSONObject json) {
        super();

        if (json == null) {
            Logger.d(Pair.create(CLASS_NAME, "ConditionalDisplayItem"), "MY_BUSINESSWIDGET", "Instance created with  json = null.");
            return;
        }

        try {
            logicalType = json.optString("logicalType");
            JSONObject conditionsJson = json.getJSONObject("conditions");

            mConditions = parseConditions(conditionsJson);

            // Only a non-empty map enables the display, and every entry the parser dropped counts
            // as absent.
            if (mConditions != null && !mConditions.isEmpty()) {
                isConditionalDisplayEnabled = true;
            }

        } catch (JSONException e) {
            Logger.e(Pair.create(CLASS_NAME, "ConditionalDisplayItem"), e, "MY_BUSINESSWIDGET|CONDITIONAL", "JSONException");
        }

        Logger.d(Pair.create(CLASS_NAME, "ConditionalDisplayItem"), "MY_BUSINESSWIDGET|CONDITIONAL", "logicalType " + logicalType + " isConditionalDisplayEnabled " + isConditionalDisplayEnabled);

    }

    /**
     * Reads a date string and a time string, fills a blank one with a fixed default, and parses
     * the two together with the pattern yyyy-MM-dd HH:mm in the JVM's default time zone, returning
     * epoch milliseconds. For example, a blank time turns the text into the date plus " 00:00",
     * which is midnight of that day. A null object, or text that does not match the pattern, gives
     * 0, which the callers read as no value.
     */
    private long getTimestampFromJsonObject(JSONObject jsonObject) {
        if (jsonObject == null) return 0;
        long timestamp = 0L;

        String dateStr = jsonObject.optString(DATE);
        String timeStr = jsonObject.optString(TIME);
        String tzd = jsonObject.optString(TZD);
        Locale locale = DateUtil.ENGLISH_LOCALE;
        if (StringUtil.isBlank(dateStr)) {
            // default date when none is given
            dateStr = "2017-01-01";
        }
        if (StringUtil.isBlank(timeStr)) {
            // default time when none is given
            timeStr = "00:00";
        }
        // A new formatter is made on each call because SimpleDateFormat keeps parse state and is
        // not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);

        Logger.d(Pair.create("STWDateUtil", "getTimestampFromDateWidget"), "MY_BUSINESSWIDGET",
                "dateString = " + dateStr);
        Date date;
        try {
            date = dateFormat.parse(dateStr + " " + timeStr);
        } catch (Exception e) {
            return timestamp;
        }
        Logger.d(Pair.create("STWDateUtil", "getTimestampFromDateWidget"), "MY_BUSINESSWIDGET",
                "dateConverted = " + date.toString());
        timestamp = date.getTime();
        return timestamp;
    }

    /**
     * Turns each entry of conditionsJson into a condition whose widget UUID is the entry's key,
     * and skips entries that are not JSON objects. The "value" field decides the shape: an array
     * gives several values, a missing or null value gives none, a plain value gives one string, an
     * object under the CUSTOM operator is parsed recursively into nested conditions, and any other
     * object is read as a date. An unknown operator leaves the condition's UUID null, so the blank
     * check at the end drops it from the map.
     */
    private Map<String, DisplayCondition> parseConditions(JSONObject conditionsJson) throws JSONException {
        Map<String, DisplayCondition> conditionMap = new HashMap<>();
        //get conditions
        Iterator<String> keys = conditionsJson.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject conditionJson = conditionsJson.optJSONObject(key);
            if (conditionJson == null) continue;

            DisplayCondition cd;
            //get operator
            String operator = conditionJson.optString("operator");

            //get values
            ArrayList<String> valueArray = new ArrayList<>();
            JSONArray jsonArray = conditionJson.optJSONArray("value");
            if (jsonArray != null) {
                Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition value is array");
                // Array elements may mix types. A non-object is kept as its string form, so 5
                // becomes "5", while an object becomes a timestamp string and is dropped when that
                // timestamp is 0.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject == null) {
                        Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition value is String");
                        //value is string
                        valueArray.add(String.valueOf(jsonArray.get(i)));
                    } else {
                        Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition value is json object contain Date");
                        // value is date
                        long timestamp = getTimestampFromJsonObject(jsonObject);

                        if (timestamp != 0) {
                            valueArray.add(String.valueOf(timestamp));
                        }
                    }

                }

                Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "operator = " + operator);
                Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "values = " + valueArray);

                cd = new DisplayCondition(key, operator, valueArray);
            } else if (conditionJson.isNull("value")) {
                cd = new DisplayCondition(key, operator, (String) null);
            } else {
                JSONObject valueJson = conditionJson.optJSONObject("value");
                if (valueJson == null) {
                    Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition value is String");
                    //value is string
                    cd = new DisplayCondition(key, operator, conditionJson.optString("value"));
                } else if (OperatorEnum.CUSTOM.getName().equals(operator)) {
                    Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition value is json object contain two condition");
                    // value holds nested conditions
                    CustomDisplayConditional customCondition = new CustomDisplayConditional(key, operator);
                    cd = customCondition;
                    customCondition.setCustomConditionMap(parseConditions(valueJson));
                } else {
                    Logger.d(Pair.create(CLASS_NAME, "parseConditions"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition value is json object contain Date");
                    // value is date
                    long timestamp = getTimestampFromJsonObject(valueJson);
                    String value = null;
                    // A timestamp of 0 leaves value null, which the constructor skips, so the
                    // condition ends up with no expected value.
                    if (timestamp != 0) {
                        value = String.valueOf(timestamp);
                    }
                    cd = new DisplayCondition(key, operator, value);
                }
            }
            if (!StringUtil.isBlank(cd.getWidgetUuid())) {
                conditionMap.put(key, cd);
            }
        }
        return conditionMap;
    }

    /**
     * Collects the widget UUID of each condition, which matches its map key, so a caller learns
     * which widgets this item depends on. A null map gives an empty list.
     */
    public List<String> getConditionalDisplayUUIDs() {
        List<String> dependentUUIDs = new ArrayList<>();

        if (mConditions != null && !mConditions.isEmpty()) {
            for (DisplayCondition condition : mConditions.values()) {
                if (condition == null) {
                    Logger.w(Pair.create(CLASS_NAME, "getConditionalDisplayUUIDs"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition is null, that should not happen here!");
                    continue;
                }
                dependentUUIDs.add(condition.getWidgetUuid());
            }
        }
        return dependentUUIDs;
    }

    public boolean isConditionalDisplayEnabled() {
        return isConditionalDisplayEnabled;
    }

    /**
     * A condition counts as met only when EmergencyAmbientListeningPrefs.isValid returns true for
     * it without throwing and its widget is visible. With OR the result starts false and stops at
     * the first met condition. With AND it starts true and stops at the first unmet one. Any other
     * logical type, blank included, starts true and each condition overwrites the result, so the
     * outcome is that of the last condition in the map's iteration order. With no conditions, OR
     * gives false and every other type gives true.
     */
    public boolean isConditionsValid() {
        Logger.d(Pair.create(CLASS_NAME, "isConditionsValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "logicalType " + logicalType);
        boolean isValid = StringUtil.isBlank(logicalType) ? true : !logicalType.equals(LOGICAL_TYPE_OR);
        for (DisplayCondition condition : mConditions.values()) {
            if (condition == null) {
                Logger.w(Pair.create(CLASS_NAME, "isConditionsValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition is null, that should not happen here!");
                continue;
            }

            // An exception from the check is logged and counts as unmet, so it fails an AND but
            // cannot block an OR on its own.
            boolean isDisplayConditionValid = false;
            try {
                isDisplayConditionValid = EmergencyAmbientListeningPrefs.isValid(condition);
            } catch (Exception e) {
                Logger.e(Pair.create(CLASS_NAME, "isConditionsValid"), e, "MY_BUSINESSWIDGET|CONDITIONAL", "An error occurred while check validity of conditional display ");
            }
            Logger.d(Pair.create(CLASS_NAME, "isConditionsValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "isDisplayConditionValid " + isDisplayConditionValid);
            Logger.d(Pair.create(CLASS_NAME, "isConditionsValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "isWidgetVisible " + condition.isWidgetVisible());

            if (!StringUtil.isBlank(logicalType) && logicalType.equals(LOGICAL_TYPE_OR)) {
                isValid = isValid | (isDisplayConditionValid && condition.isWidgetVisible());
                if (isValid) break;
            } else if (!StringUtil.isBlank(logicalType) && logicalType.equals(LOGICAL_TYPE_AND)) {
                // For example, with AND, a met condition A keeps true&true=true, and an unmet B
                // then gives false and ends the loop.
                isValid = isValid & (isDisplayConditionValid && condition.isWidgetVisible());
                if (!isValid) break;
            } else {
                if (isDisplayConditionValid && condition.isWidgetVisible()) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            }
        }
        Logger.d(Pair.create(CLASS_NAME, "isConditionsValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "isValid " + isValid);
        return isValid;
    }

    /**
     * Records the visibility of the widget with this UUID so that isConditionsValid can require
     * it; an unknown UUID is ignored.
     */
    public void notifyConditionalDisplaySubscribers(String widgetUuid, boolean isWidgetVisible) {
        Logger.d(Pair.create(CLASS_NAME, "setParentVisibility"), "MY_BUSINESSWIDGET|CONDITIONAL", " uuid " + widgetUuid + " isVisible " + isWidgetVisible);
        //find condition by uuid
        DisplayCondition condition = mConditions.get(widgetUuid);
        if (condition != null) {
            condition.setWidgetVisibility(isWidgetVisible);
        }
    }

    /**
     * The whole state goes into one Bundle under keys that readFromBundle reads back, so the key
     * names must stay in step with it.
     */
    @Override
    public void writeToParcel(Parcel out, int arg1) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mConditions", (Serializable) mConditions);
        bundle.putString("mLogicalType", logicalType);
        bundle.putBoolean("isConditionalDisplayEnabled", isConditionalDisplayEnabled);
        out.writeBundle(bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Feeds a widget's current input into its condition's user values, using the update rule for
     * the widget type set earlier through setType. For selector types, extras is a Boolean telling
     * whether valueText was selected. For a STARTSTOP condition with the CUSTOM operator, extras
     * is a String naming the nested condition. A UUID with no condition is ignored.
     */
    public void setData(String uuid, String valueText, Object extras) {
        DisplayCondition condition = mConditions.get(uuid);
        if (condition == null) {
            Logger.w(Pair.create(CLASS_NAME, "setData"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition is null");
            return;
        }
        if (StringUtil.isBlank(condition.getWidgetType().toString())) {
            Logger.w(Pair.create(CLASS_NAME, "setData"), "MY_BUSINESSWIDGET|CONDITIONAL", "the type is not supported");
            return;
        }
        switch (condition.getWidgetType()) {
            // Checkboxes allow several choices, so each selection toggles its own value without
            // touching the others.
            case SELECTOR_CHECKBOX:
            case SELECTOR_CHECKBOXGROUP:
                if ((Boolean) extras) {
                    condition.addUserValue(valueText);
                } else {
                    condition.removeUserValue(valueText);
                }
                break;
            // A radio group holds one choice: a selection replaces the previous value, and a
            // deselection changes nothing.
            case SELECTOR_RADIOGROUP:
                if ((Boolean) extras) {
                    condition.resetTempValue();
                    condition.addUserValue(valueText);
                }
                break;
            // A dropdown selection replaces the previous value, and a deselection removes it.
            case SELECTOR_DROPDOWN:
                if ((Boolean) extras) {
                    condition.resetTempValue();
                    condition.addUserValue(valueText);
                } else {
                    condition.removeUserValue(valueText);
                }
                break;
            // Free-input widgets keep only the latest value. A blank value leaves the set empty
            // because addUserValue ignores it.
            case TEXT:
            case NUMBER:
            case PHONENUMBER:
            case TEXTAREA:
            case EMAIL:
            case SIGNATURE:
            case BARCODE:
            case QRCODE:
            case NFC:
            case FILE:
                condition.resetTempValue();
                condition.addUserValue(valueText);
                break;
            // A value of "0" clears the date without adding a new one.
            case DATE:
                condition.resetTempValue();
                if (!valueText.equals("0")) {
                    condition.addUserValue(valueText);
                }
                break;
            case STARTSTOP:
                // A CUSTOM STARTSTOP condition sends the value to the nested condition named by
                // extras instead of storing it on itself.
                if (condition.getOperator() == OperatorEnum.CUSTOM) {
                    ((CustomDisplayConditional) condition).setData(((String) extras), valueText);
                } else {
                    condition.resetTempValue();
                    condition.addUserValue(valueText);
                }
                break;
            // The text "N/A" clears the amount without storing a new one.
            case CURRENCY:
                condition.resetTempValue();
                if (!"N/A".equals(valueText))
                    condition.addUserValue(valueText);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the widget type of the condition for this UUID. An unsupported type removes the
     * condition from the map, so it no longer counts in isConditionsValid or in
     * getConditionalDisplayUUIDs. An unknown UUID does nothing.
     */
    public void setType(String uuid, String type) {
        Logger.d(Pair.create(CLASS_NAME, "setType"), "MY_BUSINESSWIDGET|CONDITIONAL", " uuid " + uuid + " type " + type);
        DisplayCondition condition = mConditions.get(uuid);

        if (condition != null && !condition.setWidgetType(type)) {
            Logger.d(Pair.create(CLASS_NAME, "setType"), "MY_BUSINESSWIDGET|CONDITIONAL", " remove  " + uuid + " from Conditions list");
            mConditions.remove(uuid);
        }
    }

    /**
     * Restores the three fields written by writeToParcel and replaces the current state.
     */
    public void readFromBundle(Bundle bundle) {
        mConditions = (Map<String, DisplayCondition>) bundle.getSerializable("mConditions");
        logicalType = bundle.getString("mLogicalType");
        isConditionalDisplayEnabled = bundle.getBoolean("isConditionalDisplayEnabled");
    }

    /**
     * The Bundle is read with the thread's context class loader so that the classes of the stored
     * map can be loaded.
     */
    public ConditionalDisplayItem(Parcel in) {
        Bundle bundle = in.readBundle(Thread.currentThread().
                getContextClassLoader());
        readFromBundle(bundle);
    }
}
