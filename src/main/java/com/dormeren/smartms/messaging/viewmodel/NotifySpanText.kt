/*
 * Gives the span to the callback as its first argument, with a null builder; a null callback does
 * nothing.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.text.SpannableString
import android.text.SpannableStringBuilder

internal fun ThreadViewModel.notifySpanText(
    callback: ((SpannableString?, SpannableStringBuilder?) -> Unit)?,
    span: SpannableString
) {
    callback?.invoke(span, null)
}
