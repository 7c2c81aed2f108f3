package com.dormeren.smartms.call.features.walkietalkie.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dormeren.smartms.R
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView
import com.dormeren.smartms.ui.view.AutoReconnectView

/**
 * Status block of the walkie-talkie screen (binding.statusView of VoIPWalkiesTalkieView): a title
 * line (floor state, no network, on hold) over a subtitle line, the connecting dots and the
 * reconnecting loader, on the voip_walkie_talkie_info_text_view layout.
 */
class WalkieTalkieStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView: TextView
    private val subtitleView: TextView
    private val connectingDots: AnimatedTheeDotsView
    private val reconnectLoader: AutoReconnectView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.voip_walkie_talkie_info_text_view, this)
        titleView = findViewById(R.id.walkie_talkie_contact_name)
        subtitleView = findViewById(R.id.walkie_talkie_info_detail)
        connectingDots = findViewById(R.id.wt_connecting_text_view)
        reconnectLoader = findViewById(R.id.wt_network_issues_loader)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setSubtitle(subtitle: String?) {
        subtitleView.text = subtitle
    }

    /** The call is connected: the connecting dots and the reconnecting loader go away. */
    fun showConnected() {
        connectingDots.stopDotsAnimation()
        connectingDots.visibility = View.GONE
        reconnectLoader.visibility = View.GONE
    }

    /**
     * The loader with the reconnecting labels; with a participant name, the label says that this
     * participant is reconnecting (as VoIPLiveCallView.setViewOnParticipantReconnecting words it).
     */
    fun showReconnecting(participantName: String?) {
        reconnectLoader.visibility = View.VISIBLE
        if (participantName.isNullOrEmpty()) {
            reconnectLoader.setAutoReconnexionLabels(
                resources.getString(R.string.reconnecting_text_message_room),
                resources.getString(R.string.reconnecting_text_information_message_room)
            )
        } else {
            reconnectLoader.setAutoReconnexionLabels(
                participantName + " " + resources.getString(R.string.participant_reconnecting_text), null
            )
        }
        reconnectLoader.setVisibilityImageLoading(true)
    }

    fun showReconnected() {
        reconnectLoader.visibility = View.GONE
    }
}
