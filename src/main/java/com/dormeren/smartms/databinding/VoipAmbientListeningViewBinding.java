package com.dormeren.smartms.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.call.features.view.VoipCallInfoTextView;

/**
 * View binding of the ambient listening call view (layout voip_ambient_listening_view), used by
 * VoIPAmbientListeningView: each view is looked up once by its id.
 */
public final class VoipAmbientListeningViewBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final VoipCallInfoTextView callInfoText;
    public final AppCompatImageButton acceptButton;
    public final AppCompatImageButton rejectButton;

    private VoipAmbientListeningViewBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.callInfoText = find(rootView, R.id.call_info_text);
        this.acceptButton = find(rootView, R.id.ambient_listening_accept_btn);
        this.rejectButton = find(rootView, R.id.ambient_listening_reject_btn);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static VoipAmbientListeningViewBinding bind(View root) {
        return new VoipAmbientListeningViewBinding((LinearLayout) root);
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
