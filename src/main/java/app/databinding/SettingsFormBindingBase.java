package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.R;

/**
 * Abstract binding of layout activity_video_conference_kt (the schedule-meeting form: title and
 * description with their character counts, now / later choice, date-time picker, duration, start
 * button), bound by SettingsFormBinding; field names are those VideoConferenceActivityKt reads, in
 * SettingsFormBinding's constructor order.
 */
public abstract class SettingsFormBindingBase extends ViewDataBinding {

    public final com.dormeren.smartms.ui.view.CustomDateTimeView customDateTimeView;
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView descriptionCountTextView;
    public final com.dormeren.smartms.ui.view.customfont.CustomFontEditText scheduleMeetingDescriptionEditText;
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView durationLabel;
    public final com.dormeren.smartms.ui.view.CustomAppCompatEditText duration;
    public final com.google.android.material.textfield.TextInputLayout durationLayout;
    public final android.widget.LinearLayout dateTimeContainer;
    public final com.dormeren.smartms.ui.view.customfont.CustomFontTextView subjectCountTextView;
    public final com.dormeren.smartms.ui.view.customfont.CustomFontEditText scheduleMeetingTitleTextInputEditText;
    public final androidx.appcompat.widget.Toolbar scheduleMeetingToolBar;
    public final android.widget.ScrollView scheduleMeetingConstraint;
    public final android.widget.RadioButton radioScheduleLater;
    public final android.widget.Button startConferenceButton;
    /** The start date-time field's input layout, error-flagged by StartConferenceClickListener when no date-time is set; found by id. */
    public final com.google.android.material.textfield.TextInputLayout titleLayout;

    protected SettingsFormBindingBase(Object bindingComponent, View root,
            com.dormeren.smartms.ui.view.CustomDateTimeView customDateTimeView,
            com.dormeren.smartms.ui.view.customfont.CustomFontTextView descriptionCountTextView,
            com.dormeren.smartms.ui.view.customfont.CustomFontEditText scheduleMeetingDescriptionEditText,
            com.dormeren.smartms.ui.view.customfont.CustomFontTextView durationLabel,
            com.dormeren.smartms.ui.view.CustomAppCompatEditText duration,
            com.google.android.material.textfield.TextInputLayout durationLayout,
            android.widget.LinearLayout dateTimeContainer,
            com.dormeren.smartms.ui.view.customfont.CustomFontTextView subjectCountTextView,
            com.dormeren.smartms.ui.view.customfont.CustomFontEditText scheduleMeetingTitleTextInputEditText,
            androidx.appcompat.widget.Toolbar scheduleMeetingToolBar,
            android.widget.ScrollView scheduleMeetingConstraint,
            android.widget.RadioButton radioScheduleLater,
            android.widget.Button startConferenceButton) {
        // One observed field: the included header bar (local field 0).
        super(bindingComponent, root, 1);
        this.customDateTimeView = customDateTimeView;
        this.descriptionCountTextView = descriptionCountTextView;
        this.scheduleMeetingDescriptionEditText = scheduleMeetingDescriptionEditText;
        this.durationLabel = durationLabel;
        this.duration = duration;
        this.durationLayout = durationLayout;
        this.dateTimeContainer = dateTimeContainer;
        this.subjectCountTextView = subjectCountTextView;
        this.scheduleMeetingTitleTextInputEditText = scheduleMeetingTitleTextInputEditText;
        this.scheduleMeetingToolBar = scheduleMeetingToolBar;
        this.scheduleMeetingConstraint = scheduleMeetingConstraint;
        this.radioScheduleLater = radioScheduleLater;
        this.startConferenceButton = startConferenceButton;
        this.titleLayout = root.findViewById(com.dormeren.smartms.R.id.title_layout);
    }

    @NonNull
    public static SettingsFormBindingBase inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_video_conference_kt, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
