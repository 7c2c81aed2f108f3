/*
 * A display condition whose value is a map of nested conditions, each keyed by its widget UUID.
 * The parser builds one for the CUSTOM operator and attaches the nested map, which marks each
 * nested condition as a DATE widget. ConditionalDisplayItem.setData then routes STARTSTOP input
 * here by nested UUID.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay;

import app.media.StringUtil;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.util.Map;

public class CustomDisplayConditional extends DisplayCondition {

    private static final String CLASS_NAME = "CustomDisplayConditional";

    // conditions
    private Map<String, DisplayCondition> mCustomConditionMap;

    /**
     * The empty value leaves this condition's own expected-value set empty, since its expectations
     * live in the nested map.
     */
    public CustomDisplayConditional(String uuid, String operator) {
        super(uuid, operator, "");
    }

    public Map<String, DisplayCondition> getCustomConditionMap() {
        return mCustomConditionMap;
    }

    /**
     * Nested entries with a blank UUID are left untyped, and setData here later ignores them.
     */
    public void setCustomConditionMap(Map<String, DisplayCondition> customConditionMap) {
        this.mCustomConditionMap = customConditionMap;
        // List on all items and update WidgetType
        if (customConditionMap != null && customConditionMap.size() > 0) {
            for (DisplayCondition displayCondition : this.mCustomConditionMap.values()) {
                if (displayCondition != null && !StringUtil.isBlank(displayCondition.getWidgetUuid())) {
                    displayCondition.setWidgetType(WidgetTypeEnum.DATE.getName());
                }
            }
        }
    }

    /**
     * Replaces the user value of one nested condition, and a value of "0" clears it without adding
     * anything. A missing or empty nested map, an unknown UUID or an untyped condition leaves
     * everything unchanged.
     */
    public void setData(String uuid, String value) {
        if (mCustomConditionMap != null && mCustomConditionMap.size() > 0) {
            DisplayCondition condition = mCustomConditionMap.get(uuid);
            if (condition == null) {
                Logger.w(Pair.create(CustomDisplayConditional.CLASS_NAME, "setData"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition is null ");
                return;
            }
            if (condition.getWidgetType() == null || StringUtil.isBlank(condition.getWidgetType().toString())) {
                Logger.w(Pair.create(CustomDisplayConditional.CLASS_NAME, "setData"), "MY_BUSINESSWIDGET|CONDITIONAL", "the type is not supported ");
                return;
            }

            condition.resetTempValue();
            if (!value.equals("0")) {
                condition.addUserValue(value);
            }
        }
    }

    /**
     * Lists the nested conditions after this condition's own fields, skipping entries that have no
     * UUID.
     */
    @Override
    public String toString() {
        String res = "";
        res += "\nmWidgetUuid :" + mWidgetUuid + "\n" +
                "Operator " + mOperator + "\n" +
                "WidgetType " + mWidgetType + "\n" +
                "isWidgetVisible " + isWidgetVisible + "\n" +
                "mCustomConditionMap [ ";
        // Skipped when no nested map was set.
        if (mCustomConditionMap != null) {
            for (DisplayCondition cd : mCustomConditionMap.values()) {
                if (cd == null || StringUtil.isBlank(cd.getWidgetUuid()))
                    continue;
                res += "---------------------\n" + cd.toString() + " ";
            }
        }
        res += "]";
        return res;
    }
}
