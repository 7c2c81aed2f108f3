/*
 * Wraps a deferred map action as a Runnable whose stored kind picks the work done when run. Only
 * kind 1 has a body: it zooms an OsmMapProvider's map to a bounding box without animation, then
 * redraws it.
 */
package app.dispatch

import app.map4.OsmMapProvider
import org.osmdroid.util.BoundingBox

/** Several small callbacks folded into one Runnable; `kind` picks the body that runs. */
class DispatchRunnable : Runnable {
    val kind: Int
    val target: Any?
    val payload: Any?
    val value: Int

    constructor(provider: OsmMapProvider, box: BoundingBox) {
        kind = 1
        target = provider
        payload = box
        // border around the box, in pixels
        value = 150
    }

    /**
     * Sets the same fields as the next constructor, but takes value before payload, so the order
     * of the arguments decides which overload Kotlin calls.
     */
    constructor(target: Any?, value: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.value = value
        this.payload = payload
    }

    constructor(target: Any?, payload: Any?, value: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.value = value
    }

    override fun run() {
        // Any kind other than 1 matches no branch, so run does nothing.
        when (kind) {
            1 -> {
                val provider = target as OsmMapProvider
                val box = payload as BoundingBox
                provider.map.zoomToBoundingBox(box, false, value)
                provider.map.zoomToBoundingBox(box, false, value)
                provider.map.invalidate()
            }
        }
    }
}
