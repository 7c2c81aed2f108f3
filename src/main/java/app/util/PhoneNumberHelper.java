/*
 * Formats, parses and checks phone numbers with libphonenumber. Most methods parse through
 * parsePhoneNumber, which adds a missing + and uses the account's country ISO code, or the SIM's
 * when that is empty, as default region. The international and national formatters act only when
 * the account uses phone numbers, and the formatters return the input unchanged when parsing or
 * validation fails. toNationalFormat caches the home country calling code in a static field the
 * first time it needs it.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dormeren.smartms.lib.core.api.account.STWAccountManager;
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;

import java.util.Locale;

public abstract class PhoneNumberHelper {
    /**
     * Convert the specified phone number to the international phone number format
     *
     * @param context     : caller context
     * @param phoneNumber : the phone number to format
     */
    public static String toInternationalFormat(Context context, String phoneNumber) {
        // Empty input and whitespace-only input both yield null rather than the input.
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }
        if (phoneNumber.trim().length() == 0)
            return null;
        if (STWAccountManager.getInstance().usePhoneNumbers(context)) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phone = parsePhoneNumber(context, phoneNumber);
            if (phone != null && phoneNumberUtil.isValidNumber(phone)) {
                // Example: 33612345678 is parsed as +33612345678 and comes back as +33 6 12 34 56
                // 78.
                return phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        }
        return phoneNumber;
    }

    /**
     * Country calling code cached by toNationalFormat, where 0 means not yet known. Once set, it
     * is kept for the life of the process, even if the account country later changes.
     */
    public static int countryCode;

    /**
     * convert the specified phone number to the national phone number format
     */
    public static String toNationalFormat(Context context, String phoneNumber) {
        // Empty input follows the same rules as in toInternationalFormat.
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }
        if (phoneNumber.trim().length() == 0) {
            return null;
        }
        if (STWAccountManager.getInstance().usePhoneNumbers(context)) {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phone = parsePhoneNumber(context, phoneNumber);
            if (phone != null && phoneNumberUtil.isValidNumber(phone)) {
                if (countryCode == 0) {
                    // The region is chosen as in parsePhoneNumber: the account country first, and
                    // the SIM country if that is empty.
                    String countryIsoCode = STWAccountManager.getInstance().getCountryIsoCode(context);
                    if (StringUtils.isEmpty(countryIsoCode)) {
                        countryIsoCode = getSimCountryCode(context);
                    }
                    // getCountryCodeForRegion gives 0 for a region it does not know, which leads
                    // to the fallback below.
                    countryCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIsoCode);
                    if (countryCode == 0) {
                        // Falling back to the number's own code lets the first formatted number
                        // fix the cache, so later numbers from other countries stay unformatted.
                        countryCode = phone.getCountryCode();
                    }
                }
                // Example: with the cache at 33, +33612345678 becomes 06 12 34 56 78, while a +49
                // number is returned as given.
                if (countryCode > 0 && countryCode == phone.getCountryCode()) {
                    return phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                }
            }
        }
        return phoneNumber;
    }

    public static String getFixedInternationalNumber(String internationalNumber, String countryIsoCode, String prefix) {
        if (StringUtils.isEmpty(internationalNumber) || StringUtils.isEmpty(countryIsoCode)) {
            STWLoggerHelper.LOGGER.w(Pair.create("PhoneNumberUtil", "getFixedInternationalNumber"), "PHONE", "getFixedInternationalNumber : internationalNumber and/or countryIsoCode is empty!");
            return internationalNumber;
        }
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(internationalNumber, countryIsoCode);
            // getNationalNumber is a long, so leading zeros are dropped. Example: +33612345678
            // with region FR and prefix 33 gives 33612345678, which then becomes +33612345678.
            String fixedNumber = prefix + phoneNumber.getNationalNumber();
            // A + anywhere in the prefix stops one being added in front.
            if (!fixedNumber.contains("+"))
                fixedNumber = "+" + fixedNumber;
            return fixedNumber;
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "getFixedInternationalNumber"), "PHONE", "Invalid phone number format: " + e.getMessage());
            return internationalNumber;
        }
    }

    /**
     * Convert the specified phone number to the E164 phone number format
     *
     * @param context     : caller context
     * @param phoneNumber : the phone number to format
     */
    public static String toE164Format(Context context, String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return null;
        }
        if (phoneNumber.trim().length() == 0) {
            return null;
        }
        // Unlike the two formatters above, this one does not check whether the account uses phone
        // numbers.
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = parsePhoneNumber(context, phoneNumber);
        if (phone != null && phoneNumberUtil.isValidNumber(phone)) {
            // Example: 33612345678 becomes +33612345678.
            return phoneNumberUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.E164);
        } else {
            return phoneNumber;
        }
    }

    /**
     * Parse the specified phone number to PhoneNumber
     *
     * @param context     : caller context
     * @param phoneNumber : the phone number to be parsed
     * @return the parsed phone number /null if parsing error occurred
     */
    public static Phonenumber.PhoneNumber parsePhoneNumber(Context context, String phoneNumber) {
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            String countryIsoCode = STWAccountManager.getInstance().getCountryIsoCode(context);
            if (StringUtils.isEmpty(countryIsoCode)) {
                countryIsoCode = getSimCountryCode(context);
            }
            // A national number such as 0612345678 becomes +0612345678, so its leading digits are
            // read as a country calling code.
            if (!phoneNumber.startsWith("+")) {
                phoneNumber = "+" + phoneNumber;
            }
            return phoneNumberUtil.parse(phoneNumber, countryIsoCode);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * @return the country ISO code according to the SIM card
     */
    public static String getSimCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Locale.ROOT keeps the upper-casing the same in every device locale, such as a Turkish
        // one; for example, fr becomes FR.
        return telephonyManager.getSimCountryIso().toUpperCase(Locale.ROOT);
    }

    /**
     * @param context     : caller context
     * @param phoneNumber : the phone number to be tested
     * @return true if the phone number is the same as the current user phone number. false otherwise.
     */
    public static boolean isCurrentUserPhone(Context context, String phoneNumber) {
        if (!StringUtils.isEmpty(phoneNumber)) {
            PhoneItem me = STWAccountSettings.getInstance().getUserPhone(context);
            if (me != null) {
                String myNumber = me.getInternationalNumber();
                // All + signs are removed from both sides before an exact comparison, so
                // +33612345678 matches 33612345678, but a spaced or national form does not.
                if (!StringUtils.isEmpty(myNumber) && myNumber.replace("+", "")
                        .equals(phoneNumber.replace("+", ""))) {
                    STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isMe"), "PHONE", "phone number is the same as the current user phone number.");
                    return true;
                }
            }
        }
        STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isMe"), "PHONE", "phone number is different from the current user phone number.");
        return false;
    }

    public static boolean isValidInternationalNumber(String phoneNumberInternational) {
        STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isValidInterNationalPhoneNumber"), "PHONE", "international Number");

        if (StringUtils.isEmpty(phoneNumberInternational)) {
            return false;
        }

        try {
            // Only a missing + is added; one already present anywhere in the string is left as it
            // is.
            if (!phoneNumberInternational.contains("+"))
                phoneNumberInternational = "+" + phoneNumberInternational;
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                // With a null default region, parsing succeeds only if the number carries its own
                // country calling code.
                phoneNumber = PhoneNumberUtil.getInstance().parse(phoneNumberInternational, null);
            } catch (NumberParseException e) {
            }
            if (phoneNumber != null) {
                return phoneNumberUtil.isValidNumber(phoneNumber);
            } else
                return false;

        } catch (Exception e) {
            STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isValidInterNationalPhoneNumber"), "PHONE", "Invalid phone number format: " + e.getMessage());
            return false;
        }

    }

    public static boolean isValidPhoneNumber(Context context, String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return false;
        }
        try {
            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phone = parsePhoneNumber(context, phoneNumber);
            // A null parse result is passed on to isValidNumber; any exception raised here is
            // logged and reported as false.
            return phoneNumberUtil.isValidNumber(phone);
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.d(Pair.create("PhoneNumberUtil", "isValidPhoneNumber"), "PHONE", "Invalid phone number format " + e.getMessage());
            return false;
        }
    }
}
