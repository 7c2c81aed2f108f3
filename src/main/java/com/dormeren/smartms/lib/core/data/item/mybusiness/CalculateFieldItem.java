/*
 * Evaluates an arithmetic formula built from a JSON token array of operands and operators,
 * applying multiply and divide before add and subtract. Operands can be widget references, widget
 * operands whose formula type is tableColumnSum, or literal scalars. The constructor fills three
 * lists: operand keys with their current values, widget keys with currency codes, and the operator
 * sequence, where operator i joins operand i and i+1. Callers push live values and currencies
 * through the two refresh methods, and optionally a target currency through setCalculateCurrency,
 * then call getCalculateFormulaValue. That call returns a decimal string, or "N/A" when currencies
 * differ, a divisor is zero or blank, or a required value is missing. The lists and mCurrency
 * round-trip through a Parcel in a fixed order.
 */
package com.dormeren.smartms.lib.core.data.item.mybusiness;

import app.media.StringUtil;
import app.voip3.BeaconIdFormatter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.item.Item;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances come either from the formula JSON array or from a Parcel, and the Parcel path replaces
 * all three lists and mCurrency.
 */
public class CalculateFieldItem extends Item implements Parcelable {

    private static final String CLASS_NAME = "CalculateFieldItem";

    public static final String ZERO = "0";

    //Special value returned when the formula cannot be calculated
    public static final String NOT_CALCULATE = "N/A";

    /**
     * Currency marker for a widget operand whose currency has not been set; the constructor gives
     * it to every widget operand, and currency checks skip it.
     */
    public static final String NO_CURRENCY = "noCurrency";

    /**
     * Operand key and current value as a decimal string, in formula order; scalars use the key
     * "scalar" and carry their literal, widget operands start at "0" until refreshOperandValueList
     * replaces them.
     */
    private ArrayList<Pair<String /*widget uuid*/, String/*widget value*/>> operandValueList = new ArrayList<>();
    /**
     * Holds entries for widget operands only, since scalars get none, so its indices do not line
     * up with operandValueList and every lookup goes by key.
     */
    private ArrayList<Pair<String /*widget uuid*/, String/*widget currency*/>> operandCurrencyTypeList = new ArrayList<>();
    /**
     * Operator tokens such as ADD, SUBTRACT, MULTIPLY and DIVIDE; the resolvers expect one fewer
     * operator than operands.
     */
    private ArrayList<String> operatorList = new ArrayList<>();

    /**
     * Optional currency that every widget currency must match; null or blank means no such
     * constraint.
     */
    private String mCurrency;

