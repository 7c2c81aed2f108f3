package com.dormeren.smartms.databinding;

import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * View binding of the meeting room edit screen (EditMeetingRoomFragment), which looks its views up
 * itself in onCreateView and hands them over here.
 */
public final class FragmentEditMeetingRoomBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final LinearLayout layout;
    public final Toolbar toolbar;
    public final LinearLayout editContainer;
    public final RadioButton editRadioConfirmed;
    public final RadioButton editRadioDefault;
    public final RadioButton editRadioPersonal;
    public final AppCompatEditText edtMeetingName;
    public final CustomFontButton editSave;
    public final AppCompatImageView imgViewClearText;
    public final CustomFontTextView txtMeetingRoom;

    public FragmentEditMeetingRoomBinding(RelativeLayout rootView, LinearLayout layout, Toolbar toolbar,
            LinearLayout editContainer, RadioButton editRadioConfirmed, RadioButton editRadioDefault,
            RadioButton editRadioPersonal, AppCompatEditText edtMeetingName, CustomFontButton editSave,
            AppCompatImageView imgViewClearText, CustomFontTextView txtMeetingRoom) {
        this.rootView = rootView;
        this.layout = layout;
        this.toolbar = toolbar;
        this.editContainer = editContainer;
        this.editRadioConfirmed = editRadioConfirmed;
        this.editRadioDefault = editRadioDefault;
        this.editRadioPersonal = editRadioPersonal;
        this.edtMeetingName = edtMeetingName;
        this.editSave = editSave;
        this.imgViewClearText = imgViewClearText;
        this.txtMeetingRoom = txtMeetingRoom;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
