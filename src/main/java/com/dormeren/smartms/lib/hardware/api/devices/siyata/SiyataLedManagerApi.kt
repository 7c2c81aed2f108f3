package com.dormeren.smartms.lib.hardware.api.devices.siyata

import bluetooth.BleRegistry
import bluetooth.RotaryKnobReceiver
import bluetooth.SiyataLedDisplayProvider
import android.content.Context
import android.content.IntentFilter
import com.dormeren.smartms.lib.hardware.logger.Logger
import org.json.JSONObject

/**
 * A manager for Siyata Led
 */
object SiyataLedManagerApi {
	const val CLASS_NAME = "SiyataLedManagerApi"
	const val CLEAR_SCREEN = 0

	/**
	 * Clears the Led display
	 */
	fun clearScreen(level: Int) {
		// The display call runs only when a display instance has been stored by
		// registerToSiyataSD7Event; otherwise it just logs.
		BleRegistry.readQueue.apply {
			val instance = BleRegistry.lock
			if (instance != null) {
				// The display object is reached by reflection, so a missing "exit" method fails at
				// runtime, not at compile time.
				instance.javaClass.getDeclaredMethod(
					"exit",
					Int::class.javaPrimitiveType
				).invoke(
					instance,
					level
				)
			} else {
				Logger.error(
					"SiyataLEDManager",
					"clearScreen no instance founded for the Led display"
				)
			}
		}
	}

	/**
	 * Draw text on the Led
	 */
	fun drawMsgText(id: String?, line1: String?, line2: String?, timeout: Boolean = false) {
		BleRegistry.readQueue.apply {
			val msg = JSONObject().apply {
				// Null texts are sent as empty strings so the JSON always carries all five keys.
				put("id", id ?: "")
				put("line1", line1 ?: "")
				put("line2", line2 ?: "")
				put("timeout", timeout)
				put("eventallowed", 1)
			}
			Logger.debug("SiyataLEDManager", "drawMsgText write msg = $msg")
			val instance = BleRegistry.lock
			if (instance != null) {
				instance.javaClass
					.getDeclaredMethod("drawMsgText", JSONObject::class.java)
					.invoke(instance, msg)
			} else {
				Logger.error(
					"SiyataLEDManager",
					"drawMsgText no instance founded for the Led display"
				)
			}
		}
	}

	/**
	 * Registers to the Siyata SD7 channel next / previous events
	 */
	fun registerToSiyataSD7Event(
		context: Context,
		applicationId: String,
		onNext: () -> Unit,
		onPrevious: () -> Unit
	) {
		// The scanning flag guards against registering the receiver twice;
		// unregisterFromSiyataSD7Event clears it.
		if (!BleRegistry.scanning) {
			val instance =
				(BleRegistry.readQueue.value as SiyataLedDisplayProvider).getLedDisplayInstance(
					context, applicationId
				)
			instance?.let {
				Logger.debug(
					"SiyataLEDManager",
					"registerToSiyataSD7Event, get the instance of the led instance"
				)
				// Stored before the receiver is registered so clearScreen and drawMsgText can find
				// the display at once.
				BleRegistry.lock = it
				Logger.debug(
					"SiyataLEDManager",
					"registerToSiyataSD7Event getting the Led display instance successfully"
				)
				BleRegistry.writeQueue.apply {
					(value as RotaryKnobReceiver).also { receiver ->
						IntentFilter().run {
							addAction("android.intent.action.CHANNEL.next")
							addAction("android.intent.action.CHANNEL.prev")
							context.registerReceiver(receiver, this, Context.RECEIVER_NOT_EXPORTED)
						}
					}
				}
				// Set only after a display instance was obtained and the receiver registered; on
				// failure a later call can retry.
				BleRegistry.scanning = true
				// Channel next maps to connectCallback and channel previous to disconnectCallback.
				BleRegistry.connectCallback = onNext
				BleRegistry.disconnectCallback = onPrevious
			} ?: run {
				Logger.error(
					"SiyataLEDManager",
					"registerToSiyataSD7Event , cannot instantiate the LED display"
				)
			}
		} else {
			Logger.error("SiyataLEDManager", "registerToSiyataSD7Event : already registered ! ")
		}
	}

	/** Channels the SD7 knob steps through, in list order, and the position of the selected one. */
	private var channels: List<Channel?> = emptyList()
	private var selectedChannel = -1

	/**
	 * Registers to the Siyata SD7 channel events with the channels the knob steps through: next
	 * and previous leave the selected channel and join the one after or before it (wrapping
	 * round), whose name is shown on the LED display.
	 */
	fun registerToSiyataSD7Event(
		context: Context,
		channels: List<Channel?>,
		disconnectChannel: (Long) -> Unit,
		connectChannel: (Long) -> Unit
	) {
		updateChannelsList(channels)
		registerToSiyataSD7Event(
			context, context.packageName,
			{ selectChannel(1, disconnectChannel, connectChannel) },
			{ selectChannel(-1, disconnectChannel, connectChannel) }
		)
	}

	/** Replaces the channels the knob steps through; the selection follows the selected channel, or is dropped if it is gone. */
	fun updateChannelsList(channels: List<Channel?>) {
		val selectedId = this.channels.getOrNull(selectedChannel)?.id
		this.channels = channels
		selectedChannel = if (selectedId == null) -1 else channels.indexOfFirst { it?.id == selectedId }
	}

	private fun selectChannel(step: Int, disconnectChannel: (Long) -> Unit, connectChannel: (Long) -> Unit) {
		val list = channels
		if (list.isEmpty()) return
		list.getOrNull(selectedChannel)?.let { disconnectChannel(it.id) }
		selectedChannel = if (selectedChannel !in list.indices) {
			if (step > 0) 0 else list.size - 1
		} else {
			(selectedChannel + step + list.size) % list.size
		}
		val channel = list[selectedChannel] ?: return
		connectChannel(channel.id)
		drawMsgText(channel.id.toString(), channel.name, null)
	}

	/**
	 * Unregisters from the Siyata SD7 channel events
	 */
	fun unregisterFromSiyataSD7Event(context: Context) {
		BleRegistry.writeQueue.apply {
			(value as RotaryKnobReceiver).run {
				// Throws if the receiver was never registered, so calling this without a prior
				// successful registration fails.
				context.unregisterReceiver(this)
				BleRegistry.scanning = false
				Logger.debug("SiyataLEDManager", "unregisterFromSiyataSD7Event ")
			}
		}
	}
}
