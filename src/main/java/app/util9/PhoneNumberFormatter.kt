package app.util9

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Pair
import app.util.StringUtils
import com.dormeren.smartms.lib.logger.Logger
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import config.SecuredMemoryPreferences
import java.util.Locale

/**
 * Phone number helpers over libphonenumber, with the region of the stored "local_country_iso"
 * (else the SIM country). These are the phone-number members of the R8-merged ChannelMenuBuilder
 * companion, as a class of their own (same bodies).
 */
object PhoneNumberFormatter {

    @JvmStatic
    fun formatPhoneNumberE164(context: Context, number: String?): String? {
        // Null, empty or digit-free input gives null. A number that fails to parse or validate
        // is returned as given, not as null. With region US, "(650) 253-0000" becomes
        // "+16502530000".
        if (number.isNullOrEmpty()) return null
        if (StringUtils.extractDigits(number).isNullOrEmpty())
            return null

        val phoneUtil = PhoneNumberUtil.getInstance()
        val numberProto = parsePhoneNumber(context, number)
        return if (numberProto != null && phoneUtil.isValidNumber(numberProto)) {
            phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
        } else {
            number
        }
    }

    @JvmStatic
    fun normalizeInternationalNumber(context: Context, number: String?): String? {
        if (number.isNullOrEmpty()) return null
        val isValidMainNumber = isValidPhoneNumber(context, number)
        Logger.d(Pair.create("PhoneNumberUtils", "getInternationalNumberFromServer"), "PHONE", "isValidPhoneNumber = $isValidMainNumber")
        if (isValidMainNumber)
            return formatPhoneNumberE164(context, number)
        val number2 = "+" + number
        val isValidPhoneNumber2 = isValidPhoneNumber(context, number2)
        Logger.d(Pair.create("PhoneNumberUtils", "getInternationalNumberFromServer"), "PHONE", "isValidPhoneNumber = $isValidPhoneNumber2")
        // Only input without a leading '+' is retried with one, so digits such as 33612345678
        // that fail as dialled can pass as +33612345678. Input that already starts with '+'
        // and is invalid is returned unchanged.
        return if (!number.startsWith("+")) {
            if (isValidPhoneNumber2) {
                formatPhoneNumberE164(context, number2)
            } else {
                number
            }
        } else {
            number
        }
    }

    @JvmStatic
    fun parsePhoneNumber(context: Context, number: String): Phonenumber.PhoneNumber? {
        try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val configurationObj = SecuredMemoryPreferences.getInstance(context)
            // The region comes from local_country_iso first. When that is empty, the SIM
            // country code is used in upper case and stored only if non-empty, so the SIM is
            // queried again next time.
            var localCountryIso = configurationObj.getString("local_country_iso", "")
            if (localCountryIso.isNullOrEmpty()) {
                localCountryIso = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso.uppercase(Locale.ROOT)
                if (localCountryIso.isNotEmpty()) {
                    SecuredMemoryPreferences.getInstance(context).putString("local_country_iso", localCountryIso)
                }
            }
            // With an empty region only numbers in '+' international form parse. Others raise
            // NumberParseException, which yields null.
            return phoneUtil.parse(number, localCountryIso)
        } catch (e: NumberParseException) {
            return null
        }
    }

    @JvmStatic
    fun isValidPhoneNumber(context: Context, phoneNumber: String?): Boolean {
        if (phoneNumber.isNullOrEmpty()) return false
        var isValid = false
        // Any exception raised while parsing or validating is logged and reported as false.
        try {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val phoneNumberProto = parsePhoneNumber(context, phoneNumber)
            isValid = phoneUtil.isValidNumber(phoneNumberProto)
        } catch (e: Exception) {
            Logger.d(Pair.create("PhoneNumberUtils", "isValidPhoneNumber"), "PHONE", "Invalid phone number format ${e.message}")
        }
        return isValid
    }
}
