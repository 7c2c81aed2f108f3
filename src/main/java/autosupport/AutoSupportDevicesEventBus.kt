package autosupport

import app.api.EventBus

/** The bus of the auto-support device events that STWAutoSupportDevicesApi's listeners receive. */
object AutoSupportDevicesEventBus : EventBus()
