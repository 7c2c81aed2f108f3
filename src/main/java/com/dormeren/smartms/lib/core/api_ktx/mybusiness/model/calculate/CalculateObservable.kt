package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate

import android.os.Parcel
import android.util.Pair
import app.number.NumberUtil
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.ConditionalDisplayItem
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject

/**
 * Allows to observe an attribute publisher item and propagate the changes to a [CalculateObserver]
 */
abstract class CalculateObservable : ConditionalDisplayItem {
    /**
     * The isZeroAuthorized attribute propagation
     */
    var isZeroAuthorized = true

    /**
     * The observers registered to this publisher
     */
    private val calculateObservers = HashSet<CalculateObserver>()

    constructor(
        json: JSONObject,
        displayMode: Int,
        processUUID: String?
    ) : super(json, displayMode, processUUID)

    constructor(parcel: Parcel) : super(parcel)

    /**
     * First is the current value, which registerSubscriber requires to be non-null; second is the
     * currency type.
     */
    abstract fun getValueCurrencyTypeWidgetByUuid(): Pair<String, String>

    /**
     * Picks up the value of the result widget
     *
     *
     * This value is immediately sent to all registered observers
     *
     * @param uuid         The uuid of the result widget
     * @param value        The new value of the result widget
     * @param currencyType The currency type of the result widget
     */
    fun publishCalculateWidgetValue(uuid: String, value: String, currencyType: String?) {
        Logger.d(
            Pair.create(CLASS_NAME, "publishCalculateWidgetValue"),
            "MY_BUSINESSWIDGET", "publishCalculateWidgetValue, uuid =$uuid, currencyType = $currencyType"
        )
        try {
            var publishedValue = value

            // An empty value skips normalization and is passed to observers as an empty string.
            if (publishedValue.isNotEmpty()) publishedValue = NumberUtil.normalizeDecimal(publishedValue)

            // Normalization runs even with no observers, so a malformed value is logged as an
            // error in that case too.
            if (calculateObservers.isEmpty()) return

            // An exception from one observer stops the loop, so observers after it miss this
            // value.
            for (currentObserver in calculateObservers) {
                currentObserver.onDataChanged(uuid, publishedValue, currencyType)
            }
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "publishCalculateWidgetValue"), e, "MY_BUSINESSWIDGET", "An error occurred when trying to publish calculate widget value")
        }
    }

    /**
     * Picks up the value from the result widget for initialize calculate operation
     *
     *
     * This value is sent when [CalculateObserver] is pairing
     *
     * The observer's [CalculateObserver.initOperandList] is then called
     *
     * @param subWidgetUUID The uuid of the result widget selected in the observer
     */
    open fun registerSubscriber(
        isDivAuthorized: Boolean,
        subWidgetUUID: String?,
        calculateObserver: CalculateObserver
    ) {
        // The flag only ever goes from true to false: once any subscriber registers with division
        // not authorized, it stays false for this publisher.
        isZeroAuthorized = isDivAuthorized and isZeroAuthorized
        // Observers live in a HashSet, so registering the same observer twice keeps one entry and
        // it is notified once per publish; notification order is not fixed.
        calculateObservers.add(calculateObserver)

        try {
            val valueCurrencyTypeByUuid = getValueCurrencyTypeWidgetByUuid()

            val defaultValue = valueCurrencyTypeByUuid.first
            val currencyType = valueCurrencyTypeByUuid.second

            Logger.d(Pair.create(CLASS_NAME, "registerSubscriber"), "MY_BUSINESSWIDGET", "defaultValue = $defaultValue, currencyType = $currencyType")

            // The observer is added before this call, so it stays registered even if reading the
            // value or initOperandList throws; the exception is only logged.
            calculateObserver.initOperandList(uuid, defaultValue!!, currencyType)
        } catch (e: Exception) {
            Logger.e(Pair.create(CLASS_NAME, "registerSubscriber"), e, "MY_BUSINESSWIDGET", "An error occurred while register a new calculate subscriber")
        }
    }

    /**
     * Unregister an observer bound to this publisher
     *
     * @param calculateObserver The observer
     */
    fun unregisterSubscriber(calculateObserver: CalculateObserver) {
        calculateObservers.remove(calculateObserver)
    }

    abstract fun refreshCalculateWidget()

    companion object {
        private const val CLASS_NAME = "CalculateObservable"
    }
}
