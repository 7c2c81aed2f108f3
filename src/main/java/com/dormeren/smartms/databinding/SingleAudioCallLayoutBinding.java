package com.dormeren.smartms.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of the streamed video call's controls (layout single_audio_call_layout), used by
 * VoIPVideoStreamCallView: each view is looked up once by its id.
 */
public final class SingleAudioCallLayoutBinding implements ViewBinding {
    public final View rootView;
    public final AppCompatImageButton acceptButton;
    public final AppCompatImageButton rejectButton;
    public final TextView calleeNameText;
    public final TextView audioSourceText;
    public final ImageView originalImageContactCall;

    private SingleAudioCallLayoutBinding(View rootView) {
        this.rootView = rootView;
        this.acceptButton = find(rootView, R.id.accept_button);
        this.rejectButton = find(rootView, R.id.reject_button);
        this.calleeNameText = find(rootView, R.id.callee_name_text);
        this.audioSourceText = find(rootView, R.id.audio_source_text);
        this.originalImageContactCall = find(rootView, R.id.original_image_contact_call);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static SingleAudioCallLayoutBinding bind(View root) {
        return new SingleAudioCallLayoutBinding(root);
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
