/*
 * VCardException subtype catchable on its own; constructors just pass through to the parent.
 */
package com.taltarel.android.syncml.pim.vcard;

import androidx.annotation.NonNull;

public class VCardNestedException extends VCardException {

    public VCardNestedException() { super(); }
    public VCardNestedException(@NonNull String message) { super(message); }

}
