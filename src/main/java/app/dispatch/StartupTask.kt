package app.dispatch

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import ble.BleSetup
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.STWBLEManager
import handlers.CompletionHandler
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import localelist.AppLocaleList
import localelist.PlatformLocaleList
import locales.ActivityDelegate
import locales.DelegateRegistry
import locales.LocaleServiceCalls
import locales.LocaleTags
import localestore.LocaleStorage

/**
 * Runs one of several start-up steps for a [Context], chosen by [kind].
 */
class StartupTask : Runnable {

    val context: Context
    val kind: Int

    constructor(context: Context, kind: Int) {
        this.context = context
        this.kind = kind
    }

    override fun run() {
        when (kind) {
            0 -> {
                // With a core size of 0 and a maximum of 1, the profile write runs on a single
                // worker thread that is not kept alive once idle.
                ThreadPoolExecutor(
                    0,
                    1,
                    0,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue()
                ).execute(
                    StartupTask(
                        context,
                        1
                    )
                )
            }
            1 -> run {
                ProfileWriter.writeProfile(
                    context,
                    InlineExecutor(0),
                    ProfileWriter.defaultDiagnostics,
                    false
                )
            }
            2 -> {
                val context1: Context = context
                // BLE setup is skipped when the adapter is off. From API 31 a separate setup path
                // with a completion handler is used.
                if (STWBLEManager.getInstance().isBluetoothAdapterEnabled((context1))) {
                    if (Build.VERSION.SDK_INT >= 31) {
                        BleSetup.begin(context1, false, CompletionHandler(0))
                    } else {
                        BleSetup.beginLegacy(context1)
                    }
                }
            }
            else -> {
                val context = context
                if (Build.VERSION.SDK_INT >= 33) {
                    val packageManager: PackageManager = context.getPackageManager()
                    val componentName = ComponentName(
                        context,
                        "androidx.appcompat.app.AppLocalesMetadataHolderService"
                    )
                    // This runs only once per install, because the component is enabled at the end
                    // and this check then fails on later runs. The localesSynced flag is set on
                    // every path, including below API 33.
                    if (packageManager.getComponentEnabledSetting(componentName)
                        != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    ) {

                        val appLocales: AppLocaleList = if (Build.VERSION.SDK_INT >= 33) {
                            // Ask the locale service of the first delegate that still has a context
                            var localeManager: Any? = null
                            // Weak references that have been cleared, and delegates with no
                            // context, are skipped. If no usable delegate is found, the locale
                            // list is empty.
                            val tasks: MutableIterator<*> =
                                androidx.collection.b_2(DelegateRegistry.activeDelegates)
                            while (tasks.hasNext()) {
                                val activeDelegate: DelegateRegistry? =
                                    (tasks.next() as WeakReference<*>).get() as DelegateRegistry?
                                if (activeDelegate != null) {
                                    val appContext: Context? = (activeDelegate as ActivityDelegate).context
                                    if (appContext != null) {
                                        localeManager = appContext.getSystemService(
                                            Context.LOCALE_SERVICE
                                        )
                                        break
                                    }
                                }
                            }
                            if (localeManager != null) {
                                AppLocaleList(
                                    PlatformLocaleList(
                                        LocaleServiceCalls.getApplicationLocales(localeManager)
                                    )
                                )
                            } else {
                                AppLocaleList.EMPTY
                            }
                        } else {
                            DelegateRegistry.requestedLocales ?: AppLocaleList.EMPTY
                        }
                        // Stored locales are written back only when the platform reports no
                        // application locales, so a choice already made in the system is never
                        // overwritten.
                        if (appLocales.wrapper.locales.isEmpty()) {
                            // No app locales set: restore the ones kept in storage
                            val systemPreferredLocale: String = LocaleStorage.readLocales(context)
                            val manager = context.getSystemService(Context.LOCALE_SERVICE)
                            if (manager != null) {
                                LocaleServiceCalls.setApplicationLocales(
                                    manager,
                                    LocaleTags.forLanguageTags(
                                        systemPreferredLocale
                                    )
                                )
                            }
                        }

                        packageManager.setComponentEnabledSetting(
                            componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP
                        )
                    }
                }
                DelegateRegistry.localesSynced = true
            }
        }
    }
}
