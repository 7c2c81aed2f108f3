/*
 * Returns the owner activity's view model store when invoked, read at call time rather than at
 * construction.
 */
package com.dormeren.smartms.messaging.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

class ViewModelStoreLambda(private val owner: ComponentActivity): Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = owner.viewModelStore
}
