/*
 * Collects UI and platform helpers, many of which branch on the API level. They cover edge-to-edge
 * padding and insets, a sensitive clipboard copy, foreground and lock checks for alerts, distance
 * formatting, placeholder filling, dismiss receiver registration and starting foreground services.
 * The padding helpers read their insets through getSystemInsets and change padding only from API
 * 35. The shared state is the density field and the receiver map, which is guarded by its own
 * lock.
 */
package app.util

import android.app.Notification
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.PersistableBundle
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.graphics.Insets
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.account.settings.STWAccountSettings
import com.dormeren.smartms.lib.core.api.contact.STWContactManager
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date

object UiHelpers {

    /** The screen density once read from the display metrics; -100f until then. */
    @JvmField
    var density = -100f

    /**
     * Insets come from the view's context. setPadding replaces all four sides, so the top becomes
     * 0 and any earlier padding is lost. Below API 35 the view is left as it is.
     */
    @JvmStatic
    fun applySystemBarPadding(view: View) {
        if (Build.VERSION.SDK_INT >= 35) {
            val insets = getSystemInsets(view.context)
            view.setPadding(insets.left, 0, insets.right, insets.bottom)
        }
    }

    fun applySystemBarPaddingNoBottom(view: View) {
        if (Build.VERSION.SDK_INT >= 35) {
            val insets = getSystemInsets(view.context)
            view.setPadding(insets.left, 0, insets.right, 0)
        }
    }

