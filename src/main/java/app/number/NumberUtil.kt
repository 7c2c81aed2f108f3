/*
 * Converts numeric strings between display and plain forms: formatText renders a decimal string
 * with chosen fraction digits and separators, removeThousandsSeparators turns such display text
 * back into a point-separated string, and normalizeDecimal trims leading integer zeros and
 * trailing fraction zeros. The functions share no state and may be called in any order, each
 * logging its inputs or steps through STWLoggerHelper.
 */
package app.number

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import text.StringFormatter
import app.util.StringUtils
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern

object NumberUtil {

/**
 * Parses text as a BigDecimal first, so non-numeric text throws NumberFormatException before any
 * formatting, while empty text returns empty. With both separators empty the text is returned
 * exactly as given, not rounded to fractionDigits.
 */
fun formatText(fractionDigits: Int, text: String, fractionDigitsSeparator: String, thousandsSeparator: String): String {
    var text = text
    STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatText"), "MY_BUSINESSWIDGET", " val =  $text")
    val fractionRatio = Math.pow(10.0, fractionDigits.toDouble()).toInt()
    if (text.length != 0) {
        var newTextValue = BigDecimal(text)
        STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatText"), "MY_BUSINESSWIDGET", " newTextValue =  $newTextValue")
        var thousandsLessStr = text

        if (fractionDigitsSeparator.length > 0 || thousandsSeparator.length > 0) {
            val currentFractionDigits = BigDecimal(fractionRatio)

            if (thousandsSeparator.length == 0) {
                // Only reached when thousandsSeparator is empty, so fractionDigitsSeparator is
                // non-empty here; each character of the Locale.US output other than a digit or
                // minus, such as the point in 1234.50, is replaced by the whole separator string,
                // giving 1234,50 for ",".
                thousandsLessStr = String.format(Locale.US, StringFormatter.format(fractionDigits, "%.", "f"), newTextValue)

                thousandsLessStr = thousandsLessStr.replace("[^0-9-]".toRegex(), fractionDigitsSeparator)
                STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatText"), "MY_BUSINESSWIDGET", " val =  $thousandsLessStr")
            } else {
                // Get the DecimalFormat instance
                val formatter = NumberFormat.getCurrencyInstance(Locale.US) as DecimalFormat
                // Create DecimalFormatSymbols
                val symbols = DecimalFormatSymbols(Locale.US)
                // The US currency formatter is used for its grouping and monetary separators, and
                // blanking the symbol leaves just the number: 1234567.891 with two fraction
                // digits, thousands "." and fraction "," gives 1.234.567,89. Only the first
                // character of each separator is used.
                symbols.currencySymbol = ""
                // Set custom thousands separator
                symbols.groupingSeparator = thousandsSeparator.get(0)

                if (fractionDigitsSeparator.length == 0) {
                    symbols.monetaryDecimalSeparator = 0.toChar()
                } else {
                    symbols.monetaryDecimalSeparator = fractionDigitsSeparator.get(0)
                }

                formatter.maximumFractionDigits = fractionDigits
                formatter.minimumFractionDigits = fractionDigits

                formatter.decimalFormatSymbols = symbols
                thousandsLessStr = formatter.format(newTextValue)

                STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatText"), "MY_BUSINESSWIDGET", " val =  $thousandsLessStr")
            }
        }
        text = thousandsLessStr
        STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatText"), "MY_BUSINESSWIDGET", " val =  $text")
    } else {
        require(text.length == 0) { "Invalid amount of digits found (either zero or too many) in argument val" }
        text = ""
    }

    return text
}

/**
 * Without a point, leading zeros are dropped but one character is kept, so 007 gives 7 and 000
 * gives 0. With a point, the integer part loses leading zeros and the fraction loses trailing
 * zeros, and the point is kept only if a fraction other than 0 remains, so 0012.500 gives 12.5 and
 * 5.000 gives 5.
 */
fun normalizeDecimal(numberStr: String): String {
    var numberStr = numberStr
    var numberFormatted: String

    if (numberStr.length == 0) {
        STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatterDecimalNumber"), "MY_BUSINESSWIDGET", "isString : number is empty")
        return ""
    }

    if (!StringUtils.contains(numberStr, ".", false)) {
        STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatterDecimalNumber"), "MY_BUSINESSWIDGET", "number not contains one point")
        while (numberStr!!.length > 1 && numberStr!!.startsWith("0", false)) {
            numberStr = numberStr!!.substring(1)
        }
        return numberStr
    } else {
        STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "formatterDecimalNumber"), "MY_BUSINESSWIDGET", "number contains one point")
        // Only the first two pieces are used, so text after a second point is dropped; fewer than
        // two pieces returns the input unchanged.
        val splitResult = StringUtils.split(numberStr, "\\.").toTypedArray()

        if (splitResult.size >= 2) {
            var numberPart = splitResult[0]
            var floorPart = splitResult[1]
            while (numberPart.length > 1 && numberPart.startsWith("0", false)) {
                numberPart = numberPart.substring(1)
            }

            var last = floorPart.get(floorPart.length - 1)
            while (floorPart.length > 1 && '0' == last) {
                floorPart = floorPart.substring(0, floorPart.length - 1)
                last = floorPart.get(floorPart.length - 1)
            }

            // Whitespace goes only after zero trimming, so " 012.5" yields 012.5.
            numberPart = Pattern.compile("\\s").matcher(numberPart).replaceAll("")
            floorPart = Pattern.compile("\\s").matcher(floorPart).replaceAll("")

            numberFormatted = numberPart
            if (floorPart.length > 0 && floorPart != "0") {
                numberFormatted = numberPart + "." + floorPart
            }
            return numberFormatted
        }
    }
    return numberStr
}

/**
 * Splits at the last fractionSeparator if present, otherwise at the first point, keeps only digits
 * and minus in the integer part and rejoins with a point: 1.234.567,89 with "," gives 1234567.89.
 * The fraction part is kept as is, and an exception while splitting returns value untouched.
 */
fun removeThousandsSeparators(value: String, fractionSeparator: String): String {
    var value = value
    var numberPart = ""
    var floorPart = ""

    STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "removeAllThousandsSeparator"), "MY_BUSINESSWIDGET", " value =  $value")
    STWLoggerHelper.LOGGER.d(Pair.create("NumberUtil", "removeAllThousandsSeparator"), "MY_BUSINESSWIDGET", " fractionSeparator =  $fractionSeparator")

    try {
        if (value.length == 0)
            return value

        if (fractionSeparator.length > 0 && StringUtils.contains(value, fractionSeparator, false)) {
            numberPart = value.substring(0, value.lastIndexOf(fractionSeparator))
            floorPart = value.substring(value.lastIndexOf(fractionSeparator) + 1)
        } else if (StringUtils.contains(value, ".", false)) {
            numberPart = value.substring(0, value.indexOf("."))
            floorPart = value.substring(value.indexOf(".") + 1)
        } else {
            numberPart = value
        }

        numberPart = Pattern.compile("[^0-9-]").matcher(numberPart).replaceAll("")
    } catch (ex: Exception) {
        STWLoggerHelper.LOGGER.e(Pair.create("NumberUtil", "removeAllThousandsSeparator"), ex, "MY_BUSINESSWIDGET", "Unexpected error")
        return value
    }

    try {
        if (floorPart.length > 0) {
            numberPart = numberPart + "." + floorPart
        }
    } catch (ex: Exception) {
        STWLoggerHelper.LOGGER.e(Pair.create("NumberUtil", "removeAllThousandsSeparator"), ex, "MY_BUSINESSWIDGET", "Unexpected error")
    }

    return numberPart
}
}
