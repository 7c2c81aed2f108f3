package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * View binding of the activity_waiting_voip_session layout (WaitingVoipSessionActivity): the
 * waiting call screen with its hang-up, accept and accept-with-headset buttons.
 */
public final class ActivityWaitingVoipSessionBinding implements ViewBinding {
    public final View rootView;
    public final RelativeLayout mainRelativeLayout;
    public final ImageButton hangupIconButton;
    public final Button button;
    public final Button acceptHeadsetButton;
    public final TextView headsetTextView;
    public final BezelImageView callerAvatar;
    public final CustomFontTextView callerIdentifier;
    public final CustomFontTextView callerName;
    public final CustomFontTextView callStatusText;
    public final AppCompatImageButton callStatusIcon;
    public final View backgroundView;
    public final TextView callForwardedText;
    /** The accept button shown while other calls are ongoing (WaitingCallClickHandler kind 4). */
    public final AppCompatImageButton acceptCallWaitingImageBtn;

    private ActivityWaitingVoipSessionBinding(View rootView) {
        this.rootView = rootView;
        this.mainRelativeLayout = rootView.findViewById(R.id.main_relative_layout);
        this.hangupIconButton = rootView.findViewById(R.id.hangup_icon_button);
        this.button = rootView.findViewById(R.id.button);
        this.acceptHeadsetButton = rootView.findViewById(R.id.accept_headset_button);
        this.headsetTextView = rootView.findViewById(R.id.headset_text_view);
        this.callerAvatar = rootView.findViewById(R.id.caller_avatar);
        this.callerIdentifier = rootView.findViewById(R.id.caller_identifier);
        this.callerName = rootView.findViewById(R.id.caller_name);
        this.callStatusText = rootView.findViewById(R.id.call_status_text);
        this.callStatusIcon = rootView.findViewById(R.id.call_status_icon);
        this.backgroundView = rootView.findViewById(R.id.background_view);
        this.callForwardedText = rootView.findViewById(R.id.call_forwarded_text);
        this.acceptCallWaitingImageBtn = rootView.findViewById(R.id.accept_call_waiting_image_btn);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityWaitingVoipSessionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWaitingVoipSessionBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_waiting_voip_session, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWaitingVoipSessionBinding bind(View rootView) {
        return new ActivityWaitingVoipSessionBinding(rootView);
    }
}
