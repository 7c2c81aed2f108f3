package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;

/**
 * View binding of one audio output row (layout audio_output_item): the output's icon and its
 * label, used by app.audio.output.AudioOutputListAdapter / AudioOutputViewHolder.
 */
public final class AudioOutputItemBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView text;

    private AudioOutputItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
            @NonNull TextView text) {
        this.rootView = rootView;
        this.icon = icon;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AudioOutputItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.audio_output_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AudioOutputItemBinding bind(@NonNull View rootView) {
        ImageView icon = rootView.findViewById(R.id.icon);
        TextView text = rootView.findViewById(R.id.text);
        if (icon == null || text == null) {
            throw new NullPointerException("Missing required view in audio_output_item: "
                    + rootView.getResources().getResourceName(icon == null ? R.id.icon : R.id.text));
        }
        return new AudioOutputItemBinding((LinearLayout) rootView, icon, text);
    }
}
