/*
 * Supplies view-model plumbing and activity services from one ComponentActivity: each instance is
 * a no-argument function whose selector decides what every call returns. Most selectors read the
 * activity's view-model store, default factory or default creation extras. A few build a
 * saved-state factory, report the activity fully drawn, hand back a reporting function, or create
 * a back-press dispatcher. Nothing is cached, so each call re-reads or rebuilds its result.
 */
package app.callbacks

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.SavedStateViewModelFactory

/**
 * Function object bound to a [ComponentActivity]; [selector] picks which of the activity's
 * components is produced when it is invoked.
 */
class ActivityLambda(val owner: ComponentActivity, val selector: Int) : () -> Any? {
    override fun invoke(): Any? {
        // From 3 through 22 the plain getters repeat in the order store, extras, factory.
        // Selectors 27 and 28 give store and extras, and any unlisted selector, negative ones
        // included, yields the default factory.
        return when (selector) {
            0 -> owner.defaultViewModelProviderFactory
            1 -> owner.viewModelStore
            2 -> owner.defaultViewModelCreationExtras
            3 -> owner.viewModelStore
            4 -> owner.defaultViewModelCreationExtras
            5 -> owner.defaultViewModelProviderFactory
            6 -> owner.viewModelStore
            7 -> owner.defaultViewModelCreationExtras
            8 -> owner.defaultViewModelProviderFactory
            9 -> owner.viewModelStore
            10 -> owner.defaultViewModelCreationExtras
            11 -> owner.defaultViewModelProviderFactory
            12 -> owner.viewModelStore
            13 -> owner.defaultViewModelCreationExtras
            14 -> owner.defaultViewModelProviderFactory
            15 -> owner.viewModelStore
            16 -> owner.defaultViewModelCreationExtras
            17 -> owner.defaultViewModelProviderFactory
            18 -> owner.viewModelStore
            19 -> owner.defaultViewModelCreationExtras
            20 -> owner.defaultViewModelProviderFactory
            21 -> owner.viewModelStore
            22 -> owner.defaultViewModelCreationExtras
            23 -> {
                val application = owner.application
                // A null intent or an intent without extras passes a null bundle, so the factory
                // gets no default arguments.
                val bundle = owner.intent?.extras
                SavedStateViewModelFactory(application, owner, bundle)
            }
            24 -> {
                owner.reportFullyDrawn()
                Unit
            }
            25 -> {
                @Suppress("UNCHECKED_CAST")
                val reportFullyDrawn = ActivityLambda(owner, 24) as () -> Unit
                // The served androidx.activity has no FullyDrawnReporter; the report function
                // itself is what a caller runs to report the activity fully drawn.
                reportFullyDrawn
            }
            26 -> {
                // When no registered callback handles back, the dispatcher falls back to finishing
                // the activity.
                val dispatcher = OnBackPressedDispatcher(Runnable { owner.finish() })
                // Only API 33 and above have a platform back-invoked dispatcher to bind to; below
                // that the dispatcher is returned unbound.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        // Back invoker observers must be registered on the main thread
                        Handler(Looper.getMainLooper()).post(Runnable { dispatcher.setOnBackInvokedDispatcher(owner.onBackInvokedDispatcher) })
                    } else {
                        dispatcher.setOnBackInvokedDispatcher(owner.onBackInvokedDispatcher)
                    }
                }
                dispatcher
            }
            27 -> owner.viewModelStore
            28 -> owner.defaultViewModelCreationExtras
            else -> owner.defaultViewModelProviderFactory
        }
    }
}
