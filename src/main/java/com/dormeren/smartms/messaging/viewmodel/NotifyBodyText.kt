/*
 * Gives the callback the body text held in the reference at call time, with a null builder; a null
 * callback does nothing.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.text.SpannableString
import android.text.SpannableStringBuilder
import kotlin.jvm.internal.Ref

internal fun ThreadViewModel.notifyBodyText(
    callback: ((SpannableString?, SpannableStringBuilder?) -> Unit)?,
    spannableBodyText: Ref.ObjectRef<SpannableString?>
) {
    callback?.invoke(spannableBodyText.element, null)
}
