/*
 * Groups unrelated static helpers in the companion object of an abstract class whose abstract
 * members are inset, margin and swipe hooks for subclasses. The preference helpers read and write
 * emergency ambient listening values in the store returned by PreferenceProvider.getPreferences(),
 * logging each value under the EMERGENCY tag, and isEmergencyCallAllowed combines several of those
 * reads into one decision. The display-condition helpers evaluate a DisplayCondition against its
 * user values: isValid dispatches on operator, recurses into custom sub-conditions and calls
 * includesValue and isBetween. The parcel writers put a header int in front of each non-null
 * field, and beginVariableData and finishVariableData bracket variable-length data so its byte
 * length can be written back afterwards. The remaining helpers cover audio frame arithmetic, text
 * baseline padding, canvas Z ordering, animators, coroutine start and small map builders.
 */
package utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.media.ImageReader
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Pair
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.util.ListUtils
import android.text.TextUtils
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.CustomDisplayConditional
import com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.DisplayCondition
import com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.OperatorEnum
import com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.WidgetTypeEnum
import com.dormeren.smartms.lib.logger.Logger
import device2.DeviceStateHolder
import core.SdkEnvironment
import prefs.PreferenceProvider
import app.data.entity.ProcessApiHolder
import app.di.PreferenceStore
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine
import kotlin.reflect.KProperty

/**
 * Only abstract hooks are declared here, and none of their implementations appear in this class;
 * everything callable without a subclass lives in the companion object.
 */
public abstract class EmergencyAmbientListeningPrefs {

  public abstract fun getAnimationFraction(frame: Int): Float

  public abstract fun getDefaultSpacing(): Int

  public abstract fun getStartInset(): Int

  public abstract fun getEndInset(): Int

  public abstract fun getTopInset(): Int

  public abstract fun getBottomInset(): Int

  public abstract fun getCoordinatorOffset(parent: CoordinatorLayout): Int

  public abstract fun getViewOffset(child: View): Int

  public abstract fun setMarginsWithOffset(lp: ViewGroup.MarginLayoutParams, layoutDirection: Int, offset: Int)

  public abstract fun setMarginStart(lp: ViewGroup.MarginLayoutParams, marginStart: Int)

  public abstract fun getMarginStart(lp: ViewGroup.MarginLayoutParams): Int

  public abstract fun getMarginEnd(lp: ViewGroup.MarginLayoutParams): Int

  public abstract fun canSwipeView(child: View, direction: Float): Boolean

  public abstract fun isFlingAllowed(fraction: Float, flingX: Float): Boolean

  public abstract fun isViewSwipeable(view: View): Boolean

  public abstract fun isSwipeThreshold(offset: Float): Boolean

  public companion object {
    /**
     * Holds Canvas.insertReorderBarrier once setCanvasZOrder has found it by reflection on API
     * levels below 29; it stays null while the lookup has not succeeded.
     */
    @JvmField
    public var reorderBarrierMethod: Method? = null

    /**
     * Holds Canvas.insertInorderBarrier, which setCanvasZOrder finds and invokes the same way as
     * reorderBarrierMethod.
     */
    @JvmField
    public var inorderBarrierMethod: Method? = null

    /**
     * setCanvasZOrder sets this to true after a lookup that finds both methods, and also after a
     * lookup that ends in one of its caught exceptions. The reflective lookup therefore repeats
     * only when it finishes without an exception but with a null method.
     */
    @JvmField
    public var barrierMethodsResolved: Boolean = false

    @JvmStatic
    public fun setEmergencyOrganizationId(organizationId: Long) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningOrganizationId"), "EMERGENCY", "put Emergency Ambient Listening Organization Id " + organizationId);
      // Stored as a long under OrganizationId, which is the key getEmergencyOrganizationId reads.
      PreferenceProvider.getPreferences().putLong("OrganizationId", organizationId);
    }

    @JvmStatic
    public fun getEmergencyOrganizationId(): Long {
      var preferences: PreferenceStore = PreferenceProvider.getPreferences();
      // This getLong takes the default before the key, so -1 comes back when no organization id
      // has been stored.
      var organizationId: Long = preferences.getLong(-1L, "OrganizationId");
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningOrganizationId"), "EMERGENCY", "get Emergency Ambient Listening Organization Id");
      return organizationId;
    }

