package app.dispatch

import L8.r_2
import Uk.S1_2
import X6.y_2
import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.util.Pair
import android.view.View
import attachments.ProbeConfig
import com.brentvatne.exoplayer.ReactExoplayerView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import com.oney.WebRTCModule.WebRTCModule
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArraySet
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

    constructor(target: Any?, value: Int, payload: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.value = value
        this.payload = payload
    }

    /**
     * Same fields as the constructor above; only the parameter order differs, which lets both
     * overloads coexist.
     */
    constructor(target: Any?, payload: Any?, value: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.value = value
    }

    /**
     * Each branch casts target and payload to the types its kind needs, so a runnable built with a
     * mismatched kind fails with ClassCastException here.
     */
    override fun run() {
        when (kind) {
            0 -> ((target as ProbeConfig).runner as AttachmentQueryRunner).deliver(value, payload as Serializable)
            1 -> {
                val provider = target as OsmMapProvider
                val box = payload as BoundingBox
                provider.map.zoomToBoundingBox(box, false, value)
                provider.map.zoomToBoundingBox(box, false, value)
                provider.map.invalidate()
            }
            2 -> WebRTCModule.k(target as WebRTCModule, value, payload as Promise)
            3 -> WebRTCModule.t(target as WebRTCModule, value, payload as ReadableMap)
            4 -> {
                // hands an activity result to its registered callback, or keeps it as pending
                val registry = target as f.l
                val result = (payload as r5.b_2).a
                val requestCode = value
                // A request code with no registered key drops the result silently.
                val key = registry.a[requestCode]
                if (key != null) {
                    val callbackAndContract = registry.e[key]
                    val callback = callbackAndContract?.a
                    // With no callback, the result is parked in f under its key, to be picked up
                    // later instead of delivered now.
                    if (callback == null) {
                        registry.g.remove(key)
                        registry.f[key] = result
                    } else {
                        val resultCallback = callback
                        // The callback fires only if the key was still in d, and removing it means
                        // a result is delivered at most once per entry.
                        if (registry.d.remove(key)) {
                            resultCallback.c(result)
                        }
                    }
                }
            }
            // Result code 0 is passed, and the SendIntentException travels inside the Intent extra
            // rather than as the result data.
            5 -> (target as f.l).a(
                value,
                0,
                Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra(
                    "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", payload as IntentSender.SendIntentException
                )
            )
            6 -> {
                val view = target as ReactExoplayerView
                (payload as View).systemUiVisibility = value
                view.a.e("onVideoFullscreenPlayerDidPresent", null)
            }
            // CopyOnWriteArraySet iterates over a snapshot, so holders added or removed during
            // delivery don't disturb this loop.
            7 -> for (holder in target as CopyOnWriteArraySet<s7.j_2>) {
                // Holders with d set are skipped entirely; the others get c set before the payload
                // is invoked on them.
                if (!holder.d) {
                    // -1 means the event carries no flag
                    if (value != -1) holder.b.f(value)
                    holder.c = true
                    (payload as s7.h_2).invoke(holder.a)
                }
            }
            8 -> {
                val listener = ((target as S1_2).c as r_2).i as u6.e_2
                val pair = payload as Pair<*, *>
                listener.t(pair.first as Int, pair.second as y_2, value)
            }
            9 -> ((target as w.i_2).b as CameraCaptureSession.CaptureCallback).onCaptureSequenceAborted(
                payload as CameraCaptureSession, value
            )
            // Every kind not matched above, including negative values, falls through to the else
            // branch.
            10 -> (target as x.n_2).a.onError(payload as CameraDevice, value)
            else -> (target as y6.k_2).let { (payload as y6.l).t(it.a, it.b, value) }
        }
    }
}
