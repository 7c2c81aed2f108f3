/*
 * Formats raw numeric strings for currency-style number widgets and turns formatted text back into
 * a plain dot-decimal number. formatCurrency can first scale a minor-unit value down by
 * 10^fractionDigits. It then uses either a US currency DecimalFormat with its symbol blanked and
 * the caller's separators, or plain %.Nf output with the decimal point replaced by the fraction
 * separator. removeThousandsSeparator goes the other way: it locates the decimal separator, strips
 * grouping from the integer part and joins the two parts with '.'. Locale.US supplies the base
 * symbols throughout.
 */
package listener

import android.text.TextUtils
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.pow

object NumberFormatter {
    val usLocale = Locale.US

    // The number widgets reach the formatter through these names (one formatter, US symbols).
    @JvmStatic
    fun getLocale(): Locale = usLocale

    /**
     * The locale argument is unused and the result is never null: every caller gets this same
     * object.
     */
    @JvmStatic
    fun getNumberFormatter(locale: Locale): NumberFormatter? = this

    /**
     * Returns "" for empty input, and returns value untouched when both separators are null or
     * empty. Otherwise value must parse as a BigDecimal; a NumberFormatException, a subclass of
     * IllegalArgumentException, escapes to the caller.
     */
    fun formatCurrency(value: String, fractionDigitsSeparator: String?, thousandsSeparator: String?, fractionDigits: Int, isMinorUnits: Boolean): String {
        STWLoggerHelper.LOGGER.d(Pair.create("CurrencyTextFormatter", "formatText"), "MY_BUSINESSWIDGET", " value =  $value")
        val formatedVal: String
        // Scale factor between minor and major units, for example fractionDigits 2 gives 100 and 0
        // gives 1.
        val conversionValue = (10.0).pow(fractionDigits.toDouble()).toInt()
        if (value.isNotEmpty()) {
            if (!(fractionDigitsSeparator.isNullOrEmpty() && thousandsSeparator.isNullOrEmpty())) {
                var newTextValue = BigDecimal(value)
                val bigDecimalConversion = BigDecimal(conversionValue)
                // The raw value is expressed in minor units (e.g. cents)
                if (isMinorUnits) {
                    // Exact BigDecimal division without a MathContext; dividing by a power of ten
                    // always terminates, so no ArithmeticException arises. Example: "123456" / 100
                    // = 1234.56.
                    newTextValue = newTextValue.divide(bigDecimalConversion)
                    STWLoggerHelper.LOGGER.d(Pair.create("CurrencyTextFormatter", "formatText"), "MY_BUSINESSWIDGET", " newTextValue =  $newTextValue")
                }
                // A non-empty thousands separator selects DecimalFormat grouping; otherwise no
                // grouping is applied at all.
                formatedVal = if (!thousandsSeparator.isNullOrEmpty()
                ) {
                    val integerDigits = NumberFormat.getCurrencyInstance(usLocale) as DecimalFormat
                    val maxIntegerDigits = DecimalFormatSymbols(usLocale)
                    // Blanking the currency symbol leaves only digits, sign and separators, so
                    // 1234.56 with "," and "." formats as "1,234.56".
                    maxIntegerDigits.currencySymbol = ""
                    if (TextUtils.isEmpty(thousandsSeparator)) {
                        maxIntegerDigits.groupingSeparator = (
                            0.toChar()
                            )
                    } else {
                        maxIntegerDigits.groupingSeparator = thousandsSeparator[0]
                    }
                    if (TextUtils.isEmpty(fractionDigitsSeparator)) {
                        maxIntegerDigits.monetaryDecimalSeparator = (
                            0.toChar()
                            )
                    } else {
                        fractionDigitsSeparator?.let {
                            maxIntegerDigits.monetaryDecimalSeparator = it[0]
                        }
                    }
                    integerDigits.maximumFractionDigits = fractionDigits
                    // Equal minimum and maximum force exactly fractionDigits decimals: with 2, the
                    // value 5 becomes "5.00".
                    integerDigits.minimumFractionDigits = fractionDigits
                    integerDigits.decimalFormatSymbols = maxIntegerDigits
                    val result = integerDigits.format(newTextValue)
                    STWLoggerHelper.LOGGER.d(Pair.create("CurrencyTextFormatter", "formatText"), "MY_BUSINESSWIDGET", " result =  $result")
                    result
                } else {
                    // The thousands separator is empty here, so the outer check guarantees a
                    // non-empty fraction separator and the !! below holds. Example: 1234.56,
                    // fraction "," and 2 digits gives "1234.56" and then "1234,56".
                    val integerDigits = "%.${fractionDigits}f"
                    val unformatedVal = String.format(usLocale, integerDigits, newTextValue)
                    val nonDigits = "[^0-9-]"
                    val p = Pattern.compile(nonDigits)
                    val m = p.matcher(unformatedVal)
                    val clean = m.replaceAll(fractionDigitsSeparator!!)
                    STWLoggerHelper.LOGGER.d(Pair.create("CurrencyTextFormatter", "formatText"), "MY_BUSINESSWIDGET", " result =  $clean")
                    clean
                }
            } else {
                formatedVal = value
            }
            STWLoggerHelper.LOGGER.d(Pair.create("CurrencyTextFormatter", "formatText"), "MY_BUSINESSWIDGET", " result =  $formatedVal")
            return formatedVal
        } else if (value.isEmpty()) {
            return ""
        } else {
            throw IllegalArgumentException("Invalid amount of digits found (either zero or too many) in argument val")
        }
    }

