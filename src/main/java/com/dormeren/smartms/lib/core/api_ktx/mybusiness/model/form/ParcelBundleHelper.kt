/*
 * Returns a new, empty Bundle each call; neither argument is read.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.os.Bundle
import android.os.Parcel

object ParcelBundleHelper {
    fun createBundle(parcel: Parcel, callerClassName: String): Bundle {
        return Bundle()
    }
}
