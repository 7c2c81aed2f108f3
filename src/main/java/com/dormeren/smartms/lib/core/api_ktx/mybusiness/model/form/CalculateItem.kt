/*
 * Evaluates a calculated form field whose formula arrives as a JSON array of operand and operator
 * nodes. The JSON constructor splits the nodes into an operand list, a per-widget currency list
 * and an operator list. Callers then push widget values and currencies in through the refresh
 * methods and ask getCalculateFormulaValue for the result. That result is computed with BigDecimal
 * in two passes, multiply and divide first, then subtract and add. Parcel writing and reading must
 * keep the same field order: operators, currency, then the two pair lists, each as separate key
 * and value string lists.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one formula's state and is mutated in place by the refresh methods, so any holder sees
 * later value and currency updates.
 */
class CalculateItem : Parcelable {

    /**
     * The calculated field's own currency, set through setCalculateCurrency; when it is non-empty,
     * operand currencies must agree with it.
     */
    private var mCurrency: String? = null
    /**
     * Formula-ordered pairs of (widget uuid, table-column key or the SCALAR marker, value string);
     * operand i sits right of operator i-1, which getCalculateFormulaValue and getUuidOperandList
     * rely on.
     */
    private val operandValueList = arrayListOf<Pair<String, String>>()
    /**
     * Currency per widget or table-column key, NO_CURRENCY until refreshed; scalars get no entry
     * here, so its indices need not match operandValueList.
     */
    private val operandCurrencyTypeList = arrayListOf<Pair<String, String>>()
    private var operatorList: ArrayList<String>? = ArrayList()

    /**
     * The operator list, the operand and currency lists and the currency setting are all read
     * from the parcel.
     */
    constructor(parcel: Parcel) {
        // Read order must match writeToParcel exactly, or every later field is misread.
        operatorList = parcel.createStringArrayList()
        mCurrency = parcel.readString()
        readPairs(parcel, operandValueList)
        readPairs(parcel, operandCurrencyTypeList)
    }

    /**
     * Rebuilds pairs by index from two parallel lists; if either list is null the target stays
     * empty, and the seconds list must be at least as long as the firsts.
     */
    private fun readPairs(parcel: Parcel, target: ArrayList<Pair<String, String>>) {
        val firsts = parcel.createStringArrayList()
        val seconds = parcel.createStringArrayList()
        if (firsts == null || seconds == null) return
        firsts.forEachIndexed { i, first -> target.add(Pair(first, seconds[i])) }
    }

    /**
     * With a null array every list stays empty, so getCalculateFormulaValue later yields "0".
     * Elements that are neither operand nor operator nodes are skipped.
     */
    constructor(jsonArray: JSONArray?) {
        if (jsonArray == null) {
            Logger.d(Pair.create(CLASS_NAME, "CalculateFieldItem"),
                    "CALCULATE|MY_BUSINESSWIDGET", "Instance created with json = null")
            return
        }

        val arraySize = jsonArray.length()
        for (i in 0 until arraySize) {
            val currentJsonObject = jsonArray.optJSONObject(i)
            val nodeType = currentJsonObject?.optString(TYPE)
            if (OPERAND == nodeType) {
                val operandType = currentJsonObject?.optString(VALUE_TYPE)

                if (WIDGET == operandType) {
                    // A table column sum is keyed by tableUuid + "columnUuid" + columnUuid, so
                    // table "t1" and column "c2" give "t1columnUuidc2". It starts at "0" with
                    // NO_CURRENCY and skips the plain widget branch through continue.
                    if (currentJsonObject.has(FORMULA)) {
                        val formula = currentJsonObject.optJSONObject(FORMULA)
                        if (formula != null && JSONObject.NULL != formula &&
                            TABLE_COLUMN_SUM_UP == formula.optString(FORMULA_TYPE)) {
                            val formulaParameters = formula.optJSONObject(FORMULA_PARAMETERS)
                            if (formulaParameters != null) {
                                val tableUuid = formulaParameters.optString(TABLE_UUID)
                                val columnUuid = formulaParameters.optString(COLUMN_UUID)
                                val tableColumnUuid = tableUuid + COLUMN_UUID + columnUuid
                                val tableColumnSumValue = BigDecimal(0).toString()
                                operandValueList.add(Pair.create(tableColumnUuid, tableColumnSumValue))
                                operandCurrencyTypeList.add(Pair(tableColumnUuid, NO_CURRENCY))
                                continue
                            }
                        }
                    }
                    // get the operand value
                    val value = currentJsonObject.optString(VALUE)
                    // Widget operands start at "0" until refreshOperandValueList supplies the real
                    // value.
                    val operandValue = Pair(value, BigDecimal(0).toString())

                    // currency type will be set to NO_CURRENCY by default
                    // They will be updated each time the dependent widget is updated
                    val operandCurrencyType = Pair(value, NO_CURRENCY)
                    operandValueList.add(operandValue)
                    operandCurrencyTypeList.add(operandCurrencyType)
                } else if (SCALAR == operandType) {
                    // get the operand value
                    val value = currentJsonObject.optString(VALUE)
                    // A scalar keeps the SCALAR marker as its key and the literal as its value,
                    // and adds no currency entry.
                    val operandValue = Pair(SCALAR, value)
                    operandValueList.add(operandValue)
                }
            } else if (OPERATOR == nodeType) {
                // get the operator
                val operator = currentJsonObject?.optString(VALUE)
                // Operators are appended in JSON order, so operator i joins operands i and i+1.
                operatorList!!.add(operator!!)
            }
        }
    }

