package hardware

import app.api.EventBus

/** The bus of the hardware (accessory) events that STWHardwareApi's listeners receive. */
object HardwareEventBus : EventBus()
