package app.ui.overlay

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.process.ProcessManager
import com.dormeren.smartms.lib.core.api.STWCallback
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.StartStopItem
import org.json.JSONObject
import com.dormeren.smartms.R

/**
 * Multi-purpose holder; the meaning of its fields depends on [kind]: a view binding of a
 * participant row (layout, avatar, image, text, delay views) or, kind 3, the callback that reports
 * a process start event once the wrapped operation succeeds.
 */
class ComponentHolder(@JvmField val kind: Int) :
    STWOperationCallback<MyBusinessError>,
    ViewBinding {

    @JvmField
    var primary: Any? = null

    @JvmField
    var drawable: Any? = null

    @JvmField
    var paint: Any? = null

    @JvmField
    var position: Any? = null

    @JvmField
    var view: Any? = null

    constructor(layout: LinearLayout?, avatar: View?, image: View?, textView: View?, delay: TextView?, priority: Int) : this(priority) {
        primary = layout
        view = avatar
        paint = image
        position = textView
        drawable = delay
    }

    constructor(notifier: ProcessManager?, responseBuilder: STWOperationCallback<MyBusinessError>?, ready: String?, stage: StartStopItem?, on: JSONObject?) : this(3) {
        drawable = notifier
        primary = responseBuilder
        view = ready
        paint = stage
        position = on
    }

    // The views of fragment_instant_replay_detail (InstantReplayDetailFragment's binding, made by
    // bind); its root LinearLayout is kept in primary, as getRoot reads it.
    lateinit var closeButton: View
    lateinit var durationText: TextView
    lateinit var progressBar: View
    lateinit var sendingProgress: View
    lateinit var instantReplayDetailList: View

    companion object {
        @JvmStatic
        fun bind(rootView: View): ComponentHolder = ComponentHolder(5).apply {
            primary = rootView as LinearLayout
            closeButton = rootView.findViewById(R.id.close_button)
            durationText = rootView.findViewById(R.id.duration_text)
            progressBar = rootView.findViewById(R.id.progress_bar)
            sendingProgress = rootView.findViewById(R.id.sending_progress)
            instantReplayDetailList = rootView.findViewById(R.id.instant_replay_detail_list)
        }
    }

    override fun getRoot(): View =
        when (kind) {
            // Every kind reads primary as a LinearLayout, so only holders built from a layout can
            // return a root view.
            5 -> primary as LinearLayout
            14 -> primary as LinearLayout
            else -> primary as LinearLayout
        }

    @Suppress("UNCHECKED_CAST")
    override fun onError(error: MyBusinessError?) {
        val callback: STWCallback<MyBusinessError>? = primary as STWOperationCallback<MyBusinessError>?
        callback?.onError(error)
    }

    /**
     * The start event is sent after the wrapped callback succeeds, using the topic, item and JSON
     * given to the kind 3 constructor.
     */
    override fun onSuccess() {
        val callback = primary as STWOperationCallback<*>?
        callback?.onSuccess()

        // reports the start event once the operation succeeded
        ProcessManager.sendStartStopEvent(
            view as String?,
            paint as StartStopItem?,
            "start",
            position as JSONObject?,
        )
    }

}
