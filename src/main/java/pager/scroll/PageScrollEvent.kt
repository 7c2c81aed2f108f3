/*
 * Carries a pager's page index and scroll offset to React Native as the topPageScroll event.
 */
package pager.scroll

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageScrollEvent(viewTag: Int, rawOffset: Float, val position: Int) : Event<PageScrollEvent>(viewTag) {
    val offset: Float

    /**
     * Keeps the value sent to JS a real number; for example, a NaN or infinite rawOffset gives 0f.
     */
    init {
        // Non-finite offsets are reported as 0
        offset = if (rawOffset.isInfinite() || rawOffset.isNaN()) 0f else rawOffset
    }

    override fun getEventName(): String {
        return "topPageScroll"
    }

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        val viewTag = this.viewTag
        val event: WritableMap = Arguments.createMap()
        event.putInt("position", position)
        // Widened to double because WritableMap has no float setter.
        event.putDouble("offset", offset.toDouble())
        rctEventEmitter.receiveEvent(viewTag, "topPageScroll", event)
    }
}
