package pellanor

import core.SdkEnvironment
import geolocation2.BooleanCallback
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.lib.logger.Logger
import android.util.Pair
import java.util.ArrayDeque

/**
 * One class serves several roles, and the three booleans and delegate mean different things in
 * each. For settings requests: emojiEnabled is the GeolocationActivated value, textEnabled says
 * whether to also write GeolocationDeviceStatus, favoritesEnabled is that status, and delegate is
 * a BooleanCallback. (The window-insets padding role, Material Components' ViewUtils.doOnApplyWindowInsets code, was taken out.) (The Giphy media-tagging callback role R8 merged here was taken out: Giphy SDK code.)
 */
class GeolocSettingsCallback : SettingsRequestCallback {
    constructor(p1: Boolean, p2: Boolean, p3: Boolean, p4: Any?) {
        emojiEnabled = p1
        textEnabled = p2
        favoritesEnabled = p3
        delegate = p4
    }

    /**
     * Queue runner. With these defaults drainQueue stops at once until textEnabled is true or
     * emojiEnabled is false.
     */
    constructor() {
        emojiEnabled = true
        textEnabled = false
        favoritesEnabled = false
        delegate = ArrayDeque<Runnable>()
    }

    fun drainQueue() {
        // favoritesEnabled is a re-entry guard. A task that calls drainQueue returns at once, and
        // the outer loop picks up what it queued. finally clears the guard even if a task throws,
        // and the remaining tasks stay queued.
        if (favoritesEnabled) return
        favoritesEnabled = true
        try {
            while (true) {
                val queue = delegate as ArrayDeque<Runnable>
                if (queue.isEmpty()) break
                // Checked on every pass, so a task can pause draining by changing the flags.
                if (!textEnabled && emojiEnabled) break
                queue.poll()?.run()
            }
        } finally {
            favoritesEnabled = false
        }
    }
    override fun onErrorCode(p1: Int) {
        Logger.e(Pair.create("GeolocManager", "requestSipToChangeGeolocationActivated"), "GEOLOC", ConfigurationLabelHelper.getLabel("send SettingsMessageRequest error : ", p1))
        // Any failure reports false. A null delegate only logs.
        val action = delegate as BooleanCallback?
        if (action != null) {
            action.onResult(false)
        }
    }

    override fun onFailure(p1: String) {
        Logger.e(Pair.create("GeolocManager", "requestSipToChangeGeolocationActivated"), "GEOLOC", "send SettingsMessageRequest failed : " + p1)
        val action = delegate as BooleanCallback?
        if (action != null) {
            action.onResult(false)
        }
    }

    override fun onSuccess() {
        val target = Pair.create("GeolocManager", "requestSipToChangeGeolocationActivated")
        Logger.d(target, "GEOLOC", "send SettingsMessageRequest succeeds!")
        val coreConfig = SdkEnvironment.sdkState
        BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(coreConfig.context), emojiEnabled, "GeolocationActivated")
        if (textEnabled) {
            Logger.d(target, "GEOLOC", "GeolocationDeviceStatus preference updated")
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(coreConfig.context), favoritesEnabled, "GeolocationDeviceStatus")
        }
        val action = delegate as BooleanCallback?
        if (action != null) {
            action.onResult(true)
        }
    }

    val delegate: Any?
    var emojiEnabled: Boolean
    var favoritesEnabled: Boolean
    var textEnabled: Boolean
}
