/*
 * Passes the body text held by the reference at call time to the callback, with the builder slot
 * null; without a callback, nothing happens.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.text.SpannableString
import android.text.SpannableStringBuilder
import kotlin.jvm.internal.Ref

internal fun ThreadViewModel.notifyBodyTextC(
    callback: ((SpannableString?, SpannableStringBuilder?) -> Unit)?,
    spannableBodyText: Ref.ObjectRef<SpannableString?>
)
{
    callback?.invoke(spannableBodyText.element, null)
}
