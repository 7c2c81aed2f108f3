/*
 * Holds standalone helpers in the companion of an abstract class and leaves its two abstract
 * methods to subclasses. The helpers cover number and byte conversion, ASCII case folding and
 * comparison, argument checks and clamping, and a WorkManager guard that counts workers with
 * content-URI triggers against the configured limit. They also include dialer, window and
 * location-request wrappers that branch on SDK level, and theme resolution that turns a motion
 * easing string into an interpolator. Most helpers stand alone. resolveMotionEasing relies on
 * isFunctionExpression and parseControlPoint, and getPackageFragments and isEmptyPackage build on
 * collectPackageFragments.
 */
package app.maps

import android.animation.TimeInterpolator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.location.Criteria
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.os.RemoteException
import android.util.TypedValue
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import androidx.work.impl.WorkDatabase
import animation.Interpolators
import battery.BatteryInfo
import app.core.adapter.FeatureDispatcher
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.internal.auth.ByteSequence
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.dormeren.smartms.schedulingcore.logger.Logger
import common.Checks
import continuation.WorkContinuation
import app.audio3.DbUtil
import descriptors.CompanyContactsObserver
import descriptors.ContactFormatter
import dynamic.BinderWrapper
import enums.EnumEntryList
import database.DatabaseProvider
import graphics.PathDataParser
import logging.LogHelper
import names.QualifiedName
import parcel.ParcelCodec
import preferences.PreferenceHelper
import primitives.IntArrayList
import app.receiver.MultiEventReceiver
import resources.DialogHelper
import room.RoomDatabase
import support.QueryFactory
import util.EnumOrdinals
import view.WindowCompatApi30
import work.ArgumentChecks
import work.WorkConfiguration
import java.nio.ByteBuffer

abstract class MapUtils {
    abstract fun onStateChanged(newState: Int)
    abstract fun setTypefaceStyle(typeface: Typeface, bold: Boolean)

