package com.dormeren.smartms.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.AnimatedTheeDotsView;

/**
 * View binding of the call information block (layout view_voip_conference_call_info_text) that
 * VoipCallInfoTextView inflates: the reconnect indicator, the name and message lines and the status
 * dots; each view is looked up once by its id.
 */
public final class ViewVoipConferenceCallInfoTextBinding implements ViewBinding {
    public final LinearLayout rootView;
    /** The reconnect indicator (a ui.view.AutoReconnectView), typed as a plain View here. */
    public final View voipAutoreconnectContainer;
    public final TextView voipConferenceCallContactName;
    public final TextView voipConferenceCallInfoDetailsText;
    public final AnimatedTheeDotsView callStatusAnimation;

    private ViewVoipConferenceCallInfoTextBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.voipAutoreconnectContainer = find(rootView, R.id.voip_autoreconnect_container);
        this.voipConferenceCallContactName = find(rootView, R.id.voip_conference_call_contact_name);
        this.voipConferenceCallInfoDetailsText = find(rootView, R.id.voip_conference_call_info_details_text);
        this.callStatusAnimation = find(rootView, R.id.call_status_animation);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ViewVoipConferenceCallInfoTextBinding bind(View root) {
        return new ViewVoipConferenceCallInfoTextBinding((LinearLayout) root);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return (T) view;
    }
}
