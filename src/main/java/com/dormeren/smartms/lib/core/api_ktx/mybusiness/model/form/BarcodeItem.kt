package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import kotlinx.coroutines.flow.MutableStateFlow
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONObject

class BarcodeItem : ConditionalDisplayItem {

	//value saved when data is parsed with saving or when changes are saved
	var value = ""
		private set

	//values updated when the user makes changes
	private val _currentValue = MutableStateFlow("")

	constructor(json: JSONObject, displayMode: Int, processUUID: String?) : super(json, displayMode, processUUID)

	/**
	 * Returns the live, unsaved value rather than the committed one.
	 */
	override fun getStringValue(context: Context) = _currentValue.value

	/**
	 * Check if a change has been done on the current widget
	 */
	override fun haveChanges(): Boolean {
		if (_currentValue.value != value) return true
		return false
	}

	/**
	 * @param mode Display mode for which the value is checked
	 * @return False only if the mode is 1 and the widget is visible, required and its current value is empty
	 */
	override fun isValidValue(mode: Int): Boolean {
		// Outside mode 1, or when hidden or optional, any value counts as valid.
		if (mode == 1 && isVisible && isRequired && _currentValue.value.isEmpty()) return false
		return true
	}

	fun observeCurrentValue(lifecycleOwner: LifecycleOwner, onValueChanged: (Any) -> Unit) {
		_currentValue.asLiveData().observe(lifecycleOwner) { event ->
			onValueChanged(event)
		}
	}

	/**
	 * Put the data in currentValue, and also in the value attribute if saveData is true
	 */
	override fun parseData(data: String, saveData: Boolean) {
		// A non-saving parse updates only the live value, so haveChanges then reports a change
		// until saveChanges runs.
		if (saveData) {
			this.value = data
		}
		_currentValue.value = data
		publishValues()
	}

	override fun publishValues() {
		publishData(_currentValue.value, true)
	}

	/**
	 * Update the current value with the text contained in the data parameter
	 * @param data String containing the data read from the external DB
	 */
	override fun putDataFromExternalDB(data: String?) {
		// Null and empty data are both skipped, so the current value is kept instead of being
		// cleared.
		if (data?.length ?: 0 > 0) {
			parseData(data!!, false)
		} else {
			Logger.d(Pair.create(CLASS_NAME, "updateWidgetData"), "MY_BUSINESSWIDGET", "No data for this widget")
		}
	}

	/**
	 * Parcelable creation
	 * @param parcel
	 */
	constructor(parcel: Parcel) : super(parcel) {
		// retrieve Bundle object from parcel
		val bundle: Bundle? = parcel.readBundle(classLoader)

		// check if bundle object is != null and handle it
		bundle?.let {
			// Without a bundle, value and current value keep their empty-string defaults.
			readFromBundle(bundle)
		}
	}

	/**
	 * Retrieves BarcodeItem data from Bundle parameters
	 * @param bundle: Bundle containing BarcodeItem data
	 */
	override fun readFromBundle(bundle: Bundle) {
		super.readFromBundle(bundle)
		value = bundle.getString("value", "")
		// Sets the live value without publishing it.
		_currentValue.value = bundle.getString("currentValue", "")
	}

	/**
	 * Restore the currentValue to an empty String
	 * and publish the new value (See : publishValues)
	 */
	override fun resetValues() {
		// Only the live value is cleared; value keeps the saved data, so haveChanges turns true
		// when that was not empty.
		_currentValue.value = ""
		publishValues()
	}

	/**
	 * Save the current value in the value attribute
	 */
	override fun saveChanges() {
		value = _currentValue.value
	}

	/**
	 * Used for parcel operation :
	 * writes the Bundle of the widget data to the parcel
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		// The superclass supplies the bundle, and this class adds its keys before the single
		// writeBundle call, so they must be written before that call.
		val bundle: Bundle = super.writeToParcel(Bundle())

		// write BarcodeItem data in the Bundle
		bundle.putString("value", value)
		bundle.putString("currentValue", _currentValue.value)

		// write Bundle to parcel
		dest.writeBundle(bundle)
	}

	override fun extractData(): String {
		return _currentValue.value
	}

	override fun extractDataForExternalDB(): String {
		return extractData()
	}

	fun updateCurrentValue(value: Any) {
		// Non-string input and unchanged values are ignored, so an equal value does not publish
		// again.
		if (value is String && _currentValue.value != value) {
			_currentValue.value = value
			publishValues()
		}
	}

	override fun executeValidation(isFullValidation: Boolean): WidgetResult {
		if (currentVisibility.value && displayMode == 1) {
			// A partial validation in edit mode always passes, even for a required empty field.
			if (!isFullValidation) return WidgetResult(
				WidgetResult.ResultStatus.VALID, extractData()
			)
			return if (isRequired && _currentValue.value.isEmpty()) {
				WidgetResult(
					WidgetResult.ResultStatus.NOT_FILLED,
					extractData(),
					listOf(this)
				)
			} else {
				WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
			}
		} else {
			// Hidden widgets, or widgets not in mode 1, always validate as VALID.
			Logger.d(Pair.create(CLASS_NAME, "validate"), "MY_BUSINESSWIDGET",
				"Widget not visible or not in EDIT_MODE")
			return WidgetResult(WidgetResult.ResultStatus.VALID, extractData())
		}
	}

	companion object CREATOR : Parcelable.Creator<BarcodeItem> {
		override fun createFromParcel(parcel: Parcel): BarcodeItem {
			return BarcodeItem(parcel)
		}

		override fun newArray(size: Int): Array<BarcodeItem?> {
			return arrayOfNulls(size)
		}

		private const val CLASS_NAME = "BarcodeItem"
	}
}
