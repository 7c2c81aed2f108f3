package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.os.Bundle
import android.os.Parcel
import android.util.Pair
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * Abstract class used for conditional display feature.
 *
 * An item receives data and visibility changes from the items it depends on
 * (as a [ConditionalDisplayListener]) and publishes its own data and visibility
 * to its watchers with [publishData] and [publishVisibility].
 */
abstract class ConditionalDisplayItem : WidgetItem, ConditionalDisplayListener {

    /**
     * Sub widget items of this item.
     */
    val subWidgetItemsMap: LinkedHashMap<String, WidgetItem> = LinkedHashMap()

    /**
     * Set in each constructor rather than here; watchers are never written to the bundle, so a
     * restored item starts with none and dependants must call addWatcher again.
     */
    private var watchers: MutableSet<ConditionalDisplayListener>

    // Parent visibility state.
    private val _isParentVisible = MutableStateFlow(true)

    /**
     * Starts true so an item without conditions, or before they are evaluated, counts as valid.
     */
    private val _isConditionsValid = MutableStateFlow(true)

    /**
     * The current visibility state of the item.
     */
    val currentVisibility: StateFlow<Boolean> = _isParentVisible
        .combine(_isConditionsValid) { isParentVisible, isConditionsValid ->
            // Visible only when the parent is visible and the conditions are valid.
            if (!isParentVisible) {
                // A hidden parent hides this item whatever its own conditions say.
                false
            } else {
                isConditionsValid
            }
        }
        .stateIn(
            scope = SdkEnvironment.mApplicationCoroutineScope,
            started = SharingStarted.Eagerly,
            initialValue = isVisible
        )

    /**
     * In case the item has conditional display
     */
    private var conditionalDisplay: com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.ConditionalDisplayItem? = null

    constructor(
        json: JSONObject, displayMode: Int, processUUID: String?,
        showLabel: Boolean = true
    ) : super(json, displayMode, processUUID, showLabel) {
        // HashSet means adding the same listener twice still notifies it only once per publish.
        watchers = HashSet()
        // A missing or JSON-null key leaves conditionalDisplay null, and isConditionsValid then
        // always returns true.
        if (!json.isNull(CONDITIONAL_DISPLAY)) {
            json.optJSONObject(CONDITIONAL_DISPLAY)?.let {
                // Validity is recomputed right away so currentVisibility reflects the conditions
                // before any publisher sends data.
                conditionalDisplay =
                    com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay.ConditionalDisplayItem(it)
                // Update conditions validity:
                _isConditionsValid.update { isConditionsValid() }
            }
        }
    }

    constructor(parcel: Parcel) : super(parcel) {
        watchers = HashSet()
    }

    /**
     * Returns true if this item has at least one watcher.
     */
    internal fun hasWatchers() = watchers.isNotEmpty()

    /**
     * Returns true when all item validation checks returns true.
     */
    private fun isConditionsValid(): Boolean = conditionalDisplay?.run {
        // A disabled conditional display counts as valid, as does a null one.
        if (isConditionalDisplayEnabled()) {
            isConditionsValid()
        } else {
            true  // Widget valid when conditional display checks disabled.
        }
    } ?: true  // Widget valid when conditional display not set.

    private fun notifyConditionalDisplaySubscribers(
        widgetUUID: String, isVisible: Boolean
    ) {
        // Notify all conditional display subscribers:
        conditionalDisplay?.run {
            // Forwarding happens only when enabled, but validity below is recomputed either way.
            if (isConditionalDisplayEnabled()) {
                notifyConditionalDisplaySubscribers(widgetUUID, isVisible)
            }
        }

        // Update conditions validity:
        _isConditionsValid.update { isConditionsValid() }
    }

    /**
     * Set data for conditional display item.
     */
    private fun setConditionalData(
        fromUUID: String?,
        value: String?,
        data: Any?
    ) {
        // set data to conditional display item:
        conditionalDisplay?.run {
            // When disabled the data is dropped, so enabling later does not replay earlier values.
            if (isConditionalDisplayEnabled()) {
                setData(fromUUID, value, data)
            }
        }
    }

    /**
     * Add watcher and publish the current visibility to all watchers.
     *
     * @param widgetListener
     */
    fun addWatcher(widgetListener: ConditionalDisplayListener) {
        Logger.d(Pair.create("ConditionalDisplayItem", "addWatcher"),
            "MY_BUSINESSWIDGET|CONDITIONAL", "new subscriber to ${uuid}")

        // Publishing sends the current visibility to every watcher, not just the new one, so
        // existing watchers may get a repeat callback.
        watchers.add(widgetListener)
        publishVisibility(
            isVisible = _isParentVisible.value && _isConditionsValid.value
        )
    }

    /**
     * Return conditional display sources, current item subscriber to their changes
     */
    val conditionalDisplayUUIDs get() = conditionalDisplay?.getConditionalDisplayUUIDs()

