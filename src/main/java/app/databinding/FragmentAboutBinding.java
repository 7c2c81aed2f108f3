package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * View binding of the about screen (layout fragment_about): the app icon, the version, visit,
 * help and copyright labels and the two update buttons, used by app.settings.HelpFragment.
 */
public final class FragmentAboutBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final ScrollView aboutScrollView;

    @NonNull
    public final AppCompatImageView aboutIcon;

    @NonNull
    public final CustomFontTextView aboutVersionLabel;

    @NonNull
    public final CustomFontTextView aboutVisitLabel;

    @NonNull
    public final CustomFontTextView aboutHelpLabel;

    @NonNull
    public final CustomFontTextView aboutCopyrightLabel;

    @NonNull
    public final Button checkingUpdatesButton;

    @NonNull
    public final Button updateButton;

    private FragmentAboutBinding(@NonNull ScrollView rootView, @NonNull AppCompatImageView aboutIcon,
            @NonNull CustomFontTextView aboutVersionLabel, @NonNull CustomFontTextView aboutVisitLabel,
            @NonNull CustomFontTextView aboutHelpLabel, @NonNull CustomFontTextView aboutCopyrightLabel,
            @NonNull Button checkingUpdatesButton, @NonNull Button updateButton) {
        this.rootView = rootView;
        this.aboutScrollView = rootView;
        this.aboutIcon = aboutIcon;
        this.aboutVersionLabel = aboutVersionLabel;
        this.aboutVisitLabel = aboutVisitLabel;
        this.aboutHelpLabel = aboutHelpLabel;
        this.aboutCopyrightLabel = aboutCopyrightLabel;
        this.checkingUpdatesButton = checkingUpdatesButton;
        this.updateButton = updateButton;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAboutBinding bind(@NonNull View rootView) {
        int id = R.id.about_icon;
        AppCompatImageView aboutIcon = rootView.findViewById(id);
        if (aboutIcon != null) {
            id = R.id.about_version_label;
            CustomFontTextView aboutVersionLabel = rootView.findViewById(id);
            if (aboutVersionLabel != null) {
                id = R.id.about_visit_label;
                CustomFontTextView aboutVisitLabel = rootView.findViewById(id);
                if (aboutVisitLabel != null) {
                    id = R.id.about_help_label;
                    CustomFontTextView aboutHelpLabel = rootView.findViewById(id);
                    if (aboutHelpLabel != null) {
                        id = R.id.about_copyright_label;
                        CustomFontTextView aboutCopyrightLabel = rootView.findViewById(id);
                        if (aboutCopyrightLabel != null) {
                            id = R.id.checking_updates_button;
                            Button checkingUpdatesButton = rootView.findViewById(id);
                            if (checkingUpdatesButton != null) {
                                id = R.id.update_button;
                                Button updateButton = rootView.findViewById(id);
                                if (updateButton != null) {
                                    return new FragmentAboutBinding((ScrollView) rootView, aboutIcon,
                                            aboutVersionLabel, aboutVisitLabel, aboutHelpLabel,
                                            aboutCopyrightLabel, checkingUpdatesButton, updateButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
