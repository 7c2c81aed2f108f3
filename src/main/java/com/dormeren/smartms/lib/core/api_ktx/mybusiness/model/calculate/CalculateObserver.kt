package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.calculate

import android.util.Pair

/**
 * Allows to observe a result widget and receives a value from a [CalculateObservable]
 */
interface CalculateObserver {
    /**
     * Each entry pairs a string with a flag, as kept by the implementation.
     */
    fun getOperandList(): List<Pair<String, Boolean>>?

    /**
     * Receives the first value from the result widget that is being observed
     *
     * @param value        The value of the result widget
     * @param currencyType The currency type of the result widget
     * @param uuid         The uuid of the result widget
     */
    fun initOperandList(uuid: String, value: String, currencyType: String?)

    /**
     * Receives the new value + currency type from the result widget
     *
     * @param value        The new value of the result widget
     * @param currencyType The new currency type of the result widget
     * @param widgetUUID   The uuid of the result widget
     */
    fun onDataChanged(widgetUUID: String, value: String, currencyType: String?)
}
