/*
 * Copies a string through SpannableString, returning null for null input.
 */
package com.dormeren.smartms.lib.template.security;

import android.text.SpannableString;

/**
 * The SecureString class
 */
public class SecureString {

    public static String createSecureString(String string) {
        if (string != null) {
            return new SpannableString(string).toString();
        }
        return null;
    }

}