    /**
     * Looks only at the first entry with this key; returns false when the key has no currency
     * entry, as for scalars.
     */
    private fun isNoCurrencyTypeWidget(key: String): Boolean {
        for (i in operandCurrencyTypeList) {
            if (i.first == key) return i.second == NO_CURRENCY
        }
        return false
    }

    fun isOperand(uuid: String): Boolean {
        operandValueList.forEach {
            if (it.first == uuid) {
                return true
            }
        }
        return false
    }

    fun isTheSameCurrencyType(): Boolean {
        var isSameCurrency = true
        var currency = NO_CURRENCY
        operandCurrencyTypeList.forEach {
            if (NO_CURRENCY != it.second) {
                if (NO_CURRENCY == currency) {
                    currency = it.second
                } else {
                    if (currency != it.second)
                        isSameCurrency = false
                }
            }
        }
        if (mCurrency?.isNotEmpty() == true && isSameCurrency) {
            isSameCurrency = mCurrency == currency || NO_CURRENCY == currency
        }
        Logger.d(Pair.create(CLASS_NAME, "isTheSameCurrencyType"),
                "CALCULATE|MY_BUSINESSWIDGET", "isSameCurrency = $isSameCurrency")
        //one currency Widget = true OR all Widgets have the same currency type = true
        return isSameCurrency
    }

    /**
     * Pairs are immutable, so matching entries are replaced; every entry with this uuid is
     * updated, and an unknown uuid changes nothing.
     */
    fun refreshOperandValueList(uuid: String, valueOfWidget: String) {
        operandValueList.forEachIndexed { index, pair ->
            if (pair.first == uuid) {
                val newPair = Pair(uuid, valueOfWidget)
                Logger.d(Pair.create(CLASS_NAME, "refreshOperandValueList"),
                        "CALCULATE|MY_BUSINESSWIDGET", "operand at the index = $index is updated")
                operandValueList[index] = newPair
            }
        }
    }

    /**
     * Same replacement rule as refreshOperandValueList, applied to the currency list.
     */
    fun refreshOperandCurrencyTypeList(uuid: String, currencyType: String) {
        operandCurrencyTypeList.forEachIndexed { index, pair ->
            if (pair.first == uuid) {
                val newPair = Pair(uuid, currencyType)
                Logger.d(Pair.create(CLASS_NAME, "refreshOperandCurrencyTypeList"),
                        "CALCULATE|MY_BUSINESSWIDGET", "operand at the index = $index is updated")
                operandCurrencyTypeList[index] = newPair
            }
        }
    }

