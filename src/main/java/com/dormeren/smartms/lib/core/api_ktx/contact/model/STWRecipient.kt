package com.dormeren.smartms.lib.core.api_ktx.contact.model

import android.os.Parcelable

/**
 * Recipient of a call or a message: a group (type 1) or a single phone number (type 2).
 */
abstract class STWRecipient : Parcelable {
    var type: Int = 0
}