    /**
     * Null views are dropped. The insets are read once, from the first remaining view's context,
     * and applied to every view. With no views, nothing happens.
     */
    fun applySystemBarPaddingToAll(vararg views: View?) {
        val present = views.filterNotNull()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && present.isNotEmpty()) {
            val insets = getSystemInsets(present.first().context)
            for (v in present) v.setPadding(insets.left, 0, insets.right, 0)
        }
    }

    @JvmStatic
    fun getSystemInsets(context: Context): Insets {
        if (Build.VERSION.SDK_INT >= 35) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val wi = wm.currentWindowMetrics.windowInsets
            // The system bar and cutout masks are separate bits, so adding them selects both
            // types, and getInsets returns their combined insets.
            return Insets.toCompatInsets(wi.getInsets(WindowInsets.Type.systemBars() + WindowInsets.Type.displayCutout()))
        }
        return Insets.NONE
    }

    /**
     * The navigation bar's insets alone (no cutout), on the same terms as getSystemInsets: from
     * API 35, where the layout is edge to edge; zero on all sides below.
     */
    @JvmStatic
    fun getNavigationBarInsets(context: Context): Insets {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            return Insets.toCompatInsets(wm.currentWindowMetrics.windowInsets.getInsets(WindowInsets.Type.navigationBars()))
        }
        return Insets.NONE
    }

    @JvmStatic
    fun copyToClipboard(context: Context, text: String) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        var clipData = ClipData.newPlainText(text, text)
        // The clip is flagged as sensitive so its content is hidden in clipboard previews
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the clip is rebuilt around the same text with an empty label. Below
            // that, the text also serves as the label.
            clipData = ClipData.newPlainText("", clipData.getItemAt(0).text)
            val extras = PersistableBundle()
            extras.putBoolean("android.content.extra.IS_SENSITIVE", true)
            clipData.description.extras = extras
        } else {
            val extras = PersistableBundle()
            extras.putBoolean("android.content.extra.IS_SENSITIVE", true)
            clipData.description.extras = extras
        }
        cm.setPrimaryClip(clipData)
    }

    /**
     * Below API 29 each listed category is allowed. From 29, ALL needs the app in the foreground
     * and the device unlocked, and MESSAGE needs only the foreground. CALL is allowed in the
     * foreground, or in the background only on a locked device that grants overlay permission. Any
     * other category is refused on every level.
     */
    fun canRunFeature(context: Context, category: AlertCategory): Boolean {
        return when (category) {
            AlertCategory.ALL ->
                !(Build.VERSION.SDK_INT >= 29 &&
                    (!CommonUtil.isApplicationInForeground(context) || CommonUtil.isDeviceLocked(context)))

            AlertCategory.CALL ->
                !(Build.VERSION.SDK_INT >= 29 &&
                    !CommonUtil.isApplicationInForeground(context) &&
                    (!CommonUtil.isDeviceLocked(context) || !Settings.canDrawOverlays(context)))

            AlertCategory.MESSAGE ->
                !(Build.VERSION.SDK_INT >= 29 && !CommonUtil.isApplicationInForeground(context))

            else -> false
        }
    }

    /**
     * Reads the data from bytes[0] and the skip count from bytes[1][0]; null or an empty outer
     * array gives null. For example, 7 data bytes with a skip of 2 keep positions 2 and 5, and the
     * next skip passes the end. The two kept bytes are then shifted by +2 and -2. A skip of 0 or
     * less keeps every byte.
     */
    fun decodeBytes(bytes: Array<ByteArray>?): String? {
        if (bytes.isNullOrEmpty()) {
            return null
        }
        val data = bytes[0]
        val offset = bytes[1][0]

        // Alternately skips `offset` bytes and keeps one, then shifts each kept byte
        // by the kept count, adding on even positions and subtracting on odd ones
        val decoded = ArrayList<Byte>()
        var skip = true
        var i = 0
        while (true) {
            if (!skip) {
                decoded.add(data[i])
                i++
                skip = true
            } else {
                for (j in 0 until offset.toInt()) {
                    i++
                }
                skip = false
            }
            // A keep only follows a skip that left i inside data, so data[i] is never read past
            // the end. The first i at or past the end stops the loop.
            if (i < data.size) {
                continue
            }

            val result = ByteArray(decoded.size)
            for (k in decoded.indices) {
                result[k] = decoded[k]
            }

            for (k in result.indices) {
                // toByte wraps the shifted value modulo 256, and the result is read as UTF-8.
                result[k] = if (k % 2 == 0) (result[k] + result.size).toByte() else (result[k] - result.size).toByte()
            }

            return String(result, StandardCharsets.UTF_8)
        }
    }

    /**
     * Unit 2 gives imperial units; any other value gives metric. Imperial shows whole yards under
     * 5280 ft and tenths of a mile above it: 1000 m is 1093.6 yd, printed "1094 yd", and 2000 m is
     * 1.24 mi, printed "1.2 mi". Metric switches to km only above 1000 m, so 1000 m prints "1000
     * m". DecimalFormat uses the default locale's separator.
     */
    fun formatDistance(distanceMeters: Double, unissoUnit: Int): String {
        var distance: Double
        val formatter: NumberFormat
        val unit: String
        if (unissoUnit == 2) {
            val feet = distanceMeters * 3.28084
            if (feet < 5280.0) {
                distance = distanceMeters * 1.09361
                formatter = DecimalFormat("#0")
                unit = "yd"
            } else {
                distance = distanceMeters * 0.0006213709712028503
                formatter = DecimalFormat("#0.0")
                unit = "mi"
            }
        } else if (distanceMeters > 1000.0) {
            distance = distanceMeters / 1000.0
            formatter = DecimalFormat("#0.0")
            unit = "km"
        } else {
            distance = distanceMeters
            formatter = DecimalFormat("#0")
            unit = "m"
        }
        return formatter.format(distance) + " " + unit
    }

    /**
     * Always prints two decimals, in miles for unit 2 and in kilometres otherwise, with no switch
     * to smaller units. The value is rounded to hundredths before formatting: 1234 m gives 1.234
     * km, round(123.4) is 123, so the result is "1.23 km".
     */
    fun formatDistanceRounded(distanceMeters: Double, unit: Int): String {
        val distance: Double
        val formatter: NumberFormat
        val unitLabel: String
        if (unit == 2) {
            distance = Math.round(distanceMeters * 0.0006213709712028503 * 100.0) / 100.0
            formatter = DecimalFormat("#0.00")
            unitLabel = "mi"
        } else {
            distance = Math.round(distanceMeters / 1000.0 * 100.0) / 100.0
            formatter = DecimalFormat("#0.00")
            unitLabel = "km"
        }
        return formatter.format(distance) + " " + unitLabel
    }

    @JvmStatic
    fun toFloatArray(doubles: DoubleArray): FloatArray {
        val result = FloatArray(doubles.size)
        for (i in doubles.indices) {
            result[i] = doubles[i].toFloat()
        }
        return result
    }

    @JvmStatic
    fun isDoubleEqual(a: Double, b: Double): Boolean {
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0.
        return java.lang.Double.compare(a, b) == 0
    }

    fun isFloatEqual(a: Float, b: Float): Boolean {
        return java.lang.Float.compare(a, b) == 0
    }

    @JvmStatic
    fun getDimensionPixels(resId: Int, context: Context): Int {
        // getDimension returns density-scaled pixels as a float, and toInt drops the fraction, so
        // 10.7 becomes 10.
        return context.resources.getDimension(resId).toInt()
    }

    /**
     * Replaces every %p% with the user's phone display number and every %n% with the name of the
     * contact found by that phone. It also fills %d% with the numeric date and %h% with the short
     * time. Presence is tested on the original text. A placeholder stays in the text when no phone
     * or no contact is found.
     */
    @JvmStatic
    fun replacePlaceholders(context: Context, text: String): String {
        var result = text

        if (text.contains("%p%") || text.contains("%n%")) {
            val phoneKey = STWAccountSettings.getInstance().getUserPhone(context)
            if (phoneKey != null && text.contains("%p%")) {
                result = result.replace("%p%", phoneKey.displayNumber)
            }
            if (phoneKey != null && text.contains("%n%")) {
                val contact = STWContactManager.getInstance().getSingleContactByPhoneItem(context, phoneKey)
                if (contact != null) {
                    result = result.replace("%n%", contact.contactName)
                }
            }
        }

        // Date and time come from one Date, so they agree. They are formatted with the application
        // context rather than the given one.
        val now = Date()
        if (text.contains("%d%")) {
            result = result.replace("%d%", DateUtils2.formatDateNumeric(MainApplication.context, now))
        }
        if (text.contains("%h%")) {
            result = result.replace("%h%", DateUtils2.formatTimeShort(MainApplication.context, now))
        }

        return result
    }

    /**
     * From API 33 the receiver is not exported, so only this app's broadcasts reach it. Below
     * that, only senders holding the dismiss permission can reach it.
     */
    fun registerDismissReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter, "com.teamontherun.SW_DISMISS_NOTIFICATION", null)
        }
    }

    /** Dismiss receivers of the notifications, by action (registerSingleDismissReceiver). */
    private val dismissReceivers = HashMap<String, BroadcastReceiver>()

    /**
     * Registers [receiver] on the application context for [action], deliverable only by senders
     * holding the dismiss permission; the receiver registered before for the same action is
     * unregistered, so one stays an action.
     */
    fun registerSingleDismissReceiver(context: Context, action: String, receiver: BroadcastReceiver) {
        val appContext = context.applicationContext
        synchronized(dismissReceivers) {
            // put returns the receiver it displaced, which is then unregistered. runCatching
            // absorbs the exception thrown if that receiver was already unregistered.
            dismissReceivers.put(action, receiver)?.let { runCatching { appContext.unregisterReceiver(it) } }
        }
        appContext.registerReceiver(receiver, IntentFilter(action), "com.teamontherun.SW_DISMISS_NOTIFICATION", null)
    }

    @JvmStatic
    fun startForegroundCompat(
        service: Service,
        id: Int,
        notification: Notification,
        serviceType: ForegroundServiceType
    ) {
        // Phone call services pass the phone call type from API 29. Every other type goes to
        // WindowInsetsHelper2.startForegroundWithType from API 30. Lower API levels use the
        // untyped startForeground.
        when (serviceType) {
            ForegroundServiceType.PHONE_CALL ->
                if (Build.VERSION.SDK_INT >= 29) {
                    service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
                } else {
                    service.startForeground(id, notification)
                }
            else ->
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowInsetsHelper2.startForegroundWithType(id, notification, service)
                } else {
                    service.startForeground(id, notification)
                }
        }
    }

    /**
     * Write access for the template folders. From Android Q on the app writes only under its own
     * storage, which needs no permission; before that WRITE_EXTERNAL_STORAGE must be granted. A null
     * context (fragment not attached) counts as no permission.
     */
    @JvmStatic
    fun hasWritePermission(context: Context?): Boolean {
        if (context == null) return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true
        return PermissionUtil.hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
