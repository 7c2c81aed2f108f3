package telo

import android.os.SublcdManager
import com.dormeren.smartms.lib.telosystem.api.ITeloActionCallback

/**
 * Holds the Telo action callback (the hardware buttons' PTT / emergency / channel switch actions)
 * and the device's sub-LCD display.
 */
class TeloActionHolder {
    @JvmField
    var value: ITeloActionCallback? = null

    companion object {
        @JvmField
        var instance: TeloActionHolder? = null

        /**
         * The vendor's sub-LCD display service, looked up by its class through the context the
         * manager was registered with; null on a device without a sub-LCD (the class is then not
         * a registered system service) or before any registration. Found once, then kept; a
         * lookup that finds nothing is tried again on the next read.
         */
        @JvmStatic
        val display: Lazy<SublcdManager?> = object : Lazy<SublcdManager?> {
            private var found: SublcdManager? = null

            override val value: SublcdManager?
                get() = found ?: FlowTerminal.getInstance().helper?.holder?.second?.applicationContext
                    ?.getSystemService(SublcdManager::class.java).also { found = it }

            override fun isInitialized(): Boolean = found != null
        }
    }
}
