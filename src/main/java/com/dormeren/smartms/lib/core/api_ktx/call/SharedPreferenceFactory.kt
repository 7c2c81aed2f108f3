package com.dormeren.smartms.lib.core.api_ktx.call

import app.voip2.CallManager
import android.content.Context
import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy
import kotlin.jvm.internal.Intrinsics
import app.di.PreferenceStore

abstract class SharedPreferenceFactory {
    companion object {
        /**
         * Throws when context is null, naming the argument after name.
         */
        @JvmStatic
        fun createStrategy(
            callManager: CallManager, context: Context?, name: String, otherContext: Context?
        ): SharedPreferenceStrategy {
            // Fails with the given parameter name when context is missing
            Intrinsics.checkNotNullParameter(context, name)
            // The strategy is built from the checked context; callManager is never used.
            return PreferenceStore.getPreferences(context!!)
        }
    }
}