    public CalculateFieldItem(JSONArray jsonArray) {

        // A null array leaves all lists empty, so getCalculateFormulaValue later returns "0".
        if (jsonArray == null) {
            Logger.d(Pair.create(CLASS_NAME, "CalculateFieldItem"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Instance created with json = null");
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject item = jsonArray.optJSONObject(i);
            // Tokens whose type is neither operand nor operator, and operands with another
            // valueType, are ignored.
            String type = item.optString("type");

            if (type.equals("operand")) {

                String valueType = item.optString("valueType");
                if (valueType.equals("widget")) {

                    if (item.has("formula")) {
                        JSONObject data = item.optJSONObject("formula");

                        // A tableColumnSum formula with parameters keys the operand by the
                        // formatted table and column ids instead of the token's value; without
                        // parameters it falls through to the plain widget case below.
                        if (data != null && !JSONObject.NULL.equals(data) && "tableColumnSum".equals(data.optString("formulaType"))) {
                            JSONObject widgetParams = data.optJSONObject("parameters");
                            if (widgetParams != null) {
                                String tableUuid = widgetParams.optString("tableUuid");
                                String columnUuid = widgetParams.optString("columnUuid");
                                BigDecimal value = new BigDecimal(0);
                                Pair<String, String> valueItem = Pair.create(BeaconIdFormatter.formatId(tableUuid, "columnUuid", columnUuid), String.valueOf(value));
                                operandValueList.add(valueItem);
                                Pair<String, String> currencyItem = new Pair<>(BeaconIdFormatter.formatId(tableUuid, "columnUuid", columnUuid), "noCurrency");
                                operandCurrencyTypeList.add(currencyItem);
                                continue;
                            }
                        }
                    }

                    // Plain widget operand: the uuid in value is the key that callers later pass
                    // to the refresh methods.
                    String uuid = item.optString("value");
                    BigDecimal value = new BigDecimal(0);
                    Pair<String, String> valueItem = new Pair<>(uuid, String.valueOf(value));
                    Pair<String, String> currencyItem = new Pair<>(uuid, "noCurrency");
                    operandValueList.add(valueItem);
                    operandCurrencyTypeList.add(currencyItem);
                } else if (valueType.equals("scalar")) {
                    String value = item.optString("value");
                    // The literal stays a string and is parsed with new BigDecimal only at
                    // calculation time, so a non-numeric literal throws NumberFormatException
                    // there.
                    Pair<String, String> valueItem = new Pair<>("scalar", value);
                    operandValueList.add(valueItem);
                }
            } else if (type.equals("operator")) {
                String value = item.optString("value");
                operatorList.add(value);
            }
        }
    }

    /**
     * The first entry with this key decides; a key with no entry, which covers every scalar,
     * counts as having a currency.
     */
    private boolean isNoCurrencyTypeWidget(String uuid) {

        for (Pair<String, String> item : operandCurrencyTypeList) {
            if (item.first.equals(uuid)) {
                return item.second.equals(NO_CURRENCY);
            }
        }
        return false;
    }

    /**
     * Skips noCurrency entries, takes the first real currency as the reference and fails on any
     * different one; a set mCurrency must also equal that reference unless no widget has a
     * currency yet. E.g. [USD, noCurrency, USD] passes, [USD, EUR] fails, [USD] with mCurrency EUR
     * fails.
     */
    private boolean isTheSameCurrencyType() {

        String previousCurrency = NO_CURRENCY;
        boolean currencyTypeIsTheSame = true;
        for (Pair<String, String> item : operandCurrencyTypeList) {
            if (NO_CURRENCY.equals(item.second)) {
                continue;
            } else if (NO_CURRENCY.equals(previousCurrency)) {
                previousCurrency = item.second;
            } else if (!previousCurrency.equals(item.second)) {
                currencyTypeIsTheSame = false;
                break;
            }

        }
        if (!StringUtil.isBlank(mCurrency) && currencyTypeIsTheSame) {
            currencyTypeIsTheSame = mCurrency.equals(previousCurrency) || NO_CURRENCY.equals(previousCurrency);
        }
        return currencyTypeIsTheSame;
    }

    /**
     * Resolve the formula from operands and operators
     *
     * @param operandList  list of operands values
     * @param operatorList list of operators
     * @return resolving formula result
     */
    private BigDecimal resolveFormula(List<BigDecimal> operandList, List<String> operatorList, int scale) {

        if (!(operandList != null && operatorList != null)) {
            Logger.w(Pair.create(CLASS_NAME, "resolveFormula"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Cannot resolve formula");
            return null;
        }

        // Both passes edit the given lists in place, so callers must pass copies; scale only
        // affects division.
        Pair<List<BigDecimal>, List<String>> operandAndOperatorLists = resolveMultiplicationAndDivision(operandList, operatorList, 0, scale);
        return resolveSubstractionAndAddition(operandAndOperatorLists.first, operandAndOperatorLists.second, 0);
    }

    /**
     * Search if there is an operation like MULTIPLICATION and DIVISION in the formula, resolve it and update
     * the operands and operators lists
     *
     * @param operandList  list of operands values
     * @param operatorList list of operators
     * @param operatorPosition current calculating operation
     * @return updated operands and operators lists
     */
    private Pair<List<BigDecimal>, List<String>> resolveMultiplicationAndDivision(List<BigDecimal> operandList, List<String> operatorList, int operatorPosition, int scale) {

        if (!(operandList != null && operatorList != null)) {
            Logger.w(Pair.create(CLASS_NAME, "resolveMultiplicationAndDivision"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Cannot resolve formula");
            return null;
        }
        // Stops once the position passes the last operator; with no operators the lists are
        // returned unchanged.
        if (operatorList.isEmpty() || operatorPosition == operatorList.size()) {
            return new Pair<>(operandList, operatorList);
        }

        BigDecimal calculatingOperationResult = new BigDecimal(0);
        String operation = operatorList.get(operatorPosition);

        if ("MULTIPLY".equals(operation) || "DIVIDE".equals(operation)) {
            BigDecimal num1 = operandList.get(operatorPosition);
            BigDecimal num2 = operandList.get(operatorPosition + 1);

            if ("MULTIPLY".equals(operation)) {
                calculatingOperationResult = num1.multiply(num2);
            } else if ("DIVIDE".equals(operation)) {
                // Division rounds half-up to the given scale, e.g. 2/3 at scale 2 gives 0.67;
                // getCalculateFormulaValue returns N/A before this point when the operand right
                // after a DIVIDE is zero or blank.
                calculatingOperationResult = num1.divide(num2, scale, RoundingMode.HALF_UP);
            }

            // The right operand is removed first so the left index stays valid, then the result
            // takes the left operand's slot.
            operandList.remove(operatorPosition + 1);
            operandList.remove(operatorPosition);
            operatorList.remove(operatorPosition);

            operandList.add(operatorPosition, calculatingOperationResult);

            // Recursing at the same position folds chains left to right: [8,2,2] with [DIVIDE,
            // MULTIPLY] becomes [4,2] then [8], carrying the division's scale.
            return resolveMultiplicationAndDivision(operandList, operatorList, operatorPosition, scale);
        }

        // Addition and subtraction are skipped here and left for the second pass.
        return resolveMultiplicationAndDivision(operandList, operatorList, operatorPosition + 1, scale);
    }

    /**
     * Search if there is an operation like SUBTRACTION and ADDITION in the formula, resolve it and update
     * the operands and operators lists
     *
     * @param operandList  list of operands values
     * @param operatorList list of operators
     * @param operatorPosition current calculating operation
     * @return final result after resolving all operations in the formula
     */
    private BigDecimal resolveSubstractionAndAddition(List<BigDecimal> operandList, List<String> operatorList, int operatorPosition) {

        if (!(operandList != null && operatorList != null)) {
            Logger.w(Pair.create(CLASS_NAME, "resolveSubstractionAndAddition"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Cannot resolve formula");
            return null;
        }
        // With no operators left the answer is the sole operand; an empty operand list logs an
        // error and yields 0.
        if (operatorList.isEmpty()) {
            if (operandList.isEmpty()) {
                Logger.e(Pair.create(CLASS_NAME, "resolveSubstractionAndAddition"), "CALCULATE|MY_BUSINESSWIDGET",
                        "An error occurred when trying to resolve mathematical formula");
                return new BigDecimal(0);
            }
            return operandList.get(0);
        }

        BigDecimal calculatingOperationResult;
        String operation = operatorList.get(operatorPosition);

        // Subtraction is applied immediately at this position, which keeps runs of SUBTRACT
        // left-associative.
        if ("SUBTRACT".equals(operation)) {
            BigDecimal op1 = operandList.get(operatorPosition);
            BigDecimal op2 = operandList.get(operatorPosition + 1);

            calculatingOperationResult = op1.subtract(op2);

            operandList.remove(operatorPosition + 1);
            operandList.remove(operatorPosition);
            operatorList.remove(operatorPosition);

            // If operators remain, the difference replaces the two operands and evaluation
            // continues at the same position; otherwise it is the final value. E.g. 10 - 4 + 2: 6
            // is reinserted, then ADD gives 8.
            if (operatorPosition < operatorList.size()) {
                operandList.add(operatorPosition, calculatingOperationResult);
                return resolveSubstractionAndAddition(operandList, operatorList, operatorPosition);
            }
            return calculatingOperationResult;
        } else if ("ADD".equals(operation)) {
            BigDecimal op2 ;
            // Addition first evaluates everything to its right as one value by recursion; since
            // subtractions there fold left to right, a + b - c equals a + (b - c). When ADD is the
            // last operator its right operand is taken directly.
            if (operatorPosition < operatorList.size() - 1)
                op2 = resolveSubstractionAndAddition(operandList, operatorList, operatorPosition + 1);
            else {
                op2 = operandList.get(operatorPosition + 1);
                operandList.remove(operatorPosition + 1);
            }

            // The recursive call has already consumed every operand right of this position, so
            // this index still holds the left operand.
            BigDecimal op1 = operandList.get(operatorPosition);

            operandList.remove(operatorPosition);
            operatorList.remove(operatorPosition);

            return op1.add(op2);
        } else {
            //impossible case, the multiplication and division operations are already resolved
            Logger.e(Pair.create(CLASS_NAME, "resolveSubstractionAndAddition"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Cannot resolve formula, an unexpected operator detected");
            return null;
        }
    }

    public String getCalculateFormulaValue(int scale) {

        BigDecimal formulaResult;

        if (!(operandValueList != null && operatorList != null))
            return null;
        /*wrong operation if user select not the same currency type */
        if (!isTheSameCurrencyType()) {
            Logger.d(Pair.create(CLASS_NAME, "getCalculateFormulaValue"), "CALCULATE|MY_BUSINESSWIDGET",
                    " the widget not have the same currency");
            // Mismatched currencies end the calculation before any value is parsed.
            return NOT_CALCULATE;
        }

        formulaResult = new BigDecimal(0);
        ArrayList<BigDecimal> resolvedValueList = new ArrayList<>();
        // Converts the string values to BigDecimals in formula order, leaving early with N/A if
        // any operand already holds N/A.
        for (int i = 0; i < operandValueList.size(); i++) {
            Pair<String, String> item = operandValueList.get(i);
            if (NOT_CALCULATE.equals(item.second)) {
                return NOT_CALCULATE;
            }
            // The first operand has no preceding operator, so the divisor check starts at index 1
            // and looks at operator i-1.
            if (i > 0) {
                /*wrong operation detected if divide by zero or empty or no value */
                if ((StringUtil.isBlank(item.second)
                        || new BigDecimal(item.second).compareTo(BigDecimal.ZERO) == 0)
                        && "DIVIDE".equals(operatorList.get(i - 1))) {
                    Logger.d(Pair.create(CLASS_NAME, "getCalculateFormulaValue"), "CALCULATE|MY_BUSINESSWIDGET",
                            " exit division by zero");
                    return NOT_CALCULATE;
                }
            }
            BigDecimal operand;
            // A blank value becomes 0 unless its widget is still marked noCurrency, which yields
            // N/A; scalars and widgets with a currency fall to 0.
            if (StringUtil.isBlank(item.second))
                if (isNoCurrencyTypeWidget(item.first)) {
                    /*case Exception addData no currency type input*/
                    return NOT_CALCULATE;
                } else operand = new BigDecimal(0);
            else
                operand = new BigDecimal(item.second);

            resolvedValueList.add(operand);
        }


        // The operators are copied because the resolvers delete entries as they go; without the
        // copy the stored formula would be lost after one calculation.
        ArrayList<String> operatorsList = new ArrayList<>();
        operatorsList.addAll(operatorList);

        // With no operands the result stays 0 and is returned as "0".
        if (!operandValueList.isEmpty()) {
            formulaResult = resolveFormula(resolvedValueList, operatorsList, scale);
        }
        // A null result comes from the resolver meeting an operator other than the four it
        // handles.
        return formulaResult != null ? formulaResult.toString() : null;
    }

    /**
     * Lists each non-scalar operand key in order with a flag that is false when the operand
     * directly follows a DIVIDE, and true for the first operand or when no operator precedes it.
     * E.g. w1 DIVIDE w2 gives (w1, true), (w2, false).
     */
    public List<Pair<String/*widget uuid*/, Boolean/*is widget can be enabled*/>> getUuidOperandList() {

        List<Pair<String, Boolean>> list = new ArrayList<>();
        if (operandValueList != null) {
            for (int index = 0; index < operandValueList.size(); index++) {

                boolean isWidgetCanBeEnabled = true;
                if (index > 0)
                    isWidgetCanBeEnabled = operatorList.size() <= (index - 1) || !"DIVIDE".equals(operatorList.get(index - 1));
                if (!operandValueList.get(index).first.equals("scalar")) {
                    list.add(new Pair<>(operandValueList.get(index).first, isWidgetCanBeEnabled));
                }
            }
        }
        return list;
    }

    /**
     * True when every operand key is "scalar", including when there are no operands.
     */
    public boolean isAllOperandScalar() {

        if (operandValueList != null) {
            for (int i = 0; i < operandValueList.size(); i++) {
                if (!operandValueList.get(i).first.equals("scalar")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Matches by key, so passing "scalar" matches any literal operand.
     */
    public boolean isOperand(String uuid) {

        for (int i = 0; i < operandValueList.size(); i++) {
            if (operandValueList.get(i).first.equals(uuid)) {
                return true;
            }
        }
        return false;
    }

    /* set operand currency */
    public void refreshOperandCurrencyTypeList(String uuid, String value) {

        if (operandCurrencyTypeList == null) {
            Logger.d(Pair.create(CLASS_NAME, "refreshOperandCurrencyTypeList"), "CALCULATE|MY_BUSINESSWIDGET",
                    "operandValueList is empty ");
            return;
        }
        for (int index = 0; index < operandCurrencyTypeList.size(); index++) {

            if (operandCurrencyTypeList.get(index).first.equals(uuid)) {
                Pair<String, String> operandItem = new Pair<>(uuid, value);

                Logger.d(Pair.create(CLASS_NAME, "refreshOperandCurrencyTypeList"), "CALCULATE|MY_BUSINESSWIDGET",
                        "operand at the index = " + index + " is updated");
                operandCurrencyTypeList.set(index, operandItem);
            }
        }
    }

    /* set operand value */
    public void refreshOperandValueList(String uuid, String value) {

        if (operandValueList == null) {
            Logger.d(Pair.create(CLASS_NAME, "refreshOperandValueList"), "CALCULATE|MY_BUSINESSWIDGET",
                    "operandValueList is empty ");
            return;
        }
        for (int index = 0; index < operandValueList.size(); index++) {

            if (operandValueList.get(index).first.equals(uuid)) {
                Pair<String, String> operand = new Pair<>(uuid, value);

                Logger.d(Pair.create(CLASS_NAME, "refreshOperandValueList"), "CALCULATE|MY_BUSINESSWIDGET",
                        "operand at the index = " + index + " is updated");
                operandValueList.set(index, operand);
            }
        }
    }

    /**
     * Sets the currency that isTheSameCurrencyType also compares widget currencies against.
     */
    public void setCalculateCurrency(String currency) {

        mCurrency = currency;
    }

    public static final Parcelable.Creator<CalculateFieldItem> CREATOR = new Creator<CalculateFieldItem>() {
        @Override
        public CalculateFieldItem createFromParcel(Parcel parcel) {
            return new CalculateFieldItem(parcel);
        }

        @Override
        public CalculateFieldItem[] newArray(int size) {
            return new CalculateFieldItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the operators, operands, currencies and mCurrency, read back in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeStringList(operatorList);
        writePairList(parcel, operandValueList);
        writePairList(parcel, operandCurrencyTypeList);
        parcel.writeString(mCurrency);
    }

    /**
     * Mirrors writeToParcel: the reads must stay in the same order as the writes, or fields
     * receive the wrong data.
     */
    public CalculateFieldItem(Parcel in) {

        operatorList = in.createStringArrayList();
        operandValueList = readPairList(in);
        operandCurrencyTypeList = readPairList(in);
        mCurrency = in.readString();
    }

    /**
     * Writes the count first so readPairList knows how many string pairs follow; either string may
     * be null.
     */
    private static void writePairList(Parcel parcel, List<Pair<String, String>> list) {
        parcel.writeInt(list.size());
        for (Pair<String, String> item : list) {
            parcel.writeString(item.first);
            parcel.writeString(item.second);
        }
    }

    /**
     * Reads the count, then that many first and second strings, rebuilding the list as a new
     * ArrayList.
     */
    private static ArrayList<Pair<String, String>> readPairList(Parcel in) {
        int size = in.readInt();
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String first = in.readString();
            String second = in.readString();
            list.add(new Pair<>(first, second));
        }
        return list;
    }
}
