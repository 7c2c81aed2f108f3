/*
 * Keeps the emergency call settings in the shared preference store and answers questions about
 * them, next to a few separate static helpers for phone numbers, colour arithmetic, log tags and a
 * delivery query. Every setting accessor logs through Logger and then reads or writes
 * PreferenceProvider.getPreferences() under one of the private key constants, so a value stored by
 * a setter is what the matching getter later returns, and an unset key falls back to false, 0 or
 * an empty string. canUseEmergencyCall combines several of these stored values into one decision.
 * The companion also holds two mutable statics shared by all callers: logLevel, which isLoggable
 * consults, and callManager, which backs activeProcess, processDeleter and isProcessActive. The
 * outer abstract class only offers two empty fragment hooks for subclasses.
 */
package utils

import app.di.PreferenceStore
import app.template.download.GlobalCallRepository
import core.SdkEnvironment
import app.shared2.ServiceOrderListener
import database.DatabaseProvider
import app.contacts.LocalDao
import androidx.sqlite.db.SupportSQLiteQuery
import prefs.PreferenceProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import android.util.Pair
import android.view.View
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.logger.Logger
import java.util.Locale

/**
 * helper class for emergency call implementation
 */
abstract class EmergencyCallUtils {

  /**
   * Empty by default, so a subclass overrides only the hooks it needs.
   */
  open fun onFragmentAttached(fragmentManager: FragmentManager, fragment: Fragment){}
  /**
   * Same no-op contract as onFragmentAttached, but it also receives the fragment's view.
   */
  open fun onFragmentViewAttached(fragmentManager: FragmentManager, fragment: Fragment, view: View){}