    companion object {
        // Both fields are mutable, shared by every caller through the companion, and start as
        // null.
        var sharedResolver: MultiEventReceiver? = null
        var sharedHelper: BatteryInfo? = null
        fun toIntArray(collection: Collection<Number>): IntArray {
            if (collection is IntArrayList) {
                // An IntArrayList is copied straight from its backing array between start and end:
                // backing [9,4,7,2] with start 1 and end 3 gives [4,7].
                return collection.array.copyOfRange(collection.start, collection.end)
            }
            // Any other collection is copied once, and each Number is converted with toInt, so 2.9
            // becomes 2.
            val array = collection.toTypedArray()
            val length = array.size
            val result = IntArray(length)
            for (i in 0 until length) {
                result[i] = array[i].toInt()
            }
            return result
        }

        // Renders bytes as a C-style escaped literal: named escapes for the backslash, the quotes
        // and control codes 7 through 13, printable ASCII as is, and every other byte as three
        // octal digits.
        fun escapeBytes(byteString: ByteSequence): String {
            val builder = StringBuilder(byteString.size())
            for (i in 0 until byteString.size()) {
                val b = byteString.byteAt(i).toInt()
                when (b) {
                    '\\'.code -> builder.append("\\\\")
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    12 -> builder.append("\\f")
                    10 -> builder.append("\\n")
                    13 -> builder.append("\\r")
                    9 -> builder.append("\\t")
                    11 -> builder.append("\\v")
                    '\''.code -> builder.append("\\'")
                    '\"'.code -> builder.append("\\\"")
                    else -> if (b >= ' '.code && b <= '~'.code) {
                        builder.append(b.toChar())
                    } else {
                        // Octal escape for non-printable bytes
                        builder.append('\\')
                        // byteAt yields a signed value, so 0xFF arrives as -1. Masking the top
                        // digit with 3 keeps the sign bits out, giving 3, 7, 7, written as \377,
                        // while 0 gives \000.
                        builder.append((((b ushr 6) and 3) + '0'.code).toChar())
                        builder.append((((b ushr 3) and 7) + '0'.code).toChar())
                        builder.append(((b and 7) + '0'.code).toChar())
                    }
                }
            }
            return builder.toString()
        }

        // Throws if the content-URI-trigger workers in this continuation and all its parents,
        // added to those already stored with non-empty triggers and a state outside 2, 3 and 5,
        // would exceed configuration.contentUriTriggerWorkersLimit.
        fun checkContentUriTriggerLimit(
            workDatabase: WorkDatabase,
            configuration: WorkConfiguration,
            continuation: WorkContinuation
        ) {
            val continuations = mutableListOf(continuation)
            var toEnqueue = 0
            // Parent continuations are pushed onto the list, so every worker in the chain is
            // counted.
            while (continuations.isNotEmpty()) {
                val current = continuations.removeLast()
                toEnqueue += current.work.count {
                    it.workSpec.constraints.contentUriTriggers.isNotEmpty()
                }
                current.parents?.let { continuations.addAll(it) }
            }
            // If no worker in the chain has content-URI triggers, the database is never queried
            // and nothing is thrown.
            if (toEnqueue != 0) {
                val workSpecDao = workDatabase.workSpecDao()
                val query = QueryFactory.acquire(
                    0,
                    "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)"
                )
                val database = workSpecDao.database as RoomDatabase
                // assertNotSuspendingTransaction fails fast when called from inside a suspending
                // Room transaction, before the direct query runs.
                database.assertNotSuspendingTransaction()
                val cursor = DbUtil.query(database, query, false)
                var enqueued = 0
                // The cursor and the acquired query are released in finally even if reading fails.
                // An empty result leaves enqueued at 0.
                try {
                    if (cursor.moveToFirst()) {
                        enqueued = cursor.getInt(0)
                    }
                } finally {
                    cursor.close()
                    query.release()
                }
                val configSpec = configuration.contentUriTriggerWorkersLimit
                // Example: limit 8, with 6 already enqueued and 3 in this operation, gives 9 > 8,
                // so the call throws. A total of exactly 8 passes.
                if (toEnqueue + enqueued > configSpec) {
                    val exceptionMessage = buildString {
                        append("Too many workers with contentUriTriggers are enqueued:\n")
                        append("contentUriTrigger workers limit: $configSpec;\n")
                        append("already enqueued count: $enqueued;\n")
                        append("current enqueue operation count: $toEnqueue.\n")
                        append("To address this issue you can: \n")
                        append(
                            "1. enqueue less workers or batch some of workers with content uri triggers" +
                                    " together;\n"
                        )
                        append(
                            "2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\n"
                        )
                        append(
                            "Please beware that workers with content uri triggers immediately occupy slots in" +
                                    " JobScheduler so no updates to content uris are missed."
                        )
                    }
                    throw IllegalArgumentException(exceptionMessage)
                }
            }
        }

        fun requireNonNull(obj: Any?, message: String) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        // Accepts 2 through 36 inclusive, so 1 or 37 throws with the range in the message.
        fun checkRadix(radix: Int) {
            if (!(2..36).contains(radix)) {
                throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
            }
        }

        fun toIntExact(value: Long): Int {
            // toInt keeps only the low 32 bits, so converting back and comparing detects overflow.
            // 3000000000 becomes -1294967296, and the flag passed to checkArgument is false.
            val result = value.toInt()
            ArgumentChecks.checkArgument(value, "Out of range: %s", result.toLong() == value)
            return result
        }

        // A CompanyContactsObserver collects its own fragments; any other aggregator has
        // everything from getFragments appended. Either way out is appended to, never cleared.
        fun collectPackageFragments(
            aggregator: ContactFormatter,
            fqName: QualifiedName,
            out: ArrayList<Any?>
        ) {
            if (aggregator is CompanyContactsObserver) {
                aggregator.collectFragments(fqName, out)
            } else {
                out.addAll(aggregator.getFragments(fqName))
            }
        }

        // Clamps value into [min, 1073741823], where the upper bound is fixed, so a min above it
        // throws. Value 5 with min 10 returns 10, and Int.MAX_VALUE returns 1073741823.
        fun constrainToRange(value: Int, min: Int): Int {
            if (min > 1073741823) {
                throw IllegalArgumentException(
                    String.format(
                        "min (%s) must be less than or equal to max (%s)",
                        Integer.valueOf(min),
                        Integer.valueOf(1073741823)
                    )
                )
            }
            return Math.min(Math.max(value, min), 1073741823)
        }

        fun clampToInt(value: Long): Int {
            // Saturates instead of wrapping: 3000000000 gives Int.MAX_VALUE, and values already in
            // range come back unchanged.
            return when {
                value > Int.MAX_VALUE -> Int.MAX_VALUE
                value < Int.MIN_VALUE -> Int.MIN_VALUE
                else -> value.toInt()
            }
        }

        fun setLightStatusBar(window: Window, lightStatusBar: Boolean) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowCompatApi30.setDecorFitsSystemWindows(window, lightStatusBar)
            } else {
                @Suppress("DEPRECATION")
                val insetsController = window.decorView
                // Below API 30, the bits of mask 0x00000700 are cleared when lightStatusBar is
                // true and set otherwise. All other visibility flags keep their current values.
                var systemUiVisibility = insetsController.systemUiVisibility
                systemUiVisibility = if (lightStatusBar) {
                    systemUiVisibility and 0x00000700.inv()
                } else {
                    systemUiVisibility or 0x00000700
                }
                insetsController.systemUiVisibility = systemUiVisibility
            }
        }

        fun openCellularDialer(context: Context, number: String) {
            var number = number
            // An empty number is only logged. Otherwise a missing leading plus is added, so "123"
            // opens the dialer with tel:+123 via ACTION_DIAL, which does not place the call
            // itself.
            if (number.isEmpty()) {
                Logger.warning("CallUtil", "openCellularDialer: phone number is empty!")
                return
            }
            if (!number.startsWith("+")) {
                number = "+$number"
            }
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$number")
            context.startActivity(intent)
        }

        fun requestLocationUpdates(
            mLocationManager: LocationManager,
            minTimeMs: Long,
            minDistanceM: Float,
            listener: LocationListener
        ) {
            // Before API 31 the provider is picked through Criteria asking for fine accuracy and
            // speed; from API 31 the "fused" provider is named directly. Both branches deliver
            // updates on the main looper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                val criteria = Criteria()
                criteria.accuracy = Criteria.ACCURACY_FINE
                criteria.isSpeedRequired = true
                criteria.speedAccuracy = Criteria.ACCURACY_HIGH
                criteria.horizontalAccuracy = Criteria.ACCURACY_HIGH
                mLocationManager.requestLocationUpdates(
                    minTimeMs,
                    minDistanceM,
                    criteria,
                    listener,
                    Looper.getMainLooper()
                )
            } else {
                mLocationManager.requestLocationUpdates(
                    "fused",
                    minTimeMs,
                    minDistanceM,
                    listener,
                    Looper.getMainLooper()
                )
            }
        }

        fun isFunctionExpression(motionEasing: String, functionName: String): Boolean {
            // True for text shaped like name(...), such as "path(M 0,0)" with functionName "path".
            // The arguments themselves are not checked.
            return motionEasing.startsWith("$functionName(") && motionEasing.endsWith(")")
        }

        fun isBlankChar(char: Char): Boolean {
            // A char counts as blank if either Java predicate accepts it, so a non-breaking space,
            // which is a space char but not whitespace, is included.
            return Character.isWhitespace(char) || Character.isSpaceChar(char)
        }

        fun parseControlPoint(pointIndex: Int, points: Array<String>): Float {
            // Parses one bezier coordinate and rejects anything outside 0 to 1 inclusive. A
            // non-numeric entry throws NumberFormatException from toFloat.
            val value: Float = points[pointIndex].toFloat()
            if (value < 0 || value > 1) {
                throw IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: $value"
                )
            }
            return value
        }

        fun asciiToLowerCase(text: String): String {
            // Returns the same string when it has no 'A'..'Z'. Otherwise it copies the text and
            // folds case from the first uppercase letter on. XOR with 0x20 flips ASCII case only,
            // so letters outside 'A'..'Z', such as 'Ä', are left alone.
            val char = text.indexOfFirst { it in 'A'..'Z' }.takeIf { it != -1 } ?: return text

            val builder = StringBuilder(text)

            for (i in char..builder.lastIndex) {
                builder[i] = when (builder[i]) {
                    in 'A'..'Z' -> builder[i].code.xor(0x20).toChar()
                    else -> builder[i]
                }
            }

            return builder.toString()
        }

        fun asciiToUpperCase(text: String): String {
            val index = text.indexOfFirst { it in 'a'..'z' }.takeIf { it != -1 } ?: return text

            return StringBuilder(text).also {
                for (i in index..it.lastIndex) {
                    it[i] = when (it[i]) {
                        in 'a'..'z' -> it[i].code.xor(0x20).toChar()
                        else -> it[i]
                    }
                }
            }.toString()
        }

        fun charEqualsIgnoreCase(charOne: Char, charTwo: Char, ignoreCase: Boolean): Boolean {
            // Checks exact equality, then the uppercase forms, then the lowercase forms of those.
            // The last step matches letters whose uppercase forms differ but fold to one
            // lowercase.
            if (charOne == charTwo) return true
            if (!ignoreCase) return false

            val oneCharUpper = charOne.uppercaseChar()
            val twoCharUpper = charTwo.uppercaseChar()

            return oneCharUpper == twoCharUpper || oneCharUpper.lowercaseChar() == twoCharUpper.lowercaseChar()
        }

        fun enumEntries(entries: Array<out Enum<*>>): EnumEntryList<*> {
            return EnumEntryList(entries)

        }

        fun equalsIgnoreCaseAscii(charSequence: CharSequence, other: CharSequence): Boolean {
            val length = charSequence.length
            // Identity is checked before length, so the same sequence returns true without
            // scanning.
            if (charSequence === other) {
                return true
            }
            if (length != other.length) {
                return false
            }

            for (i in 0 until length) {
                val first = charSequence[i]
                val second = other[i]

                if (first != second) {
                    // Offset from 'a' after folding to lower case; only letters fall below 26
                    val firstLowerCase = ((first.code or 0x20) - 'a'.code).toChar()
                    val secondLowerCase = ((second.code or 0x20) - 'a'.code).toChar()
                    // After OR 0x20, 'A' and 'a' both land on 0 and match. '@' and '`' also fold
                    // to one value, but it falls at or above 26, so they are rejected.
                    if (firstLowerCase != secondLowerCase || firstLowerCase >= '\u001a') {
                        return false
                    }
                }
            }
            return true
        }

        fun toDirectByteBuffer(bytes: ByteArray?): ByteBuffer {
            // Copies the bytes into a new direct buffer whose position is left at its end after
            // put, so readers must flip or rewind first. A null array throws NullPointerException.
            return ByteBuffer.allocateDirect(bytes!!.size).put(bytes)
        }

        fun wrapException(message: String, exception: Exception): RuntimeException {
            // The message joins the given text with the exception's toString, and the original
            // exception stays reachable as the cause.
            val wrapped = RuntimeException("$message: $exception").apply {
                initCause(exception)
            }
            return wrapped
        }

        fun indexOfInRange(array: IntArray, value: Int, startIndex: Int, endIndex: Int): Int {
            // Scans from startIndex inclusive to endIndex exclusive and returns the first match or
            // -1. For [5,3,5], value 5 and range 1 to 3, it returns 2. Bounds are not clamped to
            // the array.
            for (i in startIndex until endIndex) {
                if (array[i] == value) {
                    return i
                }
            }
            return -1
        }

        fun resolveIntAttribute(context: Context?, attr: Int, fallbackInt: Int): Int {
            val typedValue = DialogHelper.resolveAttribute(attr, context)
            // Uses the resolved value only when the attribute holds a decimal integer. A missing
            // attribute or any other type yields fallbackInt.
            return if (typedValue != null && typedValue.type == TypedValue.TYPE_INT_DEC) {
                typedValue.data
            } else {
                fallbackInt
            }
        }

        fun resolveMotionEasing(
            context: Context,
            attr: Int,
            fallbackInterpolator: Interpolator?
        ): TimeInterpolator? {
            val typedValue = TypedValue()

            // A missing attribute yields the fallback and a non-string value throws. Strings
            // shaped as cubic-bezier(...) or path(...) are parsed, and any other string is loaded
            // as an interpolator resource through typedValue.resourceId.
            if (!context.theme.resolveAttribute(attr, typedValue, true)) {
                return fallbackInterpolator
            }

            if (typedValue.type != TypedValue.TYPE_STRING) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for" +
                        " ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing*" +
                        " attributes.")
            }

            val motionEasing = typedValue.string.toString()

            return if (isFunctionExpression(motionEasing, "cubic-bezier") ||
                isFunctionExpression(motionEasing, "path")
            ) {
                when {
                    isFunctionExpression(
                        motionEasing,
                        "cubic-bezier"
                    ) -> {
                        // Offset 13 is the length of "cubic-bezier(", so
                        // "cubic-bezier(0.4,0,0.2,1)" yields 0.4, 0, 0.2 and 1. A trailing comma
                        // leaves an empty last piece, which is dropped before the count check.
                        val points = motionEasing
                            .substring(startIndex = 13, endIndex = motionEasing.length - 1)
                            .split(",")
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        if (points.size != 4) {
                            throw IllegalArgumentException("Motion easing theme attribute must have 4 control points" +
                                    " if using bezier curve format; instead got: ${points.size}")
                        }
                        Interpolators.cubicBezier(
                            parseControlPoint(0, points),
                            parseControlPoint(1, points),
                            parseControlPoint(2, points),
                            parseControlPoint(3, points)
                        )
                    }

                    isFunctionExpression(motionEasing, "path") -> {
                        // Offset 5 skips "path(", and the closing parenthesis is cut off before
                        // the path data is parsed.
                        val pathData = motionEasing.substring(5, motionEasing.length - 1)
                        val path = PathDataParser.createPath(pathData)
                        Interpolators.fromPath(path)
                    }

                    else -> {
                        throw IllegalArgumentException("Invalid motion easing type: $motionEasing")
                    }
                }
            } else {
                AnimationUtils.loadInterpolator(context, typedValue.resourceId)
            }
        }

        fun getPackageFragments(
            x: ContactFormatter,
            fqName: QualifiedName
        ): ArrayList<Any?> {
            val answer = arrayListOf<Any?>()
            collectPackageFragments(x, fqName, answer)
            return answer
        }

        fun isEmptyPackage(x: ContactFormatter, fqName: QualifiedName): Boolean {
            // Uses the observer's own isEmpty when available. Otherwise it builds the full
            // fragment list just to test whether it is empty.
            return if (x is CompanyContactsObserver) {
                x.isEmpty(fqName)
            } else {
                getPackageFragments(x, fqName).isEmpty()
            }
        }
    }
}
