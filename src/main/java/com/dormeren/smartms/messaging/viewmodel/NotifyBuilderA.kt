/*
 * Gives the builder to the callback as its second argument, with null for the span text; a null
 * callback does nothing.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.text.SpannableString
import android.text.SpannableStringBuilder

internal fun ThreadViewModel.notifyBuilderA(
    callback: ((SpannableString?, SpannableStringBuilder?) -> Unit)?,
    spannableStringBuilder: SpannableStringBuilder
) {
    callback?.invoke(null, spannableStringBuilder)
}
