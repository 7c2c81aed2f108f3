/*
 * Checked exception for vCard processing, built with or without a message.
 */
package com.taltarel.android.syncml.pim.vcard;

import androidx.annotation.NonNull;

public class VCardException extends Exception {

    public VCardException() { super(); }
    public VCardException(@NonNull String message) { super(message); }

}