    /**
     * Converts display text into a plain number with '.' as the decimal point and no grouping. For
     * "1.234,56" with thousands "." and fraction ",", the split at the last "," gives "1.234" and
     * "56", and the result is "1234.56". The fractional part is kept as found, and any exception
     * returns the input unchanged.
     */
    fun removeThousandsSeparator(value: String, thousandsSeparator: String?, fractionDigitsSeparator: String?): String {
        STWLoggerHelper.LOGGER.d(Pair.create("CurrencyTextFormatter", "removeAllThousandsSeparator"), "MY_BUSINESSWIDGET", " value =  $value")
        STWLoggerHelper.LOGGER.d(Pair.create("CurrencyTextFormatter", "removeAllThousandsSeparator"), "MY_BUSINESSWIDGET", " fractionSeparator =  $fractionDigitsSeparator")
        try {
            if (value.isEmpty()) {
                return value
            }
            var str1 = ""
            val str2: String
            // Prefers the configured fraction separator. Failing that, the last "." or "," counts
            // as the decimal point when it differs from the thousands separator, so "1,234.5" with
            // thousands "," yields "1234.5".
            if (!fractionDigitsSeparator.isNullOrEmpty() && value.contains(fractionDigitsSeparator)
            ) {
                val index = value.lastIndexOf(fractionDigitsSeparator)
                str1 = value.substring(0, index)
                val index2 = value.lastIndexOf(fractionDigitsSeparator) + 1
                str2 = value.substring(index2)
            } else if (thousandsSeparator != null && !thousandsSeparator.contentEquals(".") && value.contains(".")) {
                val index = value.lastIndexOf(".")
                str1 = value.substring(0, index)
                val index2 = value.lastIndexOf(".") + 1
                str2 = value.substring(index2)
            } else if (thousandsSeparator != null && !thousandsSeparator.contentEquals(",") && value.contains(",")) {
                val index = value.lastIndexOf(",")
                str1 = value.substring(0, index)
                val index2 = value.lastIndexOf(",") + 1
                str2 = value.substring(index2)
            } else {
                str1 = value
                str2 = ""
            }
            // The minus sign is kept so negative values survive the clean-up.
            val regex = "[^0-9-]"
            val p = Pattern.compile(regex)
            val m = p.matcher(str1)
            val unformatedVal = m.replaceAll("")
            return try {
                if (str2.isNotEmpty()) {
                    "$unformatedVal.$str2"
                } else {
                    unformatedVal
                }
            } catch (e: Exception) {
                STWLoggerHelper.LOGGER.e(Pair.create("CurrencyTextFormatter", "removeAllThousandsSeparator"), e, "MY_BUSINESSWIDGET", "Unexpected error")
                unformatedVal
            }
        } catch (e: Exception) {
            STWLoggerHelper.LOGGER.e(Pair.create("CurrencyTextFormatter", "removeAllThousandsSeparator"), e, "MY_BUSINESSWIDGET", "Unexpected error")
            return value
        }
    }
}
