package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.dormeren.smartms.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding of the activity_image_edit layout (mybusiness ImageEditActivity): the editor
 * fragment container and the save / select photo buttons.
 */
public final class ActivityImageEditBinding implements ViewBinding {
    public final View rootView;
    public final FrameLayout fragmentContainer;
    public final LinearLayout buttonsContainer;
    public final FloatingActionButton savePhotoButton;
    public final FloatingActionButton selectPhotoButton;

    private ActivityImageEditBinding(View rootView) {
        this.rootView = rootView;
        this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
        this.buttonsContainer = rootView.findViewById(R.id.activity_image_edit_buttons_container);
        this.savePhotoButton = rootView.findViewById(R.id.activity_image_edit_save_photo_button);
        this.selectPhotoButton = rootView.findViewById(R.id.activity_image_edit_select_photo_button);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityImageEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityImageEditBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_image_edit, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityImageEditBinding bind(View rootView) {
        return new ActivityImageEditBinding(rootView);
    }
}
