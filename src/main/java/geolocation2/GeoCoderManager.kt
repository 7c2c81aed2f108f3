/*
 * Wraps one untyped target object and uses it in whichever role the calling method expects: a byte
 * array for the upload stream reader, a ConstraintLayout as the binding root, a ViewModelProvider
 * for view-model lookups, a FavoriteItemView for cycling its selection, or a preference store for
 * saving app configuration. Each constructor fixes both target and mode: 0 with a main-looper
 * Handler, 16 with a ViewModelProvider, 2 with a preference store. Methods pick their role by
 * casting target, not by checking mode, so calling one on an instance built for another role
 * throws ClassCastException. getInstance shares a single mode-0 instance, and submitPositionTask
 * hands work to a shared executor.
 */
package geolocation2

import android.os.Handler
import android.os.Looper
import android.util.Pair
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.map.Position
import com.dormeren.smartms.ui.view.myrules.FavoriteItemView
import app.items.ConfigurationDataItem
import net.gotev.uploadservice.stream.UploadStreamReader
import app.prefs.PreferenceStore
import app.task.AppTaskRunnable
import app.timer.ExecutorHolder
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlin.reflect.KClass

/**
 * Multi-purpose helper; [mode] selects which role is active and [target] holds
 * the object that role works on.
 */
