/*
 * Builds an ExternalSystemConfig for a start or stop event of a StartStopItem and hands it to
 * ProcessNotifier together with both callbacks. For "stop" it sends the stop date, plus the start
 * date only when subType is "startstop". For "start" it sends only the start date, and any other
 * action sends neither date.
 */
package com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form

import android.content.Context
import mybusiness.ExternalSystemConfig
import org.json.JSONObject
import app.mybusiness.process.ProcessNotifier

/**
 * Coroutine body that collects the start/stop dates of a [StartStopItem] and passes them on for the item's process
 */
internal class StartStopSyncCoroutine(
	private val action: String,
	private val item: StartStopItem,
	private val formUUID: String,
	private val context: Context,
	private val onFinished: (() -> Unit)?,
	private val onUpdate: ((Any) -> Unit)?
) {

	suspend operator fun invoke() {

		val isStopSaved: Boolean = (action == "stop")
		var dateItem: JSONObject? = null
		var stopDateItem: JSONObject? = null
		// For example, action "stop" on a subType other than "startstop" leaves dateItem null, so
		// only stopTime is set.
		if (isStopSaved) {
			if (item.subType == "startstop") {
				val startDate = item.startOptionItem?.optionDateItem
				dateItem = startDate?.extractData()
			}
			val endDate = item.stopOptionItem?.optionDateItem
			stopDateItem = endDate?.extractData()
		} else if (action == "start") {
			dateItem = item.startOptionItem?.optionDateItem?.extractData()
		}

		val externalSystemConfig = ExternalSystemConfig(
			item.uuid, item.label,
			formUUID, event = action, startTime = dateItem, stopTime = stopDateItem
		)
		val processUUID = item.processUUID
		// Without a processUUID nothing is notified, and neither callback is passed on.
		if (processUUID != null) {
			ProcessNotifier(
				context,
				processUUID,
				onUpdate,
				externalSystemConfig,
				onFinished
			).notify()
		}
	}
}
