package com.dormeren.smartms.call.features.broadcast.view

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dormeren.smartms.R
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView
import com.dormeren.smartms.call.features.walkietalkie.view.PushButtonView
import com.dormeren.smartms.ui.view.voip.NetworkQualityIndicatorView

/**
 * View binding of the broadcast call view's layout (2131559037, inflated by VoIPBroadcastView.attachLayout):
 * the call status line, the participant strip, the push button and the call controls.
 */
class BroadcastCallViewBinding private constructor(
    private val rootView: View,
    @JvmField val container: RelativeLayout,
    @JvmField val callStatus: VoipCallInfoTextView,
    @JvmField val networkQualityIndicator: NetworkQualityIndicatorView,
    @JvmField val participantsRecyclerView: RecyclerView,
    @JvmField val broadcastCallPushButton: PushButtonView,
    @JvmField val rejectCall: AppCompatImageButton,
    @JvmField val callTransfer: AppCompatImageButton,
    @JvmField val goToConversation: AppCompatImageButton,
    @JvmField val showAudioOutputOption: AppCompatImageButton,
    @JvmField val removeAllCallees: AppCompatImageButton,
    @JvmField val showRecipientList: AppCompatImageButton
) : ViewBinding {

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun bind(root: View): BroadcastCallViewBinding {
            return BroadcastCallViewBinding(
                root,
                root.findViewById(R.id.container),
                root.findViewById(R.id.call_status),
                root.findViewById(R.id.network_quality_indicator),
                root.findViewById(R.id.participants_recycler_view),
                root.findViewById(R.id.broadcast_call_push_button),
                root.findViewById(R.id.reject_call),
                root.findViewById(R.id.call_transfer),
                root.findViewById(R.id.go_to_conversation),
                root.findViewById(R.id.show_audio_output_option),
                root.findViewById(R.id.remove_all_callees),
                root.findViewById(R.id.show_recipient_list)
            )
        }
    }
}