    /**
     * Return true if the Widget is ROOT.
     */
    fun isRoot(): Boolean {
        // A root has no conditions of its own but other items depend on it.
        return conditionalDisplay == null && watchers.isNotEmpty()
    }

    /**
     * Implementations are expected to push their current values to watchers, e.g. through
     * publishData.
     */
    abstract fun publishValues()

    override fun onDataChanged(widgetUUID: String?, tempValue: String?, data: Any?) {
        Logger.d(Pair.create("ConditionalDisplayItem", "onDataChanged"),
            "MY_BUSINESSWIDGET|CONDITIONAL",
            " subscriber uuid ${uuid} publisher uuid  $widgetUUID value $tempValue")
        // Exceptions are logged and swallowed so one failing condition does not break the
        // publisher's loop over its watchers.
        try {
            // The data must be stored before validity is recomputed, or the check would use the
            // previous value.
            setConditionalData(fromUUID = widgetUUID, value = tempValue, data = data)
            // MutableStateFlow only emits when the value changes, so an unchanged result does not
            // re-trigger currentVisibility.
            _isConditionsValid.update { isConditionsValid() }
        } catch (e: Exception) {
            Logger.w(
                Pair.create("ConditionalDisplayItem", "onDataChanged"),
                "MY_BUSINESSWIDGET|CONDITIONAL",
                "An error occurred when check widget visibility after parent value " +
                    "changed"
            )
        }
    }

    override fun onVisibilityChanged(widgetUUID: String, isVisible: Boolean) {
        Logger.d(Pair.create("ConditionalDisplayItem", "onParentVisibilityChanged"),
            "MY_BUSINESSWIDGET|CONDITIONAL",
            " subscriber uuid $uuid publisher uuid  $widgetUUID value ")
        try {
            // Subscribers are notified first, then validity is recomputed from their updated
            // state.
            notifyConditionalDisplaySubscribers(widgetUUID, isVisible)
        } catch (e: Exception) {
            Logger.w(
                Pair.create("ConditionalDisplayItem", "onDataChanged"),
                "MY_BUSINESSWIDGET|CONDITIONAL",
                "An error occurred when check widget visibility after parent visibility " +
                    "changed"
            )
        }
    }

    /**
     * Publish current value to the subscribers.
     *
     * @param value
     * @param data Optional data object about the publisher.
     */
    fun publishData(value: String, data: Any?) {
        Logger.d(Pair.create("ConditionalDisplayItem", "publishData"),
            "MY_BUSINESSWIDGET|CONDITIONAL",
            "subscribers size  ${watchers.size}")
        // With no watchers there is nothing to notify.
        if (watchers.isEmpty()) return
        watchers.forEach {
            it.onDataChanged(this.uuid, value, data)
        }
    }

    /**
     * Publish current item visibility.
     * This method come to propagate visibility changing event to all item's subscribers
     *
     * @param isVisible
     */
    open fun publishVisibility(isVisible: Boolean) {
        Logger.d(Pair.create("ConditionalDisplayItem", "publishVisibility"),
            "MY_BUSINESSWIDGET|CONDITIONAL", "publishVisibility")
        try {
            // An exception from one watcher ends the loop, so the remaining watchers are not
            // notified of this change.
            watchers.forEach {
                it.onVisibilityChanged(widgetUUID = uuid, isVisible = isVisible)
            }
        } catch (e: Exception) {
            Logger.e(
                Pair.create("ConditionalDisplayItem", "publishVisibility"),
                e,
                "MY_BUSINESSWIDGET|CONDITIONAL",
                "An error occurred while publishing new conditional visibility"
            )
        }
    }

    override fun readFromBundle(bundle: Bundle) {
        // Must use the same key as writeToParcel.
        conditionalDisplay =
            bundle.getParcelable("mConditionalDisplay")
        // The superclass state is read after the conditional display, mirroring the order in
        // writeToParcel.
        super.readFromBundle(bundle)
    }

    fun setConditionalDisplayType(uuid: String, type: String) {
        conditionalDisplay?.setType(uuid, type)
    }

    /**
     * Receives the parent visibility as true or false.
     *
     * @param isVisible
     */
    fun setParentVisibility(isVisible: Boolean) {
        // Setting the same value again emits nothing; the combined visibility only changes when
        // parent state actually changes.
        _isParentVisible.update { isVisible }
    }

    /**
     * Return current conditional display object.
     */
    fun getConditionalDisplay() = conditionalDisplay

    override fun writeToParcel(bundle: Bundle): Bundle {
        // Only the conditional display is saved here; watchers and flow state are rebuilt after
        // restore.
        bundle.putParcelable("mConditionalDisplay", conditionalDisplay)
        return super.writeToParcel(bundle)
    }

    companion object {

        /**
         *  JSON key of the conditional display object
         */
        private const val CONDITIONAL_DISPLAY = "conditionalDisplay"

        private const val CLASS_NAME = "ConditionalDisplayItem"
    }
}