  companion object {
    /**
     * The call feature settings of the running SDK (EnabledPrearrangedCall, EnabledChannelCall ...
     * read from its preferences): a CallSession over the SDK context, as RepositoryFactory builds
     * one.
     */
    @JvmStatic
    fun getCallSettings(): GlobalCallRepository = GlobalCallRepository(SdkEnvironment.sdkState.context as Context)

    /**
     * Preference keys for the accessors below; stored values are found only under these exact
     * strings, so renaming one makes earlier values unreadable and the getter returns its default.
     */
    private const val TRIGGER_MESSAGE_PREFERENCE = "TriggerMessage"
    private const val ALLOW_CALL_FALLBACK_PREFERENCE = "AllowCallFallback"
    private const val ALLOW_CONNECTED_CHANNEL_RECIPIENTS_PREFERENCE = "AllowConnectedChannelRecipients"
    private const val CALL_FALLBACK_NUMBER_PREFERENCE = "CallFallbackNumber"
    private const val AUTOMATIC_FLOOR_CONTROL_AT_START_PREFERENCE = "AutomaticFloorControlAtStart"
    private const val EMERGENCY_CALL_RECIPIENTS_STRING_PREFERENCE = "Call_Recipients"
    private const val EMERGENCY_ALERT_CALL_THREAD_ID_PREFERENCE = "EmergencyAlertCallThreadId"
    private const val EMERGENCY_CALL_TYPE_PREFERENCE = "EmergencyCallType"
    private const val EMERGENCY_CALL_IM_ONLY_RECIPIENT_PREFERENCE = "emergency_call_im_only_recipient"
    private const val HOT_MIC_MAX_DURATION_PREFERENCE = "HotMicMaxDuration"
    private const val ALLOW_EMERGENCY_CALL_PREFERENCE = "AllowEmergencyCall"
    /**
     * Priority passed to Log.isLoggable, and the threshold that logLevel is compared against.
     */
    private const val LOGD = 3
    /**
     * Mutable and public: while it stays at or below LOGD, isLoggable returns true for every tag
     * without asking Android.
     */
    @JvmField
    var logLevel = LOGD
    /**
     * Assigned from outside this class; while it is null, isProcessActive returns false and
     * activeProcess and processDeleter return null.
     */
    @JvmField
    var callManager: ServiceOrderListener? = null

    /**
     * Default returned by getEmergencyCallType when no type has been stored.
     */
    const val defaultType = 0

    /**
     * Stored as a Long; isActiveChannelEmergencyCallType treats only the value 2 as the
     * active-channel type.
     */
    @JvmStatic
    fun setEmergencyType(type: Long) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "emergencyType"), "EMERGENCY", "put Emergency Type $type")
      PreferenceProvider.getPreferences().putLong(EMERGENCY_CALL_TYPE_PREFERENCE, type)
    }

    /**
     * getLongLocked takes the default before the key, the reverse of the string and boolean
     * getters; an unset type yields defaultType, 0.
     */
    @JvmStatic
    fun getEmergencyCallType(): Long {
      return PreferenceProvider.getPreferences().getLongLocked(defaultType.toLong(), EMERGENCY_CALL_TYPE_PREFERENCE)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "emergencyType"), "EMERGENCY", "get Emergency Type $it") }
    }

    /**
     * Check if the current active channel is defined as the emergency call type
     */
    @JvmStatic
    fun isActiveChannelEmergencyCallType(): Boolean {
      // Example: a stored type of 2 gives true, while 0 (unset) or any other value gives false.
      return (getEmergencyCallType() == 2L)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "isActiveChannelEmergencyCallType"), "EMERGENCY", "is Active Channel Emergency Call Type $it") }
    }

    /**
     * Plain boolean flag; resetEmergencyState sets it back to false.
     */
    @JvmStatic
    fun setAllowCallFallback(allowCallFallback: Boolean) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "isAllowCallFallback"), "EMERGENCY", "put is Allow Call Fallback : $allowCallFallback")
      PreferenceProvider.getPreferences()
          .putBoolean(ALLOW_CALL_FALLBACK_PREFERENCE, allowCallFallback)
    }

    /**
     * Set the channel dependant emergency state.
     *
     * @param isEnable boolean indicates if channel dependant emergency is enabled.
     */
    @JvmStatic
    fun setChannelDependantEmergency(isEnable: Boolean) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "isChannelDependantEmergencyEnabled"), "EMERGENCY", "put ChannelDependantEmergencyEnabled $isEnable")
      PreferenceProvider.getPreferences()
          .putBoolean(ALLOW_CONNECTED_CHANNEL_RECIPIENTS_PREFERENCE, isEnable)
    }

    /**
     * Check if call fallback is allowed.
     */
    @JvmStatic
    fun isAllowCallFallback(): Boolean {
      return PreferenceProvider.getPreferences()
          .getBooleanLocked(ALLOW_CALL_FALLBACK_PREFERENCE, false)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "isAllowCallFallback"), "EMERGENCY", "is Allow Call Fallback $it") }
    }

    /**
     * Set whether automatic floor control is enabled at start.
     */
    @JvmStatic
    fun setAutomaticFloorControl(isEnable: Boolean) {
      // resetEmergencyState does not touch this flag, so it keeps its value across a reset.
      Logger.d(Pair.create("EmergencyCallPrefHelper", "isAutomaticFloorControlEnabled"), "EMERGENCY", "put isAutomaticFloorControlEnabled $isEnable")
      PreferenceProvider.getPreferences()
          .putBoolean(AUTOMATIC_FLOOR_CONTROL_AT_START_PREFERENCE, isEnable)
    }

    /**
     * Retrieve the boolean of the automatic floor control enabled.
     *
     * @return true if automatic floor control is enabled; false otherwise.
     */
    @JvmStatic
    fun isAutomaticFloorControlEnabled(): Boolean {
      return PreferenceProvider.getPreferences()
          .getBooleanLocked(AUTOMATIC_FLOOR_CONTROL_AT_START_PREFERENCE, false)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "isAutomaticFloorControlEnabled"), "EMERGENCY", "isAutomaticFloorControlEnabled $it") }
    }

    /**
     * Retrieve if an emergency message should be triggered.
     *
     * @return the boolean that indicates if an emergency message should be triggered.
     */
    @JvmStatic
    fun isTriggerMessageSet(): Boolean {
      return PreferenceProvider.getPreferences()
          .getBooleanLocked(TRIGGER_MESSAGE_PREFERENCE, false)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "getEmergencyCallRecipient"), "EMERGENCY", "is trigger message $it") }
    }

    /**
     * Set if an emergency message should be triggered.
     */
    @JvmStatic
    fun setTriggerMessage(triggerMessage: Boolean) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "getEmergencyCallRecipient"), "EMERGENCY", "put is trigger message $triggerMessage")
      PreferenceProvider.getPreferences().putBoolean(TRIGGER_MESSAGE_PREFERENCE, triggerMessage)
    }

    /**
     * Retrieve the fall back number in case of emergency.
     *
     * @return the fall back number, or empty.
     */
    @JvmStatic
    fun getFallbackNumber(): String {
      // getStringLocked can yield null, so the elvis operator turns a missing value into an empty
      // string and callers never receive null.
      return (PreferenceProvider.getPreferences()
          .getStringLocked(CALL_FALLBACK_NUMBER_PREFERENCE, "") ?: "")
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "getEmergencyCallRecipient"), "EMERGENCY", "get fall back number $it") }
    }

    /**
     * Set the fall back number in case of emergency.
     */
    @JvmStatic
    fun setFallbackNumber(fallbackNumber: String) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "getEmergencyCallRecipient"), "EMERGENCY", "put fall back number $fallbackNumber")
      PreferenceProvider.getPreferences()
          .putString(CALL_FALLBACK_NUMBER_PREFERENCE, fallbackNumber)
    }

    /**
     * Retrieve the emergency call recipient.
     *
     * @return The emergency call recipient; empty if not set.
     */
    @JvmStatic
    fun getEmergencyCallRecipient(): String {
      // Returned untrimmed; canUseEmergencyCall trims it before its emptiness check, so a value of
      // only spaces counts as no recipient there.
      return (PreferenceProvider.getPreferences()
          .getStringLocked(EMERGENCY_CALL_RECIPIENTS_STRING_PREFERENCE, "") ?: "")
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "getEmergencyCallRecipient"), "EMERGENCY", "get Emergency Call Recipient $it") }
    }

    /**
     * Set the emergency call recipient.
     */
    @JvmStatic
    fun setEmergencyCallRecipient(emergencyCallRecipient: String) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "putEmergencyCallRecipient"), "EMERGENCY", "put Emergency Call Recipient $emergencyCallRecipient")
      PreferenceProvider.getPreferences()
          .putString(EMERGENCY_CALL_RECIPIENTS_STRING_PREFERENCE, emergencyCallRecipient)
    }

    /**
     * Written with the generic put instead of putString, and left untouched by
     * resetEmergencyState.
     */
    @JvmStatic
    fun setEmergencyAlertCallThreadId(threadId: String) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "putEmergencyAlertCallThreadId"), "EMERGENCY", "put Emergency Alert Call Thread Id $threadId")
      PreferenceProvider.getPreferences()
          .put(EMERGENCY_ALERT_CALL_THREAD_ID_PREFERENCE, threadId)
    }

    /**
     * Check if channel dependant emergency is enabled.
     */
    @JvmStatic
    fun isChannelDependantEmergencyEnabled(): Boolean {
      return PreferenceProvider.getPreferences()
          .getBooleanLocked(ALLOW_CONNECTED_CHANNEL_RECIPIENTS_PREFERENCE, false)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "isChannelDependantEmergencyEnabled"), "EMERGENCY", "isChannelDependantEmergencyEnabled $it") }
    }

    /**
     * Reset the emergency preferences for the active channel type.
     */
    @JvmStatic
    fun resetEmergencyState() {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "resetForActiveChannelType"), "EMERGENCY", "reset For Active Channel Type")
      // Clears five settings: the fallback flag, trigger message, fallback number, recipient and
      // channel dependant flag. Emergency type, thread id, hot mic duration, automatic floor
      // control, the allow flag and the IM-only flag keep their stored values.
      setAllowCallFallback(false)
      setTriggerMessage(false)
      // Stores empty strings instead of removing the keys, so the string getters return ""
      // afterwards, the same as for a key that was never set.
      setFallbackNumber("")
      setEmergencyCallRecipient("")
      setChannelDependantEmergency(false)
    }

    /**
     * Check if the emergency call is allowed.
     *
     * @return true if emergency call is allowed; false otherwise
     */
    @JvmStatic
    fun isEmergencyCallAllowed(): Boolean {
      // This class has no setter for this key, so it reads false unless other code stores true
      // under it.
      return PreferenceProvider.getPreferences()
          .getBooleanLocked(ALLOW_EMERGENCY_CALL_PREFERENCE, false)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "isEmergencyCallAllowed"), "EMERGENCY", "isEmergencyCallAllowed $it") }
    }

    // The names the callers use for the settings above.

    // The scheduling SDK's connector: it holds the active processes and deletes them.
    @JvmStatic
    val activeProcess: ServiceOrderListener?
      get() = callManager

    /**
     * Returns the same callManager object as activeProcess.
     */
    @JvmStatic
    val processDeleter: ServiceOrderListener?
      get() = callManager

    /**
     * Stored as given, with no range check.
     */
    @JvmStatic
    fun setHotMicMaxDuration(hotMicMaxDuration: Long) {
      Logger.d(Pair.create("EmergencyCallPrefHelper", "hotMicMaxDuration"), "EMERGENCY", "put hotMicMaxDuration $hotMicMaxDuration")
      PreferenceProvider.getPreferences()
          .putLong(HOT_MIC_MAX_DURATION_PREFERENCE, hotMicMaxDuration)
    }

    @JvmStatic
    fun getHotMicMaxDuration(): Long {
      // Same default-first argument order as getEmergencyCallType; when nothing was stored the
      // result is 0.
      return PreferenceProvider.getPreferences()
          .getLongLocked(0, HOT_MIC_MAX_DURATION_PREFERENCE)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "hotMicMaxDuration"), "EMERGENCY", "hotMicMaxDuration $it") }
    }

    @JvmStatic
    fun  isProcessActive(context: Context, processUUID:String):Boolean{
      // Short-circuits: with no callManager the STWProcessApi lookup is skipped and the result is
      // false. Otherwise the process must be found by UUID; callManager itself is not used for the
      // lookup.
      return callManager != null && STWProcessApi.getProcessByUUID(context, processUUID) != null
    }

    /**
     * Check if the emergency call can be used.
     *
     * @return true if emergency call can be used; false otherwise
     */
    @JvmStatic
    fun canUseEmergencyCall(): Boolean {
      // && binds tighter than ||, so this reads A || (B && C && D && E), and a stored type of 2
      // makes the call usable whatever the other flags are. Otherwise all four must hold: with the
      // call allowed but a recipient of "  ", the trimmed recipient is empty and the result is
      // false.
      val canUse = isActiveChannelEmergencyCallType()||
      isEmergencyCallAllowed() && getEmergencyCallRecipient().trim().isNotEmpty()
          && !isEmergencyCallImOnlyRecipient()
          && PreferenceProvider.getPreferences().getBooleanLocked("AllowWalkieTalkie", false)

      // Reads AllowWalkieTalkie and the recipient again for the message; these extra reads only
      // feed the log, and the value returned is canUse.
      Logger.d(Pair.create("EmergencyCallPrefHelper", "isEmergencyCallAllowed"), "EMERGENCY", "isEmergencyCallAllowed ${canUse}isWalkTalkieAllowed : ${
        PreferenceProvider.getPreferences()
            .getBooleanLocked("AllowWalkieTalkie", false)} " +
          "emergencyCallRecipient ${getEmergencyCallRecipient().trim().isNotEmpty()}")
      return canUse
    }

    /**
     * Retrieve the state of emergency call recipient type.
     *
     * @return true if it's IM (Chat) only.
     */
    private fun isEmergencyCallImOnlyRecipient(): Boolean {
      // No setter exists here, so this is false unless other code stores the key. When true, it
      // blocks canUseEmergencyCall unless the type check alone already passed.
      return PreferenceProvider.getPreferences()
          .getBooleanLocked(EMERGENCY_CALL_IM_ONLY_RECIPIENT_PREFERENCE, false)
          .also { Logger.d(Pair.create("EmergencyCallPrefHelper", "isEmergencyCallImOnlyRecipient"), "EMERGENCY", "isEmergencyCallImOnlyRecipient $it") }
    }

    @JvmStatic
    fun parsePhoneNumber(context: Context, phoneNumber: String): Phonenumber.PhoneNumber? {
      return try {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        // The region comes first from the cached local_country_iso entry; the SIM country is read
        // only when that entry is null or empty.
        var countryIso = PreferenceStore.getPreferences(context)
            .getStringLocked("local_country_iso", "")
        if (countryIso == null || countryIso.isEmpty()) {
          val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
          // Locale.ROOT keeps the uppercasing independent of the device locale.
          countryIso = telephonyManager.simCountryIso.uppercase(Locale.ROOT)
          // Only a non-empty code is cached, so a device without a SIM country queries
          // TelephonyManager again on every call.
          if (countryIso.isNotEmpty()) {
            PreferenceStore.getPreferences(context).putString("local_country_iso", countryIso)
          }
        }
        // With no region to resolve a national number, a leading + is added so the digits are
        // parsed as an international number, e.g. "441234567890" becomes "+441234567890". A number
        // that already starts with + is passed as is.
        if (countryIso.isEmpty() && !phoneNumber.startsWith("+")) {
          phoneNumberUtil.parse("+$phoneNumber", countryIso)
        } else {
          phoneNumberUtil.parse(phoneNumber, countryIso)
        }
      } catch (ignored: NumberParseException) {
        // A number the library rejects yields null instead of an exception; other exception types
        // are not caught here.
        null
      }
    }

    @JvmStatic
    fun isValidPhoneNumber(context: Context, phoneNumber: String): Boolean {
      // Empty input is rejected before any parsing.
      return if (phoneNumber.isEmpty())
        false
      else {
        try {
          // parsePhoneNumber may return null; any exception raised in this call is logged and
          // turned into false.
          PhoneNumberUtil.getInstance().isValidNumber(parsePhoneNumber(context, phoneNumber))
        } catch (e: Exception) {
          Logger.d(Pair.create("LocalContactSync", "isValidPhoneNumber"), "PHONE",
            "Invalid phone number format ${e.message}")
          false
        }
      }
    }

    @JvmStatic
    fun isNotANumber(a: Float): Boolean {
      // Float.compare treats NaN as equal to itself, unlike a == NaN, which is always false, so
      // this returns true exactly for NaN inputs.
      return java.lang.Float.compare(a, java.lang.Float.NaN) == 0
    }

    @JvmStatic
    fun applyAlphaWithBlending(color: Int, alpha: Int): Int {
      if (alpha == 255) return color
      // 16777215 is 0xFFFFFF: keeping the low 24 bits zeroes the alpha byte and leaves the other
      // three bytes as they were.
      if (alpha == 0) return 16777215 and color
      // ushr, not shr, so a colour with a high alpha, which is a negative Int, still yields a
      // value in 0..255.
      val originalAlpha = color ushr 24
      // Scales the existing alpha by alpha/255. Adding alpha shr 7 maps 0..255 onto 0..256, so shr
      // 8, which binds looser than *, acts as division by 255. Example: originalAlpha 255 and
      // alpha 128 give 255*129 = 32895, and shr 8 gives 128.
      val withAlpha = originalAlpha * (alpha + (alpha shr 7)) shr 8
      // Parsed as (0xFFFFFF and color) or (withAlpha shl 24), because infix and/or share one
      // precedence and associate left.
      return 16777215 and color or (withAlpha shl 24)
    }

    @JvmStatic
    fun clampLength(start: Int, maxLength: Int, end: Int): Int {
      // Clamps end - start to 0..maxLength; e.g. start 5, end 3 gives 0, and start 2, end 10,
      // maxLength 5 gives 5.
      return Math.min(Math.max(0, end - start), maxLength)
    }

    @JvmStatic
    fun toColorByte(value: Double): Int {
      // Math.round on a Double returns a Long (NaN rounds to 0), which is then converted to Int
      // and clamped to 0..255; e.g. 254.6 gives 255, 300.0 gives 255 and -2.6 gives 0.
      val roundedValue = Math.round(value)
      val max = Math.max(0, roundedValue.toInt())
      return Math.min(255, max)
    }

    @JvmStatic
    fun isLoggable(tag: String): Boolean {
      // The tag is shortened first because older Android releases reject tags longer than 23
      // characters in Log.isLoggable.
      val truncatedTag = truncateTag(tag)
      // With logLevel at its default of LOGD, the left side is true and Log.isLoggable is not
      // called; it decides only after logLevel is raised above LOGD.
      return logLevel <= LOGD || Log.isLoggable(truncatedTag, LOGD)
    }

    @JvmStatic
    fun logTagIgnored(tag: String) {
      truncateTag(tag)
    }

    @JvmStatic
    fun logTagIgnoredW(tag: String) {
      truncateTag(tag)
    }

    @JvmStatic
    fun logTagIgnoredX(tag: String) {
      truncateTag(tag)
    }

    @JvmStatic
    fun truncateTag(truncateTag: String): String {
      // Only on API 25 and below is a tag longer than 23 characters cut to its first 23; e.g. a
      // 30-character tag keeps characters 0 to 22, while on API 26 and up it is returned whole.
      return if (Build.VERSION.SDK_INT <= 25 && truncateTag.length > 23) truncateTag.substring(0, 23)
      else truncateTag
    }

    @JvmStatic
    fun queryDeliveries(ref_message_id: String, amount: Int?, offSet: Int?, asc: Boolean): SupportSQLiteQuery {
      Logger.d(Pair.create("DeliveryQueryBuilder", "queryAllMessageDeliveryByMessageId"), "MESSAGE|MESSAGE_DB_OPERATION", "Get All Messages Delivery by messageId :$ref_message_id")
      val selectionArgs = arrayOf(ref_message_id)
      val delEq = "delivery_id "
      // Produces "delivery_id ASC " or "delivery_id DESC ".
      val orderBy = delEq + (if (asc) "ASC" else "DESC") + " "
      // Both tables are named in the FROM list, and the selection below links them.
      return DatabaseProvider.newQuery("delivery , messages").also{
        it.distinct = true
        it.columns = LocalDao.deliveryColumns
        // The single ? binds ref_message_id, the equality with _id links the two tables, and rows
        // with a non-zero hidden column are dropped.
        it.selection = ("ref_message_id =?  AND ref_message_id = _id AND hidden = 0")
        it.selectionArgs = selectionArgs
        it.orderBy = orderBy
        // Paging applies only when both values are given. "offset,amount" follows SQLite's LIMIT
        // offset,count form: offSet 20 and amount 10 skip 20 rows and return at most 10.
        if (amount != null && offSet != null) {
          it.limit("$offSet,$amount")
        }
      }.build()
    }
  }
}
