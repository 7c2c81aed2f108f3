/*
 * Pairs the expected values for one widget with the values the user has entered, together with the
 * comparison operator, the widget's type and whether the widget is visible. The expected values
 * are fixed at construction. Callers replace or change the user values as input arrives and
 * compare the two sets through isEqual or the getters. The whole state is written to and read from
 * a Parcel as one Bundle.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay;

import app.media.StringUtil;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DisplayCondition implements Parcelable {

    private static final String CLASS_NAME = "DisplayCondition";
    // Uuid of item
    protected String mWidgetUuid;
    //operator
    protected OperatorEnum mOperator;
    // widget type
    protected WidgetTypeEnum mWidgetType;
    // visibility of the widget
    protected boolean isWidgetVisible = true;

    // item values
    private Set<String> mValuesSet = new HashSet<>();

    // field to store User value
    private Set<String> mUserValuesSet = new HashSet<>();

    /**
     * The operator is parsed by enum constant name before anything else is set, so an unknown
     * operator leaves both the operator and the widget UUID null, which is how the parser drops
     * the condition. A blank value gives an empty expected set.
     */
    public DisplayCondition(String widgetUuid, String operator, String value) {
        try {
            this.mOperator = OperatorEnum.valueOf(operator);
            this.mWidgetUuid = widgetUuid;
            this.mValuesSet.clear();
            if (!StringUtil.isBlank(value)) {
                this.mValuesSet.add(value);
            }
        } catch (IllegalArgumentException iae) {
            Logger.e(Pair.create(CLASS_NAME, "DisplayCondition"), iae, "MY_BUSINESSWIDGET|CONDITIONAL",
                    "not supported yet operator  :" + operator);
        }
    }

    /**
     * Works like the single-value constructor, but every list entry becomes an expected value, and
     * duplicates collapse because the values are kept in a set.
     */
    public DisplayCondition(String widgetUuid, String operator, List<String> valueArray) {
        try {
            this.mOperator = OperatorEnum.valueOf(operator);
            this.mWidgetUuid = widgetUuid;
            this.mValuesSet.clear();
            mValuesSet.addAll(valueArray);
        } catch (IllegalArgumentException iae) {
            Logger.e(Pair.create(CLASS_NAME, "DisplayCondition"), iae, "MY_BUSINESSWIDGET|CONDITIONAL",
                    "not supported yet operator  :" + operator);
        }
    }

    /**
     * Blank values are ignored, so a cleared input leaves no entry.
     */
    public void addUserValue(String value) {
        if (StringUtil.isBlank(value)) return;
        mUserValuesSet.add(value);
    }

    public OperatorEnum getOperator() {
        return mOperator;
    }

    /**
     * Both set getters return copies, so callers cannot change the stored sets through them.
     */
    public Set<String> getUserValuesSet() {
        return new HashSet<>(mUserValuesSet);
    }

    public Set<String> getValuesSet() {
        return new HashSet<>(mValuesSet);
    }

    public WidgetTypeEnum getWidgetType() {
        return mWidgetType;
    }

    public String getWidgetUuid() {
        return mWidgetUuid;
    }

    /**
     * True when both sets hold the same strings, whatever the order or repetition: expected
     * {"a","b"} matches user input "b" then "a", while {"a"} does not match an empty set.
     */
    public boolean isEqual() {
        return mValuesSet.equals(mUserValuesSet);
    }

    public boolean isWidgetVisible() {
        return isWidgetVisible;
    }

    public void removeUserValue(String value) {
        if (value == null) return;
        mUserValuesSet.remove(value);
    }

    /**
     * Clear mUserValuesSet
     */
    public void resetTempValue() {
        mUserValuesSet.clear();
    }

    public void setOperator(OperatorEnum operator) {
        this.mOperator = operator;
    }

    /**
     * When the name matches no constant, this returns false and keeps the previous type;
     * ConditionalDisplayItem.setType removes the condition in that case.
     */
    public boolean setWidgetType(String type) {
        try {
            // Matching is case-insensitive, so "date" maps to DATE; the root locale is used for
            // upper-casing.
            this.mWidgetType = WidgetTypeEnum.valueOf(type.toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException iae) {
            Logger.d(Pair.create(CLASS_NAME, "setWidgetType"), "MY_BUSINESSWIDGET|CONDITIONAL",
                    "not supported yet Type  :" + type);
            return false;
        }

    }

    public void setWidgetUuid(String uuid) {
        this.mWidgetUuid = uuid;
    }

    public void setWidgetVisibility(boolean isVisible) {
        this.isWidgetVisible = isVisible;
    }

    @Override
    public String toString() {
        String res = "";
        res += "\nmWidgetUuid :" + mWidgetUuid + "\n" +
                "Operator " + mOperator + "\n" +
                "WidgetType " + mWidgetType + "\n" +
                "isWidgetVisible " + isWidgetVisible + "\n" +
                "mValuesSet " + mValuesSet + "\n" +
                "mUserValuesSet " + mUserValuesSet;
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DisplayCondition> CREATOR
            = new DisplayConditionCreator();

    /**
     * Enums are stored by their name string and sets as lists; the Parcel constructor turns both
     * back.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("mWidgetUuid", mWidgetUuid);
        bundle.putBoolean("isWidgetVisible", isWidgetVisible);
        // The operator is null after an unsupported operator; it is then left out.
        if (mOperator != null)
            bundle.putString("Operator", mOperator.getName());
        if (mWidgetType != null)
            bundle.putString("WidgetType", mWidgetType.getName());
        bundle.putStringArrayList("mValuesSet", new ArrayList<>(mValuesSet));
        bundle.putStringArrayList("mUserValuesSet", new ArrayList<>(mUserValuesSet));
        out.writeBundle(bundle);
    }

    /**
     * A missing operator or type key leaves that field null, and an absent or empty list keeps the
     * initial empty set.
     */
    public DisplayCondition(Parcel in) {
        Bundle bundle = in.readBundle(Thread.currentThread().
                getContextClassLoader());
        mWidgetUuid = bundle.getString("mWidgetUuid");
        isWidgetVisible = bundle.getBoolean("isWidgetVisible");
        String operator = bundle.getString("Operator");
        if (operator != null)
            mOperator = OperatorEnum.valueOf(operator);
        String widgetType = bundle.getString("WidgetType");
        if (widgetType != null)
            mWidgetType = WidgetTypeEnum.valueOf(widgetType);
        List<String> list;
        list = bundle.getStringArrayList("mValuesSet");
        if (list != null && !list.isEmpty())
            mValuesSet = new HashSet<>(list);
        list = bundle.getStringArrayList("mUserValuesSet");
        if (list != null && !list.isEmpty())
            mUserValuesSet = new HashSet<>(list);
    }
}