    /**
     * Both passes remove items from the lists they receive, so callers must pass copies. Non-null
     * inputs always give a non-null pair from the first pass.
     */
    private fun resolveFormula(operandList: ArrayList<BigDecimal>?, operatorList: ArrayList<String>?
                               , scale: Int): BigDecimal? {
        if (operandList == null || operatorList == null) {
            Logger.w(Pair.create(CLASS_NAME, "resolveFormula"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Cannot resolve formula")
            return null
        }
        val operatorIndex = 0
        val pairResult = resolveMultiplicationAndDivision(operandList, operatorList, operatorIndex, scale)
        val operands = pairResult!!.first
        val operatorsDM = pairResult.second
        return resolveSubstractionAndAddition(operands, operatorsDM, operatorIndex)
    }

    /**
     * Walks operators left to right. A MULTIPLY or DIVIDE at operatorIndex merges operands index
     * and index+1 into one and removes the operator, then stays on the same index; any other
     * operator moves the index on. For example [2,3,4] with [ADD, MULTIPLY] becomes [2,12] with
     * [ADD].
     */
    private fun resolveMultiplicationAndDivision(operandList: ArrayList<BigDecimal>?,
                                                 operatorList: ArrayList<String>?,
                                                 operatorIndex: Int,
                                                 scale: Int)
            : Pair<ArrayList<BigDecimal>, ArrayList<String>>? {
        //error
        if (operandList == null || operatorList == null) {
            Logger.w(Pair.create(CLASS_NAME, "resolveMultiplicationAndDivision"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Cannot resolve formula")
            return null
        }

        //no multiplication or division
        if (operatorList.isEmpty() || operatorIndex == operatorList.size) {
            return Pair(operandList, operatorList)
        }

        var pairResult: Pair<ArrayList<BigDecimal>, ArrayList<String>>? = null
        //check the mathematical operator
        val mathematicalOperator = operatorList[operatorIndex]
        if (OPERATOR_MULTIPLY == mathematicalOperator || OPERATOR_DIVIDE == mathematicalOperator) {
            val x = operandList[operatorIndex]
            val y = operandList[operatorIndex + 1]
            val result: BigDecimal
            when (mathematicalOperator) {
                OPERATOR_MULTIPLY -> {
                    result = x.multiply(y)
                }
                OPERATOR_DIVIDE -> {
                    // The quotient is rounded to scale decimals, HALF_UP, so 1/3 at scale 2 gives
                    // 0.33.
                    result = x.divide(y, scale, RoundingMode.HALF_UP)
                }
                else -> return null
            }

            // Removing the higher index first keeps operatorIndex pointing at the left operand.
            operandList.removeAt(operatorIndex + 1)
            operandList.removeAt(operatorIndex)
            operatorList.removeAt(operatorIndex)

            operandList.add(operatorIndex, result)
            pairResult = resolveMultiplicationAndDivision(
                    operandList,
                    operatorList,
                    operatorIndex,
                    scale)

        } else {
            pairResult = resolveMultiplicationAndDivision(operandList,
                    operatorList,
                    operatorIndex + 1,
                    scale)
        }
        return pairResult
    }

    /**
     * Subtraction folds left at once and recurses on the shortened lists. Addition first evaluates
     * everything to its right as one subexpression, then adds its left operand. For example
     * [10,3,2] with [SUBTRACT, ADD] becomes [7,2] with [ADD], and then 9.
     */
    private fun resolveSubstractionAndAddition(operandList: ArrayList<BigDecimal>?,
                                               operatorList: ArrayList<String>?,
                                               operatorIndex: Int): BigDecimal? {
        //error
        if (operandList == null || operatorList == null) {
            Logger.w(Pair.create(CLASS_NAME, "resolveSubstractionAndAddition"), "CALCULATE|MY_BUSINESSWIDGET",
                    "Cannot resolve formula")
            return null
        }

        //no substraction or addition
        if (operatorList.isEmpty()) {
            // A formula with a single operand and no operators returns that operand unchanged.
            if (operandList.isNotEmpty()) {
                return operandList[0]
            }
            Logger.e(Pair.create(CLASS_NAME, "resolveSubstractionAndAddition"), "CALCULATE|MY_BUSINESSWIDGET",
                    "An error occurred when trying to resolve mathematical formula")
            return BigDecimal(0)
        }

        //check the mathematical operator
        val mathematicalOperator = operatorList[operatorIndex]

        val result: BigDecimal
        if (OPERATOR_SUBTRACT == mathematicalOperator) {
            val x = operandList[operatorIndex]
            val y = operandList[operatorIndex + 1]

            result = x.subtract(y)
            operandList.removeAt(operatorIndex + 1)
            operandList.removeAt(operatorIndex)
            operatorList.removeAt(operatorIndex)

            // When no operator is left at this index, the difference is the final value of this
            // subexpression and is not reinserted.
            return if (operatorIndex < operatorList.size) {
                operandList.add(operatorIndex, result)
                resolveSubstractionAndAddition(operandList, operatorList, operatorIndex)
            } else {
                result
            }

        } else if (OPERATOR_ADD == mathematicalOperator) {
            // This branch is taken only when more operators follow; otherwise the right operand is
            // taken directly and removed.
            val y: BigDecimal? = if (operatorIndex < operatorList.size - 1) {
                resolveSubstractionAndAddition(
                        operandList,
                        operatorList,
                        operatorIndex + 1)
            } else {
                val value = operandList[operatorIndex + 1]
                operandList.removeAt(operatorIndex + 1)
                value
            }

            val x = operandList[operatorIndex]

            operandList.removeAt(operatorIndex)
            operatorList.removeAt(operatorIndex)

            // A null right-hand result from an unexpected operator propagates as null.
            return y?.let { x.add(it) }
        } else {
            Logger.e(Pair.create(CLASS_NAME, "resolveSubstractionAndAddition"),
                    "CALCULATE|MY_BUSINESSWIDGET", "Cannot resolve formula, an unexpected operator detected")
            return null
        }
    }

    /**
     * Also returns true when there are no operands at all.
     */
    fun isAllOperandScalar(): Boolean {
        var uncalled = true
        for (i in operandValueList.indices) {
            if (operandValueList[i].first != SCALAR) {
                uncalled = false
                break
            }
        }
        return uncalled
    }

    /**
     * Returns null when operatorList is null or the formula cannot be resolved. It returns "" when
     * currencies differ, an operand is "N/A", a divisor is empty or zero, or an empty value
     * belongs to a NO_CURRENCY widget. Any other non-numeric value makes BigDecimal throw
     * NumberFormatException.
     */
    fun getCalculateFormulaValue(decimals: Int): String? {

        if (operatorList == null) {
            return null
        }

        var calculateFormulaValue: String? = ""

        //check if all currency types are the same
        if (!isTheSameCurrencyType()) {
            Logger.d(Pair.create(CLASS_NAME, "getCalculateFormulaValue"),
                    "CALCULATE|MY_BUSINESSWIDGET", " the widget not have the same currency")
            return calculateFormulaValue
        }

        //BigDecimal cannot handle null values
        var operandResult: BigDecimal? = BigDecimal(0)

        //Our calculations are based on java BigDecimal class,
        //a Java BigDecimal can be used to store numbers
        //up to any arbitrary precision without losing any information based on operations.

        //"N/A" => no result
        //null or Empty => BigDecimal(0)
        //NotNull value => BigDecimal(value)

        val operandBigDecimalList = arrayListOf<BigDecimal>()
        operandValueList.forEachIndexed { index, pair ->
            if (NOT_CALCULATE == pair.second) return ""

            // The divisor test uses operator index-1, the one left of this operand; compareTo also
            // catches "0.00". For example "10 DIVIDE 0" stops at index 1 and returns "".
            if (index > 0 && ((pair.second.isNullOrEmpty() || BigDecimal(pair.second).compareTo(BigDecimal.ZERO) == 0)
                            && OPERATOR_DIVIDE == operatorList!![index - 1])) {
                Logger.d(Pair.create(CLASS_NAME, "getCalculateFormulaValue"),
                        "CALCULATE|MY_BUSINESSWIDGET", " exit division by zero")
                return ""
            }
            val operand = if (pair.second.isNullOrEmpty()) {
                // An empty value from a widget without currency aborts with "", while other empty
                // values count as 0; scalars have no currency entry, so an empty scalar becomes 0.
                if (isNoCurrencyTypeWidget(pair.first)) {
                    return ""
                }
                BigDecimal(0)
            } else {
                BigDecimal(pair.second)
            }
            operandBigDecimalList.add(operand)
        }
        // The operators are copied because resolveFormula removes from its lists, which keeps
        // operatorList intact for later calls.
        val operatorListString = arrayListOf<String>()
        operatorListString.addAll(operatorList!!)
        // With no operands the result stays at its initial zero, so "0" is returned.
        if (!operandValueList.isNullOrEmpty()) {
            operandResult = resolveFormula(operandBigDecimalList, operatorListString, decimals)
        }

        calculateFormulaValue = if (null != operandResult) {
            operandResult.toString()
        } else {
            null
        }
        return calculateFormulaValue
    }

    fun setCalculateCurrency(currency: String) {
        mCurrency = currency
    }

    /**
     * Lists every non-scalar key with false when the operator before it is DIVIDE, true otherwise.
     * For example [w1 DIVIDE w2] gives (w1,true) and (w2,false).
     */
    fun getUuidOperandList(): List<Pair<String, Boolean>> {
        val uuidOperandList = ArrayList<Pair<String, Boolean>>()
        operandValueList.forEachIndexed { index, pair ->
            val isOperand = if (index > 0 && operatorList!!.size > (index-1)) {
                OPERATOR_DIVIDE != operatorList!![index - 1]
            } else {
                true
            }
            if (pair.first != SCALAR) {
                uuidOperandList.add(Pair(pair.first, isOperand))
            }
        }
        return uuidOperandList
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each pair list is written as two string lists, keys then values, matching readPairs.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(operatorList)
        dest.writeString(mCurrency)
        dest.writeStringList(operandValueList.map { it.first })
        dest.writeStringList(operandValueList.map { it.second })
        dest.writeStringList(operandCurrencyTypeList.map { it.first })
        dest.writeStringList(operandCurrencyTypeList.map { it.second })
    }

    @Suppress("unused")
    companion object CREATOR : Parcelable.Creator<CalculateItem> {
        override fun createFromParcel(parcel: Parcel): CalculateItem {
            return CalculateItem(parcel)
        }

        override fun newArray(size: Int): Array<CalculateItem?> {
            return arrayOfNulls(size)
        }

        /**
         * Tag passed with each log call; it differs from the class name.
         */
        private const val CLASS_NAME = "CalculateFieldItem"

        /**
         * Json Keys
         */
        const val COLUMN_UUID = "columnUuid"
        const val FORMULA = "formula"
        const val FORMULA_TYPE = "formulaType"
        const val FORMULA_PARAMETERS = "parameters"
        const val NO_CURRENCY = "noCurrency"
        /**
         * An operand holding this value makes getCalculateFormulaValue return "" instead of a
         * number.
         */
        const val NOT_CALCULATE = "N/A"
        const val OPERAND = "operand"
        const val OPERATOR = "operator"
        const val OPERATOR_ADD = "ADD"
        const val OPERATOR_DIVIDE = "DIVIDE"
        const val OPERATOR_MULTIPLY = "MULTIPLY"
        const val OPERATOR_SUBTRACT = "SUBTRACT"
        const val TABLE_COLUMN_SUM_UP = "tableColumnSum"
        const val TABLE_UUID = "tableUuid"
        const val TYPE = "type"
        const val VALUE = "value"
        const val VALUE_TYPE = "valueType"
        const val SCALAR = "scalar"
        const val WIDGET = "widget"
        const val ZERO = "0"
    }
}
