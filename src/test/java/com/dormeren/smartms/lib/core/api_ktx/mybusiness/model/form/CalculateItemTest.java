package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A form's calculated field: the formula JSON of a number or currency widget, resolved with
 * multiply and divide before add and subtract, and left empty when it cannot give a number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalculateItemTest {

    private static JSONObject widget(String uuid) throws JSONException {
        return new JSONObject().put("type", "operand").put("valueType", "widget").put("value", uuid);
    }

    private static JSONObject scalar(String value) throws JSONException {
        return new JSONObject().put("type", "operand").put("valueType", "scalar").put("value", value);
    }

    private static JSONObject operator(String name) throws JSONException {
        return new JSONObject().put("type", "operator").put("value", name);
    }

    @Test
    public void formulaOfWidgetsAndScalarsKeepsPrecedenceAndRoundsDivision() throws JSONException {
        // price + 2 * qty - total / 3
        CalculateItem item = new CalculateItem(new JSONArray()
                .put(widget("price")).put(operator("ADD"))
                .put(scalar("2")).put(operator("MULTIPLY"))
                .put(widget("qty")).put(operator("SUBTRACT"))
                .put(widget("total")).put(operator("DIVIDE"))
                .put(scalar("3")));
        assertFalse(item.isAllOperandScalar());
        item.refreshOperandValueList("price", "10");
        item.refreshOperandValueList("qty", "4");
        item.refreshOperandValueList("total", "10");

        assertEquals("14.67", item.getCalculateFormulaValue(2));
        // the stored lists stay whole, so the field can be computed again after a change
        item.refreshOperandValueList("qty", "1");
        assertEquals("8.67", item.getCalculateFormulaValue(2));
    }

    @Test
    public void noNumberForZeroDivisorUnavailableOperandOrMixedCurrencies() throws JSONException {
        CalculateItem item = new CalculateItem(new JSONArray()
                .put(widget("a")).put(operator("DIVIDE")).put(widget("b")));
        item.refreshOperandValueList("a", "5");
        assertEquals("", item.getCalculateFormulaValue(2));

        item.refreshOperandValueList("b", "N/A");
        assertEquals("", item.getCalculateFormulaValue(2));

        item.refreshOperandValueList("b", "2");
        item.refreshOperandCurrencyTypeList("a", "EUR");
        item.refreshOperandCurrencyTypeList("b", "USD");
        assertFalse(item.isTheSameCurrencyType());
        assertEquals("", item.getCalculateFormulaValue(2));

        item.refreshOperandCurrencyTypeList("b", "EUR");
        assertTrue(item.isTheSameCurrencyType());
        assertEquals("2.50", item.getCalculateFormulaValue(2));
    }
}
