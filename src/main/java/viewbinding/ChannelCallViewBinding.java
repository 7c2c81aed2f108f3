package viewbinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;
import com.dormeren.smartms.ui.view.AnimatedVoiceVolumeDots;
import com.dormeren.smartms.ui.view.AutoReconnectView;
import com.dormeren.smartms.ui.view.voip.NetworkQualityIndicatorView;

/**
 * View binding of the conference call view (layout 2131558978, VoIPConferenceCallView): accept and
 * reject buttons, callee name and timer, the call action icons, the participant list and the
 * connection indicators.
 */
public final class ChannelCallViewBinding implements ViewBinding {
    private final ViewGroup rootView;
    public final ViewGroup mainLayout;
    public final AppCompatImageButton acceptCall;
    public final AppCompatImageButton rejectCall;
    public final AnimatedTheeDotsView animatedDots;
    public final AnimatedVoiceVolumeDots voiceVolume;
    public final AppCompatImageButton noiseReductionButton;
    public final AppCompatImageButton muteIcon;
    public final AppCompatImageButton audioOutput;
    public final AppCompatImageButton goToConversationIcon;
    public final AppCompatImageButton goToDispatcherIcon;
    public final AppCompatImageButton videoIcon;
    public final AppCompatImageButton searchIcon;
    public final AppCompatImageButton formFeedbackIcon;
    public final AppCompatImageButton contactsActionIcon;
    public final VoipCallInfoTextView calleeNameView;
    public final TextView timer;
    public final RecyclerView participantList;
    public final NetworkQualityIndicatorView networkQualityIndicatorView;
    public final AutoReconnectView autoReco;

    private ChannelCallViewBinding(ViewGroup rootView) {
        this.rootView = rootView;
        mainLayout = find(rootView, R.id.mainLayout);
        acceptCall = find(rootView, R.id.acceptCall);
        rejectCall = find(rootView, R.id.rejectCall);
        animatedDots = find(rootView, R.id.animatedDots);
        voiceVolume = find(rootView, R.id.voiceVolume);
        noiseReductionButton = find(rootView, R.id.noiseReductionButton);
        muteIcon = find(rootView, R.id.muteIcon);
        audioOutput = find(rootView, R.id.audioOutput);
        goToConversationIcon = find(rootView, R.id.goToConversationIcon);
        goToDispatcherIcon = find(rootView, R.id.goToDispatcherIcon);
        videoIcon = find(rootView, R.id.videoIcon);
        searchIcon = find(rootView, R.id.searchIcon);
        formFeedbackIcon = find(rootView, R.id.formFeedbackIcon);
        contactsActionIcon = find(rootView, R.id.contactsActionIcon);
        calleeNameView = find(rootView, R.id.calleeNameView);
        timer = find(rootView, R.id.timer);
        participantList = find(rootView, R.id.participantList);
        networkQualityIndicatorView = find(rootView, R.id.networkQualityIndicatorView);
        autoReco = find(rootView, R.id.autoReco);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ChannelCallViewBinding bind(View root) {
        return new ChannelCallViewBinding((ViewGroup) root);
    }

    /** The required child view of this id; a missing one is named in the exception. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return (T) view;
    }
}