class GeoCoderManager(@JvmField var target: Any?, @JvmField var mode: Int) :
    UploadStreamReader, ViewBinding {

    /**
     * instance is created lazily by getInstance under a lock on the class; fallbackInstance is never
     * set here.
     */
    companion object {

        /**
         * Shared mode-0 instance, created on the first getInstance call; it is public and
         * writable, so other code can replace or clear it.
         */
        @JvmField
        var instance: GeoCoderManager? = null

        @JvmField
        var fallbackInstance: GeoCoderManager? = null

        /**
         * The check and the creation run under the class lock, so concurrent first callers create
         * only one instance; the field is read again after the lock is released.
         */
        @JvmStatic
        fun getInstance(): GeoCoderManager? {
            synchronized(GeoCoderManager::class.java) {
                if (instance == null) {
                    Logger.i(Pair.create("GeoCoderManager", "getInstance"), "GEOCODING", "initialize GeoCoderManager singleton")
                    instance = GeoCoderManager(0)
                }
            }
            return instance
        }
    }

    /**
     * The geocoding role (mode 0) keeps a main-looper Handler as target.
     */
    constructor(mode: Int) : this(Handler(Looper.getMainLooper()), mode)

    /**
     * Mode-16 role: target becomes a ViewModelProvider over the given store, factory and extras,
     * which get and getViewModel use.
     */
    constructor(store: ViewModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationExtras) :
        this(ViewModelProvider(store, factory, defaultCreationExtras), 16)

    /**
     * Without a default factory on the owner, a NewInstanceFactory and empty creation
     * extras are used.
     */
    constructor(owner: ViewModelStoreOwner) : this(
        owner.viewModelStore,
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelProviderFactory else ViewModelProvider.NewInstanceFactory(),
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    )

    /**
     * Uses the caller's factory but still takes creation extras from the owner when it supplies
     * defaults, otherwise empty extras.
     */
    constructor(owner: ViewModelStoreOwner, factory: ViewModelProvider.Factory) : this(
        owner.viewModelStore,
        factory,
        if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
    )

    /**
     * Mode-2 role: the store becomes target and is what saveApkConfig writes into.
     */
    constructor(store: app.di.PreferenceStore) : this(store, 2)

    /**
     * Valid only when target is a ByteArray; the length is read on every access.
     */
    override val size: Int
        get() = (target as ByteArray).size

    /**
     * A new stream over the same array is returned on each call, so every read starts at the first
     * byte.
     */
    override fun read(): InputStream {
        return ByteArrayInputStream(target as ByteArray)
    }

    /**
     * Valid only when target is a ConstraintLayout.
     */
    override fun getRoot(): View {
        return target as ConstraintLayout
    }

    /**
     * Java-class entry point that converts to a KClass and delegates.
     */
    fun get(modelClass: Class<*>): ViewModel {
        return getViewModel(modelClass.kotlin)
    }

    /**
     * Local and anonymous classes have no qualified name, so they are rejected with
     * IllegalArgumentException before the provider is touched.
     */
    fun getViewModel(modelClass: KClass<*>): ViewModel {
        val canonicalName: String = modelClass.qualifiedName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels".toString())
        // Matches the key form ViewModelProvider's own get(Class) uses, so both lookups return the
        // same stored instance for a class.
        val key: String = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        @Suppress("UNCHECKED_CAST")
        return (target as ViewModelProvider).get(key, modelClass.java as Class<ViewModel>)
    }

    /**
     * When done is false, moves the selection back one place with wrap-around and rebinds the
     * view; in both cases the view's opacity is reset to fully opaque.
     */
    fun cycleFavoriteItem(done: Boolean) {
        val view = target as FavoriteItemView
        if (!done) {
            val favoriteItem = view.favoriteItem
            val items = favoriteItem.items
            if (items != null && !items.isEmpty()) {
                var index = favoriteItem.selectedIndex
                // Index 0 or below wraps to the last item. Example with 3 items: 2 becomes 1, 1
                // becomes 0, and 0 becomes 2.
                if (index > 0) {
                    index--
                    favoriteItem.selectedIndex = index
                } else {
                    favoriteItem.selectedIndex = favoriteItem.items.size - 1
                }
            }
            // Runs even when the item list is null or empty, in which case the selection is left
            // unchanged.
            view.bindInfo(view.favoriteItem.getCurrentItem())
        }
        view.alpha = 1.0f
    }

    /**
     * Copies each section of config into fixed preference keys. A missing section removes its keys
     * so values from an earlier config do not survive. Inside a present section, some null fields
     * are removed while others are simply skipped and keep their old value.
     */
    fun saveApkConfig(config: ConfigurationDataItem) {
        val appName = config.appName
        val prefs = target as app.di.PreferenceStore
        prefs.putString("apk_config_app_name", appName)
        prefs.putString("apk_config_company_name", config.companyName)
        prefs.putString("apk_config_copyright", config.copyright)
        prefs.putString("apk_config_support_email", config.supportEmail)
        // A null logout removes the key instead of storing a default.
        val logout = config.logout
        if (logout != null) {
            prefs.putBoolean("apk_config_logout", logout)
        } else {
            prefs.remove("apk_config_logout")
        }
        val log = config.log
        // No log section clears both keys; otherwise level is written as given and a null
        // debugTools removes only its own key.
        if (log == null) {
            prefs.remove("apk_config_debug_tools")
            prefs.remove("apk_config_log_level")
        } else {
            if (log.debugTools != null) {
                val debugTools = log.debugTools!!
                prefs.putBoolean("apk_config_debug_tools", debugTools)
            } else {
                prefs.remove("apk_config_debug_tools")
            }
            prefs.putString("apk_config_log_level", log.level)
        }
        val onlineHelp = config.onlineHelp
        if (onlineHelp == null) {
            prefs.remove("apk_config_online_help")
            prefs.remove("apk_config_online_help_type")
            prefs.remove("apk_config_online_help_source")
        } else if (onlineHelp.enabled != null && onlineHelp.enabled != false) {
            val enabled = onlineHelp.enabled
            if (enabled != null) {
                prefs.putBoolean("apk_config_online_help", enabled)
            }
            if (onlineHelp.type != null) {
                val type = onlineHelp.type!!
                prefs.putInt("apk_config_online_help_type", type)
            } else {
                prefs.remove("apk_config_online_help_type")
            }
            prefs.putString("apk_config_online_help_source", onlineHelp.source)
        } else {
            prefs.remove("apk_config_online_help")
            prefs.remove("apk_config_online_help_type")
            prefs.remove("apk_config_online_help_source")
        }
        // Same rule as online help: written only when enabled is true, otherwise all three keys
        // are removed.
        val termOfUse = config.termOfUse
        if (termOfUse == null) {
            prefs.remove("apk_config_term_of_use")
            prefs.remove("apk_config_term_of_use_type")
            prefs.remove("apk_config_term_of_use_source")
        } else if (termOfUse.enabled != null && termOfUse.enabled != false) {
            val enabled = termOfUse.enabled
            if (enabled != null) {
                prefs.putBoolean("apk_config_term_of_use", enabled)
            }
            if (termOfUse.type != null) {
                val type = termOfUse.type!!
                prefs.putInt("apk_config_term_of_use_type", type)
            } else {
                prefs.remove("apk_config_term_of_use_type")
            }
            prefs.putString("apk_config_term_of_use_source", termOfUse.source)
        } else {
            prefs.remove("apk_config_term_of_use")
            prefs.remove("apk_config_term_of_use_type")
            prefs.remove("apk_config_term_of_use_source")
        }
        // Same enabled-true rule as the two sections above.
        val privacyPolicy = config.privacyPolicy
        if (privacyPolicy == null) {
            prefs.remove("apk_config_privacy_policy")
            prefs.remove("apk_config_privacy_policy_type")
            prefs.remove("apk_config_privacy_policy_source")
        } else if (privacyPolicy.enabled != null && privacyPolicy.enabled != false) {
            val enabled = privacyPolicy.enabled
            if (enabled != null) {
                prefs.putBoolean("apk_config_privacy_policy", enabled)
            }
            if (privacyPolicy.type != null) {
                val type = privacyPolicy.type!!
                prefs.putInt("apk_config_privacy_policy_type", type)
            } else {
                prefs.remove("apk_config_privacy_policy_type")
            }
            prefs.putString("apk_config_privacy_policy_source", privacyPolicy.source)
        } else {
            prefs.remove("apk_config_privacy_policy")
            prefs.remove("apk_config_privacy_policy_type")
            prefs.remove("apk_config_privacy_policy_source")
        }
        // Colour and icons come from the android subsection and are passed as null when that
        // subsection is missing.
        val skin = config.skin
        if (skin == null) {
            prefs.remove("apk_config_skin_color")
            prefs.remove("apk_config_icons")
        } else {
            prefs.putString("apk_config_skin_color", skin.android?.color)
            prefs.putString("apk_config_icons", skin.android?.icons)
        }
        val network = config.network
        if (network == null) {
            prefs.remove("apk_config_http_ports")
            prefs.remove("apk_config_sip_ports")
            prefs.remove("apk_config_osm_use_tls")
            prefs.remove("apk_config_arcgis_use_tls")
            prefs.remove("apk_config_dedicated_network")
            prefs.remove("apk_config_dedicated_network_fallback")
            prefs.remove("apk_config_dedicated_net_type")
        } else {
            prefs.putString("apk_config_http_ports", network.ports?.http)
            prefs.putString("apk_config_sip_ports", network.ports?.sip)
            // A null TLS flag is not written, so any previously stored value stays in place.
            val osmUseTls = network.osmUseTls
            if (osmUseTls != null) {
                prefs.putBoolean("apk_config_osm_use_tls", osmUseTls)
            }
            val arcgisUseTls = network.aafUseTls
            if (arcgisUseTls != null) {
                prefs.putBoolean("apk_config_arcgis_use_tls", arcgisUseTls)
            }
            // A present dedicated-network block whose enabled is not false is written. Example:
            // enabled null with type set writes the type and fallback but not the enabled key,
            // while enabled false removes all three keys.
            if (network.dedicatedNetwork != null) {
                val dedicatedNetwork = network.dedicatedNetwork
                if (dedicatedNetwork == null || dedicatedNetwork.enabled != false) {
                    val enabled = network.dedicatedNetwork!!.enabled
                    if (enabled != null) {
                        prefs.putBoolean("apk_config_dedicated_network", enabled)
                    }
                    prefs.putString("apk_config_dedicated_net_type", network.dedicatedNetwork!!.type)
                    val fallbackSource = network.dedicatedNetwork
                    if (fallbackSource != null) {
                        val fallback = fallbackSource.fallback
                        if (fallback != null) {
                            prefs.putBoolean("apk_config_dedicated_network_fallback", fallback)
                        }
                    }
                } else {
                    prefs.remove("apk_config_dedicated_network")
                    prefs.remove("apk_config_dedicated_net_type")
                    prefs.remove("apk_config_dedicated_network_fallback")
                }
            } else {
                prefs.remove("apk_config_dedicated_network")
                prefs.remove("apk_config_dedicated_net_type")
                prefs.remove("apk_config_dedicated_network_fallback")
            }
        }
        // A null security section and a null android subsection clear the same three keys. Inside
        // the subsection, each null flag is skipped and keeps its stored value.
        val security = config.security
        if (security == null) {
            prefs.remove("apk_config_check_vulnerability")
            prefs.remove("apk_config_check_disk_encryption")
            prefs.remove("apk_config_screen_capture")
        } else {
            val androidSecurity = security.android
            if (androidSecurity == null) {
                prefs.remove("apk_config_check_vulnerability")
                prefs.remove("apk_config_check_disk_encryption")
                prefs.remove("apk_config_screen_capture")
            } else {
                val checkVulnerability = androidSecurity.checkVulnerability
                if (checkVulnerability != null) {
                    prefs.putBoolean("apk_config_check_vulnerability", checkVulnerability)
                }
                val checkDiskEncryption = androidSecurity.checkDiskEncryption
                if (checkDiskEncryption != null) {
                    prefs.putBoolean("apk_config_check_disk_encryption", checkDiskEncryption)
                }
                val screenCapture = androidSecurity.screenCapture
                if (screenCapture != null) {
                    prefs.putBoolean("apk_config_screen_capture", screenCapture)
                }
            }
        }
    }

    /**
     * Bundles this manager, the position and the callback into a task and returns at once; the
     * work runs on the shared executor thread, not the caller's.
     */
    fun submitPositionTask(position: Position, callback: Callback2<String?>) {
        val task = AppTaskRunnable(this, position, callback, 6, false)
        ExecutorHolder.executor.execute(task)
    }

}