    @JvmStatic
    public fun setEmergencyThreadId(threadId: String) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "putEmergencyAmbientListeningThreadId"), "EMERGENCY", "put Emergency Ambient Listening Thread Id : ".plus(threadId));
      // Uses the generic put rather than putString, but getEmergencyThreadId reads the same key
      // with getString.
      PreferenceProvider.getPreferences().put("EmergencyAmbientListeningThreadId", threadId);
    }

    @JvmStatic
    public fun getEmergencyThreadId(): String {
      // A null from the store becomes an empty string. Callers therefore get "" both when nothing
      // was stored and when the stored value was null.
      var threadId: String = PreferenceProvider.getPreferences().getString("EmergencyAmbientListeningThreadId", "") ?: "";
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningThreadId"), "EMERGENCY", "get Emergency Ambient Listening Thread Id ".plus(threadId));
      return threadId;
    }

    @JvmStatic
    public fun setEmergencyProfileLabel(label: String) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningProfileLabel"), "EMERGENCY", "put Emergency Ambient Listening Profile Label ".plus(label));
      // Stored under the short key Label, which is the key getEmergencyProfileLabel reads back.
      PreferenceProvider.getPreferences().putString("Label", label);
    }

    @JvmStatic
    public fun getEmergencyProfileLabel(): String {
      var emergencyListProfileLabel: String = PreferenceProvider.getPreferences().getString("Label", "") ?: "";
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningProfileLabel"), "EMERGENCY", "get Emergency Ambient Listening Profile ".plus(emergencyListProfileLabel));
      return emergencyListProfileLabel;
    }

    @JvmStatic
    public fun setEmergencyRecipient(emergencyRecipient: String) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningRecipient"), "EMERGENCY", "put Emergency Ambient Listening Recipient ".plus(emergencyRecipient));
      // isEmergencyCallAllowed reads this value and treats it as absent when it is blank after
      // trimming.
      PreferenceProvider.getPreferences().putString("EmergencyListRecipients", emergencyRecipient);
    }

    @JvmStatic
    public fun getEmergencyRecipient(): String {
      // Yields "" when unset, and isEmergencyCallAllowed then returns false.
      var recipient: String = PreferenceProvider.getPreferences().getString("EmergencyListRecipients", "") ?: "";
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningRecipient"), "EMERGENCY", "get Emergency Ambient Listening Recipient ".plus(recipient));
      return recipient;
    }

    @JvmStatic
    public fun setEmergencyProfileUuid(profileUuid: String) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningProfileUuid"), "EMERGENCY", "put Emergency Ambient Listening Profile Uuid ".plus(profileUuid));
      // The key here differs from the method name, so getEmergencyProfileUuid must keep using the
      // same literal.
      PreferenceProvider.getPreferences().putString("EmergencyAmbientListeningCallProfileUuid", profileUuid);
    }

    @JvmStatic
    public fun getEmergencyProfileUuid(): String {
      var profileUuid: String = PreferenceProvider.getPreferences().getString("EmergencyAmbientListeningCallProfileUuid", "") ?: "";
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningProfileUuid"), "EMERGENCY", "get Emergency Ambient Listening Profile Uuid ".plus(profileUuid));
      return profileUuid;
    }

    @JvmStatic
    public fun setEmergencyProfileRights(profileRights: String) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningProfileRights"), "EMERGENCY", "put Emergency Ambient Listening Profile Rights ".plus(profileRights));
      // Stored under ProfileRights as a single string; no parsing happens here.
      PreferenceProvider.getPreferences().putString("ProfileRights", profileRights);
    }

    @JvmStatic
    public fun getEmergencyProfileRights(): String {
      var profileRights: String = PreferenceProvider.getPreferences().getString("ProfileRights", "") ?: "";
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "getEmergencyAmbientListeningProfileRights"), "EMERGENCY", "get Emergency Ambient Listening Profile Rights ".plus(profileRights));
      return profileRights;
    }

    @JvmStatic
    public fun setEmergencyShowConversation(showConversation: Boolean) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningShowConversation"), "EMERGENCY", "put is Emergency Ambient Listening Show Conversation " + showConversation);
      PreferenceProvider.getPreferences().putBoolean("EmergencyAmbientListeningShowConversation", showConversation);
    }

    @JvmStatic
    public fun isEmergencyShowConversation(): Boolean {
      // Defaults to false when the flag has never been written.
      var showConversation: Boolean = PreferenceProvider.getPreferences().getBoolean("EmergencyAmbientListeningShowConversation", false);
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningShowConversation"), "EMERGENCY", "is Emergency Ambient Listening Show Conversation " + showConversation);
      return showConversation;
    }

    @JvmStatic
    public fun setEmergencyActivated(activated: Boolean) {
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningActivated"), "EMERGENCY", "put is Emergency Ambient Listening Activated " + activated);
      PreferenceProvider.getPreferences().putBoolean("EmergencyAmbientListeningCallActivated", activated);
    }

    @JvmStatic
    public fun isEmergencyActivated(): Boolean {
      // Defaults to false, so a fresh install reports the feature as not activated.
      var activated: Boolean = PreferenceProvider.getPreferences().getBoolean("EmergencyAmbientListeningCallActivated", false);
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningActivated"), "EMERGENCY", "is Emergency Ambient Listening Activated " + activated);
      return activated;
    }

    @JvmStatic
    public fun isAmbientListeningAllowed(): Boolean {
      // This AllowAmbientListening flag is written nowhere in this class. It is the first gate
      // that isEmergencyCallAllowed checks.
      var allowed: Boolean = PreferenceProvider.getPreferences().getBoolean("AllowAmbientListening", false);
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningAllowed"), "EMERGENCY", "is Emergency Ambient Listening Allowed " + allowed);
      return allowed;
    }

    /**
     * The result is true only when ambient listening is allowed, the recipient is non-blank, the
     * im-only-recipient flag is false and AllowWalkieTalkie is true. For example, allowed
     * listening with recipient "  " trims to length 0 and yields false without reading the last
     * two flags.
     */
    @JvmStatic
    public fun isEmergencyCallAllowed(): Boolean {
      // When this is already false, the recipient and the remaining flags are never read and false
      // is returned.
      var allowed: Boolean = isAmbientListeningAllowed();
      if (allowed) {
        if (getEmergencyRecipient().trim().length > 0) {
          var imOnlyRecipient: Boolean = PreferenceProvider.getPreferences().getBoolean("emergency_ambient_listening_im_only_recipient", false);
          Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningImOnlyRecipient"), "EMERGENCY", "get isEmergencyAmbientListeningImOnlyRecipient");
          // Both flags must agree: if im-only-recipient is true, the result is false whatever
          // AllowWalkieTalkie holds.
          allowed = !imOnlyRecipient && PreferenceProvider.getPreferences().getBoolean("AllowWalkieTalkie", false);
        } else {
          allowed = false;
        }
      }
      Logger.d(Pair.create("EmergencyAmbientListeningPrefHelper", "isEmergencyAmbientListeningAllowed"), "EMERGENCY", "isEmergencyAmbientListeningAllowed " + allowed);
      return allowed;
    }

    // The emergency thread last sent (the emergency message settings' current thread id).
    @JvmStatic public fun getSentEmergencyThreadId(): String =
      com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings.getEmergencyMessageCurrentThreadId() ?: ""
    /**
     * Writes through EmergencyMessageSettings rather than the EmergencyAmbientListeningThreadId
     * key that ambientThreadId reads and writes.
     */
    @JvmStatic public fun setSentEmergencyThreadId(threadId: String) =
      com.dormeren.smartms.lib.core.data.sync.item.EmergencyMessageSettings.putEmergencyMessageCurrentThreadId(threadId)
    /**
     * Re-evaluated on every read, so each access repeats the preference reads and the logging.
     */
    @JvmStatic public val isEmergencyAmbientListeningCallAllowed: Boolean
      get() = isEmergencyCallAllowed()
    /**
     * Returns the recipient string unchanged, including any surrounding spaces that
     * isEmergencyCallAllowed trims only for its own check.
     */
    @JvmStatic public val destinationNumber: String
      get() = getEmergencyRecipient()
    /**
     * Both accessors delegate to the thread id getter and setter, so reads and writes use the
     * EmergencyAmbientListeningThreadId key.
     */
    @JvmStatic public var ambientThreadId: String
      get() = getEmergencyThreadId()
      set(value) = setEmergencyThreadId(value)

    @JvmStatic
    public fun framesToNanos(sampleRate: Int, sampleCount: Long): Long {
      androidx.core.util.Preconditions.checkArgument(sampleRate > 0, "sampleRate must be greater than 0.");
      return TimeUnit.SECONDS.toNanos(1L) * sampleCount / sampleRate;
    }

    @JvmStatic
    public fun bytesToFrames(bytesPerSampleFrame: Int, byteCount: Long): Long {
      // Integer division drops a trailing partial frame: 10 bytes at 4 bytes per frame gives 2.
      androidx.core.util.Preconditions.checkArgument(bytesPerSampleFrame > 0, "bytesPerFrame must be greater than 0.");
      return byteCount / bytesPerSampleFrame;
    }

    @JvmStatic
    public fun resolveThemeResourceId(attr: Int, context: Context): Int {
      // Resolves attr against the platform Animation_Activity style and returns -1 when that style
      // does not supply a resource. The array is recycled before the value is returned, as
      // TypedArray requires.
      var a: TypedArray = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr));
      var scaleId: Int = a.getResourceId(0, -1);
      a.recycle();
      return scaleId;
    }

    @JvmStatic
    public fun invokeFunction(getter: () -> Any?, p: KProperty<*>): Any? {
      return getter.invoke();
    }

    @JvmStatic
    public fun getTextLayoutParams(textView: TextView): androidx.core.text.PrecomputedTextCompat.Params {
      // androidx TextViewCompat.getTextMetricsParams (this was its inlined copy).
      return androidx.core.widget.TextViewCompat.getTextMetricsParams(textView);
    }

    /**
     * From API 28 the platform setter is called directly. Below that, the height is emulated with
     * top padding: font top or ascent is negative, so the padding becomes height + top. For
     * example, height 40 and ascent -30 give top padding 10. A height no larger than the absolute
     * metric leaves the padding unchanged, and a negative height fails the precondition.
     */
    @JvmStatic
    public fun setFirstBaselineToTopHeight(textView: TextView, firstBaselineToTopHeight: Int) {
      androidx.core.util.Preconditions.checkArgumentNonnegative(firstBaselineToTopHeight);
      if (Build.VERSION.SDK_INT >= 28) {
        textView.setFirstBaselineToTopHeight(firstBaselineToTopHeight);
      } else {
        var fontMetrics: Paint.FontMetricsInt = textView.paint.fontMetricsInt;
        // includeFontPadding chooses whether the font's top or its ascent bounds the first line,
        // matching what TextView reserves above it.
        var fontMetricsTop: Int = if (textView.includeFontPadding) fontMetrics.top else fontMetrics.ascent;
        if (firstBaselineToTopHeight > Math.abs(fontMetricsTop)) {
          textView.setPadding(textView.paddingLeft, firstBaselineToTopHeight + fontMetricsTop, textView.paddingRight, textView.paddingBottom);
        }
      }
    }

    @JvmStatic
    public fun setLastBaselineToBottomHeight(textView: TextView, lastBaselineToBottomHeight: Int) {
      // This method has no SDK branch and always works through padding. Bottom and descent are
      // positive, so the padding becomes height - bottom: height 20 with descent 6 gives bottom
      // padding 14.
      androidx.core.util.Preconditions.checkArgumentNonnegative(lastBaselineToBottomHeight);
      var fontMetrics: Paint.FontMetricsInt = textView.paint.fontMetricsInt;
      var fontMetricsBottom: Int = if (textView.includeFontPadding) fontMetrics.bottom else fontMetrics.descent;
      if (lastBaselineToBottomHeight > Math.abs(fontMetricsBottom)) {
        textView.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, lastBaselineToBottomHeight - fontMetricsBottom);
      }
    }

    @JvmStatic
    public fun setLineHeightPx(textView: TextView, lineHeight: Int) {
      androidx.core.util.Preconditions.checkArgumentNonnegative(lineHeight);
      // getFontMetricsInt(null) returns the font's interline spacing, not the ascent alone.
      var ascentPx: Int = textView.paint.getFontMetricsInt(null);
      if (lineHeight != ascentPx) {
        // The difference is added as extra spacing with multiplier 1. A line height of 60 against
        // a spacing of 47 adds 13 px, and a smaller line height adds negative spacing.
        textView.setLineSpacing((lineHeight - ascentPx).toFloat(), 1.0f);
      }
    }

    @JvmStatic
    public fun isBetween(value: Double, min: Double?, max: Double?): Boolean {
      // Both bounds are inclusive and their order does not matter: (2, 10) and (10, 2) both accept
      // 2, 5 and 10. A null bound always gives false.
      return min != null && max != null && (min.compareTo(value) <= 0 && max.compareTo(value) >= 0 || min.compareTo(value) >= 0 && max.compareTo(value) <= 0);
    }

    /**
     * API 29 and above use enableZ and disableZ. Older levels invoke the barrier methods found by
     * reflection and cached in the companion fields.
     */
    @JvmStatic
    public fun setCanvasZOrder(target: Canvas, zValue: Boolean) {
      if (Build.VERSION.SDK_INT >= 29) {
        if (zValue) {
          target.enableZ();
        } else {
          target.disableZ();
        }
      } else {
        if (!barrierMethodsResolved) {
          // Lookup is retried on the next call when either barrier method was not found.
          var markResolved: Boolean = true;
          try {
            // On API 28, getDeclaredMethod is itself fetched reflectively and then invoked on
            // Canvas's class, instead of calling Canvas::class.java.getDeclaredMethod directly as
            // lower levels do.
            if (Build.VERSION.SDK_INT == 28) {
              // arrayOf<Class<*>>().javaClass supplies the Class[] parameter type of
              // getDeclaredMethod.
              var getDeclaredMethod: Method = Class::class.java.getDeclaredMethod("getDeclaredMethod", String::class.java, arrayOf<Class<*>>().javaClass);
              // The empty Class array passed as parameter types selects the no-argument overload.
              reorderBarrierMethod = getDeclaredMethod.invoke(Canvas::class.java, "insertReorderBarrier", arrayOf<Class<*>>()) as Method?;
              inorderBarrierMethod = getDeclaredMethod.invoke(Canvas::class.java, "insertInorderBarrier", arrayOf<Class<*>>()) as Method?;
            } else {
              reorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertReorderBarrier");
              inorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertInorderBarrier");
            }
            var reorder: Method? = reorderBarrierMethod;
            var inorder: Method? = inorderBarrierMethod;
            // This check is reached only when no exception was thrown; a null here leaves
            // markResolved false so that the next call looks the methods up again.
            if (reorder == null || inorder == null) {
              markResolved = false;
            } else {
              // Both methods are made accessible before any invoke, because invoke on non-public
              // members would otherwise throw IllegalAccessException.
              reorder.isAccessible = true;
              inorder.isAccessible = true;
            }
          } catch (e: IllegalAccessException) {
          } catch (e: InvocationTargetException) {
          } catch (e: NoSuchMethodException) {
          }
          // Exceptions caught above skip the null check and leave markResolved true, so after such
          // a failure later calls skip the lookup and use whatever the fields hold.
          if (markResolved) {
            barrierMethodsResolved = true;
          }
        }
        // A null method makes its branch a no-op, and failures raised by invoke are swallowed, so
        // the canvas is then left as it was.
        try {
          if (zValue) {
            var reorder: Method? = reorderBarrierMethod;
            if (reorder != null) {
              reorder.invoke(target);
            }
          }
          if (!zValue) {
            var inorder: Method? = inorderBarrierMethod;
            if (inorder != null) {
              inorder.invoke(target);
            }
          }
        } catch (e: IllegalAccessException) {
        } catch (e: InvocationTargetException) {
        }
      }
    }

    @JvmStatic
    public fun announceText(view: View?, dataSource: CharSequence?) {
      // Nothing is announced when either argument is null.
      if (view != null && dataSource != null) {
        view.announceForAccessibility(dataSource);
      }
    }

    @JvmStatic
    public fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
      // androidx TextViewCompat.unwrapCustomSelectionActionModeCallback (this was its inlined copy).
      return androidx.core.widget.TextViewCompat.unwrapCustomSelectionActionModeCallback(callback);
    }

    @JvmStatic
    public fun wrapActionModeCallback(callback: ActionMode.Callback?, textView: TextView): ActionMode.Callback? {
      // androidx TextViewCompat.wrapCustomSelectionActionModeCallback (this was its inlined copy).
      return androidx.core.widget.TextViewCompat.wrapCustomSelectionActionModeCallback(textView, callback);
    }

    @JvmStatic
    public fun includesValue(condition: DisplayCondition): Boolean {
      when (condition.getWidgetType()) {
        WidgetTypeEnum.EMAIL, WidgetTypeEnum.PHONENUMBER, WidgetTypeEnum.TEXT, WidgetTypeEnum.TEXTAREA -> {
          var included: Boolean = false;
          // An empty values set or an empty user set gives false before any matching is tried.
          if (!condition.getValuesSet().isEmpty() && ListUtils.isNotEmpty(condition.getUserValuesSet())) {
            // Only the first user value in the set's iteration order is examined; any others are
            // ignored.
            var userValue: String = condition.getUserValuesSet().toTypedArray()[0];
            for (value in condition.getValuesSet()) {
              if (userValue.contains(value)) {
                included = true;
                break;
              }
            }
          }
          return included;
        }
        else -> {
          for (userValue in condition.getUserValuesSet()) {
            if (condition.getValuesSet().contains(userValue)) {
              return true;
            }
          }
          return false;
        }
      }
    }

    /**
     * Number, date and currency widgets take the parsing path after this block, and every other
     * widget type is matched on its raw value sets. A CUSTOM operator defers to the
     * sub-conditions, each of which must be valid and visible.
     */
    @JvmStatic
    public fun isValid(condition: DisplayCondition): Boolean {
      Logger.d(Pair.create("DisplayConditionValidator", "isValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition.getWidgetType() =  " + condition.getWidgetType());
      Logger.d(Pair.create("DisplayConditionValidator", "isValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition.getOperator() =  " + condition.getOperator());
      var valid: Boolean = true;
      if (condition.getWidgetType() != WidgetTypeEnum.NUMBER && condition.getWidgetType() != WidgetTypeEnum.DATE && condition.getWidgetType() != WidgetTypeEnum.CURRENCY) {
        if (condition.getOperator() == OperatorEnum.CUSTOM) {
          // This is a precondition: a condition carrying CUSTOM must be a
          // CustomDisplayConditional, or the cast throws ClassCastException.
          var customConditionMap: Map<String, DisplayCondition>? = (condition as CustomDisplayConditional).getCustomConditionMap();
          if (customConditionMap != null && customConditionMap.size != 0) {
            var allValid: Boolean = true;
            for (subCondition in customConditionMap.values) {
              // A nested CUSTOM sub-condition recurses the same way. A sub-condition whose widget
              // is not visible fails the whole group even when its values match, and evaluation
              // stops at the first failure.
              allValid = allValid and (isValid(subCondition) && subCondition.isWidgetVisible());
              if (!allValid) {
                break;
              }
            }
            Logger.d(Pair.create("DisplayConditionValidator", "isValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "is valid " + allValid);
            return allValid;
          }
          Logger.d(Pair.create("DisplayConditionValidator", "isValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "subConditionList empty or null ");
          // A null or empty sub-condition map makes the custom condition invalid rather than
          // vacuously true.
          return false;
        }
        when (condition.getOperator()) {
          OperatorEnum.EQUALS -> valid = condition.isEqual();
          OperatorEnum.NOT_EQUALS -> valid = !condition.isEqual();
          OperatorEnum.WITHIN -> {
            // WITHIN needs at least one user value, and every user value must appear among the
            // configured values.
            valid = if (condition.getUserValuesSet().isEmpty()) {
              false;
            } else {
              condition.getValuesSet().containsAll(condition.getUserValuesSet());
            };
          }
          OperatorEnum.NOT_IN -> {
            // With no user values, valid keeps its initial true. Otherwise the result is true
            // unless every user value is among the configured values.
            if (!condition.getUserValuesSet().isEmpty()) {
              valid = !(if (condition.getUserValuesSet().isEmpty()) false else condition.getValuesSet().containsAll(condition.getUserValuesSet()));
            }
          }
          OperatorEnum.INCLUDES -> valid = includesValue(condition);
          OperatorEnum.NOT_INCLUDES -> valid = !includesValue(condition);
          // EMPTY and NOT_EMPTY look only at the user values and ignore the configured ones.
          OperatorEnum.EMPTY -> valid = condition.getUserValuesSet().isEmpty();
          OperatorEnum.NOT_EMPTY -> valid = !condition.getUserValuesSet().isEmpty();
          else -> {
            // Operators not listed here return false at once, without the validity log written
            // below.
            Logger.w(Pair.create("DisplayConditionValidator", "isValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "Operator not supported will return false ");
            return false;
          }
        }
        Logger.d(Pair.create("DisplayConditionValidator", "isValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition " + condition.getWidgetUuid() + " Validity " + valid);
        return valid;
      }
      // The numeric path reads the first user value as a double. "N/A" and the empty string count
      // as 0.0, and any other non-numeric text makes parseDouble throw NumberFormatException.
      if (ListUtils.isNotEmpty(condition.getUserValuesSet())) {
        var userValue: String = condition.getUserValuesSet().toTypedArray()[0];
        var userNumber: Double = if ("N/A" != userValue && !TextUtils.isEmpty(userValue)) {
          java.lang.Double.parseDouble(userValue);
        } else {
          0.0;
        };
        var hasValues: Boolean = ListUtils.isNotEmpty(condition.getValuesSet());
        var secondBound: Double? = null;
        var firstBound: Double? = null;
        // Spaces are removed before parsing, so "1 000" becomes 1000.0. An empty first entry
        // leaves firstBound null.
        if (hasValues) {
          var firstValue: String = condition.getValuesSet().toTypedArray()[0];
          if (!TextUtils.isEmpty(firstValue)) {
            firstBound = java.lang.Double.parseDouble(firstValue.replace(" ", ""));
          }
        }
        // The second bound is read whenever there are at least two values, independently of
        // hasValues, and a missing second value leaves it null.
        if (condition.getValuesSet().size > 1) {
          var secondValue: String = condition.getValuesSet().toTypedArray()[1];
          if (!TextUtils.isEmpty(secondValue)) {
            secondBound = java.lang.Double.parseDouble(secondValue.replace(" ", ""));
          }
        }
        Logger.d(Pair.create("DisplayConditionValidator", "evaluateNumber"), "MY_BUSINESSWIDGET", "condition.getOperator() = " + condition.getOperator());
        // Number, date and currency widgets are evaluated by the operator's ordinal.
        var operatorIndex: Int = condition.getOperator().ordinal;
        // Results depend on the operator's position in OperatorEnum, so reordering that enum
        // changes these outcomes. Ordinals 0 to 5 compare against the first bound, and a null
        // first bound makes the !! throw. For example, ordinal 2 with user 7.5 and bound 5.0 gives
        // true.
        valid = when (operatorIndex) {
          0 -> userNumber.compareTo(firstBound!!) == 0;
          1 -> userNumber.compareTo(firstBound!!) != 0;
          2 -> userNumber.compareTo(firstBound!!) > 0;
          3 -> userNumber.compareTo(firstBound!!) >= 0;
          4 -> userNumber.compareTo(firstBound!!) < 0;
          5 -> userNumber.compareTo(firstBound!!) <= 0;
          // Ordinals 6 and 7 compare the raw string sets, not the parsed numbers, so "5" and "5.0"
          // do not match.
          6 -> {
            if (condition.getUserValuesSet().isEmpty()) {
              false;
            } else {
              condition.getValuesSet().containsAll(condition.getUserValuesSet());
            }
          }
          7 -> {
            if (condition.getUserValuesSet().isEmpty()) {
              true;
            } else {
              !(if (condition.getUserValuesSet().isEmpty()) false else condition.getValuesSet().containsAll(condition.getUserValuesSet()));
            }
          }
          // Ordinals 8 and 9 use the inclusive, order-independent range of isBetween. A missing
          // second bound makes 8 false and 9 true.
          8 -> isBetween(userNumber, firstBound, secondBound);
          9 -> !isBetween(userNumber, firstBound, secondBound);
          // Ordinal 13 only needs a user value; ordinals 10 to 12 and any others fall through to
          // false.
          13 -> !condition.getUserValuesSet().isEmpty();
          else -> false;
        };
      } else {
        Logger.d(Pair.create("DisplayConditionValidator", "evaluateNumber"), "MY_BUSINESSWIDGET", "userValueSet is null");
        // With no user values only EMPTY passes, whatever the configured bounds are.
        valid = OperatorEnum.EMPTY == condition.getOperator();
      }
      Logger.d(Pair.create("DisplayConditionValidator", "isValid"), "MY_BUSINESSWIDGET|CONDITIONAL", "condition " + condition.getWidgetUuid() + " Validity " + valid);
      return valid;
    }

    /**
     * A null value writes nothing, not even a header, so the field is absent from the parcel. A
     * non-null value is framed by beginVariableData and finishVariableData, and the same pattern
     * holds for the other variable-length writers below.
     */
    @JvmStatic
    public fun writeBundle(parcel: Parcel, id: Int, bundle: Bundle?) {
      if (bundle == null) {
        return;
      }
      var start: Int = beginVariableData(parcel, id);
      parcel.writeBundle(bundle);
      finishVariableData(parcel, start);
    }

    @JvmStatic
    public fun writeFloat(parcel: Parcel, id: Int, value: Float?) {
      if (value == null) {
        return;
      }
      // Fixed-size fields carry their byte count in the upper 16 bits of the header instead of a
      // separate length int. For example, id 3 with 4 bytes gives header 0x00040003.
      writeSizeHeader(parcel, id, 4);
      parcel.writeFloat(value);
    }

    @JvmStatic
    public fun writeBinder(parcel: Parcel, id: Int, binder: IBinder?) {
      if (binder == null) {
        return;
      }
      var start: Int = beginVariableData(parcel, id);
      // The binder is written as a strong reference inside the same length frame as any other
      // variable field.
      parcel.writeStrongBinder(binder);
      finishVariableData(parcel, start);
    }

    @JvmStatic
    public fun writeParcelable(parcel: Parcel, id: Int, parcelable: Parcelable?, flags: Int) {
      if (parcelable == null) {
        return;
      }
      var start: Int = beginVariableData(parcel, id);
      // The parcelable writes itself inline, and its bytes count toward the frame length patched
      // afterwards.
      parcelable.writeToParcel(parcel, flags);
      finishVariableData(parcel, start);
    }

    @JvmStatic
    public fun writeString(parcel: Parcel, id: Int, value: String?) {
      if (value == null) {
        return;
      }
      var start: Int = beginVariableData(parcel, id);
      parcel.writeString(value);
      finishVariableData(parcel, start);
    }

    @JvmStatic
    public fun writeParcelableArray(parcel: Parcel, id: Int, parcelables: Array<out Parcelable?>?, flags: Int) {
      if (parcelables == null) {
        return;
      }
      // The layout is the element count, then for each element either a single 0 for null or a
      // size-prefixed element written by writeSizedParcelable.
      var start: Int = beginVariableData(parcel, id);
      var length: Int = parcelables.size;
      parcel.writeInt(length);
      for (index in 0 until length) {
        var parcelable: Parcelable? = parcelables[index];
        if (parcelable == null) {
          parcel.writeInt(0);
        } else {
          writeSizedParcelable(parcel, parcelable, flags);
        }
      }
      finishVariableData(parcel, start);
    }

    /**
     * The list is framed like the array writer's output, but the flags passed to every element are
     * always 0.
     */
    @JvmStatic
    public fun writeParcelableList(parcel: Parcel, id: Int, list: List<*>?) {
      if (list == null) {
        return;
      }
      var start: Int = beginVariableData(parcel, id);
      var size: Int = list.size;
      parcel.writeInt(size);
      for (index in 0 until size) {
        // Each non-null element must be a Parcelable, or this cast throws ClassCastException.
        var parcelable: Parcelable? = list[index] as Parcelable?;
        if (parcelable == null) {
          parcel.writeInt(0);
        } else {
          writeSizedParcelable(parcel, parcelable, 0);
        }
      }
      finishVariableData(parcel, start);
    }

    // Writes a presence marker and a length slot, then fills the slot with the parcelable's written size.
    private fun writeSizedParcelable(parcel: Parcel, parcelable: Parcelable, flags: Int) {
      var lengthPosition: Int = parcel.dataPosition();
      // This 1 is only a placeholder: it is overwritten below with the byte size, so each element
      // ends up as one size int followed by its bytes.
      parcel.writeInt(1);
      var dataStart: Int = parcel.dataPosition();
      parcelable.writeToParcel(parcel, flags);
      var dataEnd: Int = parcel.dataPosition();
      parcel.setDataPosition(lengthPosition);
      // The size excludes the size int itself. For example, an element writing 16 bytes stores 16,
      // and the position then returns to the end so later writes append.
      parcel.writeInt(dataEnd - dataStart);
      parcel.setDataPosition(dataEnd);
    }

    // Writes the field header with a placeholder length that finishVariableData fills in.
    @JvmStatic
    public fun beginVariableData(parcel: Parcel, id: Int): Int {
      // Setting the upper 16 bits to 0xffff marks a variable-length field whose size follows in
      // the next int. The id must fit in 16 bits, since any higher bits vanish into the marker.
      // For example, id 5 writes 0xffff0005 and then a 0 placeholder.
      parcel.writeInt(id or 0xffff0000.toInt());
      parcel.writeInt(0);
      // The returned position is just past the length slot, which is exactly what
      // finishVariableData expects as start.
      return parcel.dataPosition();
    }

    @JvmStatic
    public fun finishVariableData(parcel: Parcel, start: Int) {
      var end: Int = parcel.dataPosition();
      // start - 4 is the length slot written by beginVariableData, and the stored length excludes
      // both header ints. For example, data from 8 to 20 stores 12 at position 4, and the position
      // is then restored to 20.
      parcel.setDataPosition(start - 4);
      parcel.writeInt(end - start);
      parcel.setDataPosition(end);
    }

    @JvmStatic
    public fun writeSizeHeader(parcel: Parcel, id: Int, size: Int) {
      // Both id and size must fit in 16 bits; a larger id overlaps the size bits.
      parcel.writeInt(id or (size shl 16));
    }

    @JvmStatic
    public fun createDefaultConfig(): DeviceStateHolder {
      // Each call builds a new holder with its own empty HashMap payload, so callers never share
      // one map.
      return DeviceStateHolder(14, false).apply {
        this.payload = HashMap<Any?, Any?>()
        built = true
      }
    }

    @JvmStatic
    public fun createImageReader(
      width: Int,
      height: Int,
      format: Int,
      maxImages: Int,
    ): androidx.camera.core.impl.ImageReaderProxy {
      // CameraX ImageReaderProxys.createIsolatedReader (this was its inlined copy).
      return androidx.camera.core.ImageReaderProxys.createIsolatedReader(width, height, format, maxImages);
    }

    @JvmStatic
    public fun createScaleBounceAnimator(
      target: View,
      xValue1: Float,
      xValue2: Float,
    ): ObjectAnimator {
      // Scale goes from 1 to xValue1 at fraction 0.275, to xValue2 at 0.69 and back to 1 at the
      // end. For example, 0.9 and 1.1 give a shrink, an overshoot and then rest at full size.
      var scaleXFrames: Array<Keyframe> = arrayOf<Keyframe>(Keyframe.ofFloat(0.0f, 1.0f), Keyframe.ofFloat(0.275f, xValue1), Keyframe.ofFloat(0.69f, xValue2), Keyframe.ofFloat(1.0f, 1.0f));
      // The Y track reuses the same Keyframe objects as X, so both axes always move identically.
      var scaleYFrames: Array<Keyframe> = arrayOf<Keyframe>(scaleXFrames[0], scaleXFrames[1], scaleXFrames[2], scaleXFrames[3]);
      var scaleX: PropertyValuesHolder = PropertyValuesHolder.ofKeyframe("scaleX", *scaleXFrames);
      var scaleY: PropertyValuesHolder = PropertyValuesHolder.ofKeyframe("scaleY", *scaleYFrames);
      // The duration is 544 ms, and the keyframe fractions above are positions within that run.
      return ObjectAnimator.ofPropertyValuesHolder(target, *arrayOf(scaleX, scaleY)).apply {
        duration = 544L
      }
    }

    /**
     * A 0-to-0 ValueAnimator is prepended and lasts the longest start delay plus duration in the
     * list. For example, animators (delay 100, 300 ms) and (delay 0, 350 ms) give a 400 ms filler.
     * The caller's list is changed in place, and an empty list gets a zero-length filler.
     */
    @JvmStatic
    public fun playAllTogether(animatorSet: AnimatorSet, mutableList: ArrayList<Animator>) {
      var totalDuration: Long = 0;
      var count: Int = mutableList.size;
      for (i in 0 until count) {
        var animation: Animator = mutableList[i];
        totalDuration = Math.max(totalDuration, animation.getStartDelay() + animation.getDuration());
      }
      var delay: Animator = ValueAnimator.ofInt(*arrayListOf(0,  0).toIntArray()).apply {
        duration = totalDuration
      }
      mutableList.add(0, delay);
      animatorSet.playTogether(mutableList);
    }

    @JvmStatic
    public fun startCoroutineGuarded(
      block: suspend Any?.() -> Any?,
      receiver: Any?,
      completion: Continuation<Any?>,
    ) {
      // If starting the coroutine throws, the exception first reaches completion as a failed
      // Result and is then rethrown, so both completion and the caller see it.
      try {
        // kotlinx.coroutines' startCoroutineCancellable (this was its inlined copy), through the
        // standard library's startCoroutine.
        block.startCoroutine(receiver, completion);
      } catch (e: Throwable) {
        completion.resumeWith(Result.failure(e));
        throw e;
      }
    }

    @JvmStatic
    public fun buildHashMap1(key: String, value: Serializable?): HashMap<String, Serializable?> {
      return HashMap<String, Serializable?>().apply {
        put(key, value)
      }
    }

    /**
     * Keys are put in argument order, so a repeated key keeps the later value: key1 equal to key3
     * leaves value3.
     */
    @JvmStatic
    public fun buildHashMap3(
      key1: String,
      value1: Serializable?,
      key2: String,
      value2: Serializable?,
      key3: String,
      value3: Serializable?,
    ): HashMap<String, Serializable?> {
      return HashMap<String, Serializable?>().apply {
        put(key1, value1)
        put(key2, value2)
        put(key3, value3)
      }
    }

    @JvmStatic
    public fun buildHashMap5(
      key1: String,
      value1: Serializable?,
      key2: String,
      value2: Serializable?,
      key3: String,
      value3: Serializable?,
      key4: String,
      value4: Serializable?,
      key5: String,
      value5: Serializable?,
    ): HashMap<String, Serializable?> {
      return HashMap<String, Serializable?>().apply {
        put(key1, value1)
        put(key2, value2)
        put(key3, value3)
        put(key4, value4)
        put(key5, value5)
      }
    }

    /**
     * Keys may be null because HashMap accepts a single null key; two null keys again keep the
     * second value.
     */
    @JvmStatic
    public fun buildHashMap2(
      key1: Any?,
      value1: Serializable?,
      key2: Any?,
      value2: Serializable?,
    ): HashMap<Any?, Serializable?> {
      return HashMap<Any?, Serializable?>().apply {
        put(key1, value1)
        put(key2, value2)
      }
    }

    @JvmStatic
    public fun buildHashMap4(
      key1: Any?,
      value1: Any?,
      key2: Any?,
      value2: Any?,
      key3: Any?,
      value3: Any?,
      key4: Any?,
      value4: Any?,
    ): HashMap<Any?, Any?> {
      return HashMap<Any?, Any?>().apply {
        put(key1, value1)
        put(key2, value2)
        put(key3, value3)
        put(key4, value4)
      }
    }

    @JvmStatic
    public fun createPreferences(vararg pairs: androidx.datastore.preferences.core.Preferences.Pair<*>): androidx.datastore.preferences.core.MutablePreferences {
      // DataStore's mutablePreferencesOf (this was its inlined copy).
      return androidx.datastore.preferences.core.mutablePreferencesOf(*pairs)
    }

    @JvmStatic
    public fun createProcess(context: Context, processApiHolder: ProcessApiHolder): STWProcess {
      // A new STWProcess is built on every call; nothing is cached here.
      return STWProcess(context, processApiHolder)
    }
  }
}
