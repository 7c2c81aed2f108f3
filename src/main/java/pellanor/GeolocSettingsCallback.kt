package pellanor

import app.gif.net.TaskCallback
import core.SdkEnvironment
import geolocation2.BooleanCallback
import insets.ViewInsets
import app.di.PreferenceStore
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.network.response.ListMediaResponse
import com.google.crypto.tink.shaded.protobuf.o0_2
import com.dormeren.smartms.lib.core.api.environment.configuration.ConfigurationLabelHelper
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.core.service.SettingsRequestCallback
import com.dormeren.smartms.lib.logger.Logger
import android.util.Pair
import android.view.View
import java.util.ArrayDeque
import java.util.HashMap

/**
 * One class serves several roles, and the three booleans and delegate mean different things in
 * each. For settings requests: emojiEnabled is the GeolocationActivated value, textEnabled says
 * whether to also write GeolocationDeviceStatus, favoritesEnabled is that status, and delegate is
 * a BooleanCallback. For insets they select bottom, left and right. For media they pick the tags.
 */
class GeolocSettingsCallback : NumberWidget, SettingsRequestCallback, TaskCallback {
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

    override fun onMediaLoaded(p1: Any?, p2: Throwable?) {
        val gif = p1 as ListMediaResponse?
        if (gif?.data != null && gif.meta != null) {
            var i = 0
            for (item in gif.data!!) {
                val nextIndex = i + 1
                val media = item as Media?
                val gifMeta = gif.meta
                val responseId = gifMeta!!.responseId
                var userDictionary = media!!.userDictionary
                if (userDictionary == null) {
                    userDictionary = HashMap()
                }
                media.userDictionary = userDictionary
                var s: String?
                if (responseId != null) {
                    val responseDictionary = media.userDictionary
                    if (responseDictionary != null) {
                        s = responseDictionary.put("rk", responseId)
                    }
                }
                if (emojiEnabled) {
                    var emojiDictionary = media.userDictionary
                    if (emojiDictionary == null) {
                        emojiDictionary = HashMap()
                    }
                    media.userDictionary = emojiDictionary
                    val updatedDictionary = media.userDictionary
                    if (updatedDictionary != null) {
                        s = updatedDictionary.put("iek", true.toString())
                    }
                    o0_2.y(media, "emoji")
                }
                if (textEnabled) {
                    var textDictionary = media.userDictionary
                    if (textDictionary == null) {
                        textDictionary = HashMap()
                    }
                    media.userDictionary = textDictionary
                    val updatedDictionary = media.userDictionary
                    if (updatedDictionary != null) {
                        s = updatedDictionary.put("itk", true.toString())
                    }
                    o0_2.y(media, "text")
                }
                if (favoritesEnabled) {
                    o0_2.y(media, "favorites")
                }
                val pagination = gif.pagination
                val offset = pagination?.offset
                // A missing pagination or offset counts as 0.
                val paginationOffset = if (pagination == null || offset == null) 0 else offset
                // Absolute position: with offset 25, the third item (i = 2) gets "pk" = "27".
                val pk = i + paginationOffset
                var positionDictionary = media.userDictionary
                if (positionDictionary == null) {
                    positionDictionary = HashMap()
                }
                media.userDictionary = positionDictionary
                val updatedDictionary = media.userDictionary
                if (updatedDictionary != null) {
                    s = updatedDictionary.put("pk", pk.toString())
                }
                i = nextIndex
            }
        }
        (delegate as TaskCallback?)!!.onMediaLoaded(gif, p2)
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

    override fun applyWindowInsets(p1: View, p2: ViewInsets, p3: CallStarter): ViewInsets {
        if (emojiEnabled) {
            val bottom = p3.bottom
            // Insets add to the padding already in p3, so p3 must hold the base padding.
            p3.bottom = p2.bottomInset() + bottom
        }
        val isLayoutRtl = BaseWidget.isLayoutRtl(p1)
        if (textEnabled) {
            // The left inset goes to end padding in RTL and to start padding in LTR.
            if (isLayoutRtl) {
                val end = p3.end
                p3.end = p2.leftInset() + end
            } else {
                val start = p3.start
                p3.start = p2.leftInset() + start
            }
        }
        if (favoritesEnabled) {
            // The right inset goes to start padding in RTL and to end padding in LTR.
            if (isLayoutRtl) {
                val start = p3.start
                p3.start = p2.rightInset() + start
            } else {
                val end = p3.end
                p3.end = p2.rightInset() + end
            }
        }
        p1.setPaddingRelative(p3.start, p3.top, p3.end, p3.bottom)
        val next = delegate as NumberWidget?
        return if (next != null) next.applyWindowInsets(p1, p2, p3) else p2
    }
    val delegate: Any?
    var emojiEnabled: Boolean
    var favoritesEnabled: Boolean
    var textEnabled: Boolean
}
