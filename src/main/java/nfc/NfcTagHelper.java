package nfc;

import login.ServerLoginData;
import app.util.DateUtils2;
import app.util.StringUtils;

import android.content.Context;
import android.util.Pair;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Helper methods for NFC login tags.
 */
public abstract class NfcTagHelper {

    /**
     * Method allowing to retrieve a formatted string containing a date and a time.
     *
     * @param context   is the context being used to retrieve formatted string locales;
     * @param timestamp is the timestamp to format, or 0 to use the current time.
     * @return the formatted string containing both date and time.
     */
    public static String formatTimestamp(Context context, long timestamp) {
        // Use the current time when no timestamp is given
        if (timestamp == 0) {
            // A zero timestamp means now, so the date and the time both come from the same
            // instant.
            timestamp = System.currentTimeMillis();
        }

        // Get date string
        String dateString = DateUtils2.formatWithPattern("yyyy-MM-dd", new Date(timestamp));

        // Get the time string
        String timeString = DateUtils2.formatTimeOfDay(context, new Date(timestamp));

        // Three localized labels, the date and the time are joined with a single space between
        // each.
        return context.getResources().getString(2132018206)
                + " " + context.getResources().getString(2132018205)
                + " " + dateString
                + " " + context.getResources().getString(2132018204)
                + " " + timeString;
    }

    /**
     * Method allowing to retrieve the login data stored in an NFC login tag.
     *
     * @param messageLoginFormatNFC is the NFC data to extract;
     * @return the login data, or null if it is incomplete or cannot be read.
     */
    public static ServerLoginData parseLoginTag(JSONObject messageLoginFormatNFC) {

        // This stays null unless every required field is present, so callers must handle a null
        // result.
        ServerLoginData serverLoginData = null;
        // Any failure while reading the tag is logged, and null is returned.
        try {
            // Retrieve the company ID
            String companyId = messageLoginFormatNFC.optString("c");

            // Retrieve Login
            String login = messageLoginFormatNFC.optString("l");
            String chars = null;
            String country = null;

            if (login != null) {
                // The phone number is the part before '@'
                String[] numberSplit = login.split("@");

                // Get the country
                if (numberSplit.length > 1) {
                    // For a login such as "15551234567@host", the part before the first '@'
                    // ("15551234567") becomes the number. A login without '@' leaves it null, so
                    // the tag is rejected.
                    chars = numberSplit[0];
                    PhoneNumberUtil phoneInternationalNumberInputView = PhoneNumberUtil.getInstance();
                    try {
                        // The "+" prefix makes the number parse as international, so no default
                        // region is needed. The country is only used to check the tag and is never
                        // stored.
                        country = phoneInternationalNumberInputView.getRegionCodeForNumber(phoneInternationalNumberInputView.parse("+"
                                + chars, ""));
                    } catch (final NumberParseException e) {
                        // A failed parse leaves the country null, which rejects the tag below
                        // instead of throwing.
                        STWLoggerHelper.LOGGER.w(Pair.create("NfcTagHelper", "parseMessageLoginFormatNFC")
                                , "APPLICATION|NFC_TAG", "Exception treating phone number " + e.getMessage());
                    }
                }
            }

            // Retrieve Password
            String password = messageLoginFormatNFC.optString("p");

            // Retrieve Domain
            String domain = messageLoginFormatNFC.optString("d");

            // Retrieve Never Expire flag
            String neverExpire = messageLoginFormatNFC.optString("h");
            // Only the exact lowercase "y" sets never-expire. A missing key, "Y" or any other
            // value leaves it false.
            boolean neverExpiresFlag = false;
            if (!StringUtils.isEmpty(neverExpire)) {
                if ("y".equals(neverExpire)) {
                    neverExpiresFlag = true;
                }
            }

            // Check if login
            if (!StringUtils.isEmpty(companyId)
                    && !StringUtils.isEmpty(chars)
                    && !StringUtils.isEmpty(country)
                    && !StringUtils.isEmpty(password)) {

                // Return the server details
                serverLoginData = new ServerLoginData(companyId, chars, password, domain, neverExpiresFlag);

            }

        } catch (final Exception e) {
            STWLoggerHelper.LOGGER.w(Pair.create("NfcTagHelper", "parseMessageLoginFormatNFC")
                    , "APPLICATION|NFC_TAG", "Exception treating NFC LOGIN tag: " + e.getMessage());
        }

        return serverLoginData;
    }

}
