/*
 * A ViewBinding whose root view and helper objects sit in two untyped slots, with an integer
 * `type` fixed at construction. The IOFileStrategy constructor fills those slots with the strategy
 * and a fresh IO coroutine scope. fetchContactBusinessDetail runs a GET request and sorts the
 * outcome into result type 19 or 17 by inspecting the JSON body. The companion object holds a
 * static instance slot, helpers that join ids, and the switch that starts or stops device location
 * tracking.
 */
package com.dormeren.smartms.lib.core.service

import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.ContactItem
import android.content.Context
import android.util.Pair
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dormeren.smartms.lib.core.api.geolocation.STWGeolocationManager
import com.dormeren.smartms.lib.core.data.provider.RequestConfigurator
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.file.IOFileStrategy
import net.gotev.uploadservice.NameValue
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import app.download.HttpRequestWrapper
import app.download.HttpResult
import com.google.gson.Gson
import android.text.TextUtils

class GeolocationSettings : ViewBinding {

    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    val type: Int

    /**
     * This throws if `primary` is null or is not a ConstraintLayout, which is the case after
     * reset() or with the IOFileStrategy constructor.
     */
    override fun getRoot(): View = primary as ConstraintLayout

    constructor(type: Int) {
        this.type = type
    }

    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Delegates with type 7, then overwrites both slots. Each instance built this way gets its own
     * IO scope.
     */
    constructor(ioFileStrategy: IOFileStrategy) : this(7) {
        primary = ioFileStrategy
        this.secondary = CoroutineScope(Dispatchers.IO)
    }

    fun fetchContactBusinessDetail(): HttpResult? {
        // The default result is replaced by whatever performRequest returns, which may be null.
        // The null checks below recreate a result before setting its type.
        var response: HttpResult? = HttpResult()
        val nameValues: MutableList<NameValue> = ArrayList()
        nameValues.add(NameValue("Range", "0"))
        try {
            response = HttpRequestWrapper(1).performRequest("GET", ArrayList(nameValues), null, true, RequestConfigurator(this, 24))
            // A null response yields null here, and null then counts as empty in the check below.
            val contactDetail: String? = if (response != null) response.data.toString() else null
            Logger.d(
                Pair.create<String?, String?>("ContactBusinessDetailHttpRequest", "execute"),
                "NETWORK|HTTP",
                "http request executed : $contactDetail"
            )
            // An empty or missing body is classed as type 19, the same as a not-found contact.
            if (TextUtils.isEmpty(contactDetail)) {
                if (response == null) {
                    response = HttpResult()
                }
                response.type = 19
                return response
            }
            // Gson parses any JSON object into a Map. Input that is not an object, or a literal
            // null that fails the non-null cast, throws and is caught below as type 19.
            val map: Map<*, *>? = (Gson().fromJson(
                contactDetail,
                MutableMap::class.java
            )) as Map<*, *>
            // Example: {"error":"CONTACT_NOT_FOUND"} gives 19, and {"error":"OTHER"} falls through
            // to the final return with its type untouched.
            if (map != null && map.containsKey("error")) {
                if ("CONTACT_NOT_FOUND" == map["error"]) {
                    if (response == null) {
                        response = HttpResult()
                    }
                    response.type = 19
                    return response
                }
            } else {
                // A body with no "error" key, such as {"name":"x"}, counts as found and gets type
                // 17.
                if (response == null) {
                    response = HttpResult()
                }
                response.type = 17
                return response
            }
        } catch (e: Exception) {
            // Every exception, whether from the request, the parsing or the cast, is logged and
            // reported as type 19.
            Logger.e(
                Pair.create<String?, String?>("ContactBusinessDetailHttpRequest", "execute"),
                e,
                "NETWORK|HTTP",
                "Error"
            )
            if (response == null) {
                response = HttpResult()
            }
            response.type = 19
            return response
        }
        // This is reached only when "error" holds some value other than CONTACT_NOT_FOUND, and the
        // response is returned as the request produced it.
        return response
    }

    /**
     * Clears both slots, so a later getRoot() throws until they are set again.
     */
    fun reset() {
        primary = null
        secondary = null
    }

    // Measures the run toward (toX, toY) and the run in the opposite direction, clamped to the grid
    // Walks the line from the start point and counts black-white-black transitions
    companion object {
        /**
         * A mutable static slot that Java sees as a plain field. This class only declares it and
         * never assigns it.
         */
        @JvmField
        var instance: GeolocationSettings? = null

        /** Group ids of the resolved group contacts, comma separated (null for no list). */
        @JvmStatic
        fun joinGroupIds(contacts: List<ContactItem?>?): String? =
            contacts?.filterNotNull()?.joinToString(",") { it.groupId.toString() }

        /** International numbers of the resolved phones, comma separated (null for no list). */
        @JvmStatic
        fun joinPhoneNumbers(phones: List<PhoneItem?>?): String? =
            phones?.filterNotNull()?.mapNotNull { it.internationalNumber }?.joinToString(",")

        /**
         * Both branches force `context` with !!, so a null context throws NullPointerException
         * whether enable is true or false.
         */
        @JvmStatic
        fun changeGeolocation(context: Context?, enable: Boolean) {
            Logger.i(
                Pair.create<String, String>(
                    "SettingExportImportManager",
                    "handleChangeGeolocation"
                ), "SETTINGS|SETTINGS_USER",
                " handle enable geolocation feature "
            )
            // Enabling starts tracking with a new start listener and returns early, so the stop
            // call is reached only when enable is false.
            if (enable) {
                STWGeolocationManager.getInstance().startTrackingDeviceLocation(
                    context!!,
                    LocationTrackingStartListener()
                )
                return
            }
            STWGeolocationManager.getInstance()
                .stopTrackingDeviceLocation(context!!, LocationTrackingStopListener())
        }
    }
}
