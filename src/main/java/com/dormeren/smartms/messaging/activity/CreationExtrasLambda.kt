/*
 * Supplies view model creation extras, taken from the given producer when it exists and returns
 * non-null, otherwise from the owner activity's defaults.
 */
package com.dormeren.smartms.messaging.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

class CreationExtrasLambda(private val extrasProducer: (() -> CreationExtras?)?, private val owner: ComponentActivity): Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: owner.defaultViewModelCreationExtras
}
