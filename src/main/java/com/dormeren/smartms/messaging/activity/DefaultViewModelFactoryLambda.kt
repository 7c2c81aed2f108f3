/*
 * Reads the owner activity's default view model factory only when invoked, so the factory current
 * at call time is returned.
 */
package com.dormeren.smartms.messaging.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

class DefaultViewModelFactoryLambda(private val owner: ComponentActivity): Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory = owner.defaultViewModelProviderFactory
}
