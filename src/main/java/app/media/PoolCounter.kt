/*
 * Holds a count, a byte total and a kind, lets the byte total shrink one entry at a time and
 * exposes the pair as a Size key. The companion builds one shared instance from the default
 * display. That instance stores the display width in count and the usable height in numBytes, with
 * kind 0.
 */
package app.media

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import android.util.Size
import com.facebook.common.logging.FLog

/** Counts our pool entries and size. */
class PoolCounter(
    var count: Int, var numBytes: Int,
    val kind: Int
) {

    constructor(kind: Int) : this(0, 0, kind)

    constructor() : this(2500, 0, 9)

    /**
     * Removing an entry subtracts its bytes and one from count. A decrement larger than numBytes,
     * or one made when count is already 0, is logged and ignored, so neither value goes negative.
     * For example, count 3 and 100 bytes become 2 and 60 after decrement(40), while decrement(120)
     * changes nothing.
     */
    fun decrement(numBytes: Int) {
        if (this.numBytes < numBytes || count <= 0) {
            FLog.w(
                TAG, "Unexpected decrement of %d. Current numBytes = %d, count = %d",
                numBytes,
                this.numBytes,
                count
            )
            return
        }
        count = (count - 1)
        this.numBytes = (this.numBytes - numBytes)
    }

    fun toKey(): Size {
        return Size(count, numBytes)
    }

    /**
     * Maps a few exact numBytes values to fixed codes and returns 0 for every other value.
     */
    fun getSizeCode(): Int {
        //@formatter:off
        return when(numBytes){
            2 -> {10}
            5 -> {11}
            29 -> {12}
            42 -> {16}
            22 -> {1073741824}
            23 -> {15}
            else -> 0
        }
    }
    //@formatter:on

    override fun toString(): String {
        // Only kind 4 gets the short form. The display instance has kind 0 and prints the default
        // Object text.
        return if (kind == 4) "<$count $numBytes>" else super.toString()
    }

    companion object {
        private const val TAG = "com.facebook.imagepipeline.memory.BasePool.Counter"

        var instance: PoolCounter? = null

        /** Returns the cached display size; from API 35 on, the height excludes the system bars. */
        fun forDisplay(context: Context): PoolCounter {
            // The first call measures and caches. Later calls ignore their context and return that
            // first measurement, even if the display changes.
            synchronized(PoolCounter::class.java) {
                if (instance == null) {
                    val wm = context
                        .getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val display = wm.defaultDisplay
                    val size = Point()
                    display.getSize(size)
                    var numBytes: Int
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        val windowMetrics = wm.currentWindowMetrics
                        val windowInsets = windowMetrics.windowInsets
                        val insets = windowInsets.getInsets(
                            WindowInsets.Type.systemBars()
                        )
                        // From API 35 on, the top and bottom system-bar insets are subtracted: a
                        // 2400-pixel height with insets of 96 and 48 gives 2256.
                        numBytes = size.y - insets.top - insets.bottom
                    } else {
                        numBytes = size.y
                    }
                    instance = PoolCounter(size.x, numBytes, 0)
                }
            }
            return instance!!
        }
    }
}
