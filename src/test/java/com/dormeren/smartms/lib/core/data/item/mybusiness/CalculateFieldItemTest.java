package com.dormeren.smartms.lib.core.data.item.mybusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A process form's calculated field (data item form): the formula JSON resolved with multiply and
 * divide first and subtractions left to right, "N/A" when the operands cannot give a number, and
 * divisor widgets flagged for the form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalculateFieldItemTest {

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
    public void formulaKeepsPrecedenceAndSubtractsLeftToRight() throws JSONException {
        // 20 - qty - 2 + price * 3 / 2
        CalculateFieldItem item = new CalculateFieldItem(new JSONArray()
                .put(scalar("20")).put(operator("SUBTRACT"))
                .put(widget("qty")).put(operator("SUBTRACT"))
                .put(scalar("2")).put(operator("ADD"))
                .put(widget("price")).put(operator("MULTIPLY"))
                .put(scalar("3")).put(operator("DIVIDE"))
                .put(scalar("2")));
        assertFalse(item.isAllOperandScalar());
        assertTrue(item.isOperand("price"));
        item.refreshOperandValueList("qty", "3");
        item.refreshOperandValueList("price", "7");

        // 20 - 3 - 2 + 21 / 2 = 15 + 10.50
        assertEquals("25.50", item.getCalculateFormulaValue(2));
        // computed again after a change, from the kept lists
        item.refreshOperandValueList("qty", "10");
        assertEquals("18.50", item.getCalculateFormulaValue(2));
    }

    @Test
    public void notCalculatedForZeroDivisorMixedCurrenciesOrABlankOperandWithoutCurrency() throws JSONException {
        CalculateFieldItem item = new CalculateFieldItem(new JSONArray()
                .put(widget("a")).put(operator("DIVIDE")).put(widget("b")));
        item.refreshOperandValueList("a", "5");
        // b still at its initial 0
        assertEquals(CalculateFieldItem.NOT_CALCULATE, item.getCalculateFormulaValue(2));
        item.refreshOperandValueList("b", "4");
        assertEquals("1.25", item.getCalculateFormulaValue(2));

        CalculateFieldItem sum = new CalculateFieldItem(new JSONArray()
                .put(widget("x")).put(operator("ADD")).put(widget("y")));
        sum.refreshOperandValueList("x", "1");
        sum.refreshOperandValueList("y", "");
        // blank y without a currency stops the calculation; with a currency it counts as 0
        assertEquals(CalculateFieldItem.NOT_CALCULATE, sum.getCalculateFormulaValue(2));
        sum.refreshOperandCurrencyTypeList("y", "EUR");
        assertEquals("1", sum.getCalculateFormulaValue(2));
        sum.refreshOperandCurrencyTypeList("x", "USD");
        assertEquals(CalculateFieldItem.NOT_CALCULATE, sum.getCalculateFormulaValue(2));
        // one shared currency, but not the field's own
        sum.refreshOperandCurrencyTypeList("x", "EUR");
        sum.setCalculateCurrency("USD");
        assertEquals(CalculateFieldItem.NOT_CALCULATE, sum.getCalculateFormulaValue(2));
        sum.setCalculateCurrency("EUR");
        assertEquals("1", sum.getCalculateFormulaValue(2));
    }

    @Test
    public void widgetsRightAfterADivideAreFlaggedAndScalarsLeftOut() throws JSONException {
        CalculateFieldItem item = new CalculateFieldItem(new JSONArray()
                .put(widget("a")).put(operator("DIVIDE")).put(widget("b"))
                .put(operator("MULTIPLY")).put(scalar("2")).put(operator("ADD")).put(widget("c")));

        List<Pair<String, Boolean>> operands = item.getUuidOperandList();

        assertEquals(3, operands.size());
        assertEquals(Pair.create("a", true), operands.get(0));
        assertEquals(Pair.create("b", false), operands.get(1));
        assertEquals(Pair.create("c", true), operands.get(2));
    }
}
