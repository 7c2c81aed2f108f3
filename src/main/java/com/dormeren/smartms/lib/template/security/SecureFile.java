/*
 * Builds File objects from path strings copied through SpannableString; the two-argument form also
 * drops one leading separator from the child name.
 */
package com.dormeren.smartms.lib.template.security;

import android.text.SpannableString;

import java.io.File;

/**
 * The SecureFile class
 */
public class SecureFile {

    private static final String EMPTY_CONTENT = "";

    public static File createSecureFile(String pathname) {
        String securePathname = SecureString.createSecureString(pathname);
        if (securePathname != null) {
            return new File(securePathname);
        }
        return null;
    }

    public static File createSecureFile(String dir, String child) {
        String secureDir = SecureString.createSecureString(dir);
        String securedChildName = new SpannableString(child).toString();
        // A child of "/a.txt" becomes "a.txt", so the result is dir/a.txt.
        securedChildName = securedChildName.startsWith(File.separator)
                ? securedChildName.substring(File.separator.length()) : securedChildName;
        return new File(secureDir, securedChildName);
    }
}
