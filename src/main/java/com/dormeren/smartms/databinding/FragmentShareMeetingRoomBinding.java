package com.dormeren.smartms.databinding;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.dormeren.smartms.ui.view.CustomAppCompatEditText;
import com.dormeren.smartms.ui.view.CustomDateTimeView;
import com.dormeren.smartms.ui.view.customfont.CustomFontButton;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding of the meeting room share screen (ShareMeetingRoomFragment), which looks its views up
 * itself in onCreateView and hands them over here. The three radio buttons pick whom the room is
 * shared with (contacts, a conversation, e-mail); checkBox asks for a calendar invite, whose period
 * goes in inputLayout/errorText and whose date in dateTimeView.
 */
public final class FragmentShareMeetingRoomBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final CheckBox checkBox;
    public final LinearLayout shareLayout;
    public final RadioButton contactRadioButton;
    public final NestedScrollView scrollView;
    public final RadioButton conversationRadioButton;
    public final CustomDateTimeView dateTimeView;
    public final TextInputLayout inputLayout;
    public final CustomFontTextView errorText;
    public final RadioButton emailRadioButton;
    public final Toolbar toolbar;
    public final RadioGroup radioGroup;
    public final CustomAppCompatEditText editText;
    public final CustomFontButton shareButton;

    public FragmentShareMeetingRoomBinding(RelativeLayout rootView, CheckBox checkBox, LinearLayout shareLayout,
            RadioButton contactRadioButton, NestedScrollView scrollView, RadioButton conversationRadioButton,
            CustomDateTimeView dateTimeView, TextInputLayout inputLayout, CustomFontTextView errorText,
            RadioButton emailRadioButton, Toolbar toolbar, RadioGroup radioGroup, CustomAppCompatEditText editText,
            CustomFontButton shareButton) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.shareLayout = shareLayout;
        this.contactRadioButton = contactRadioButton;
        this.scrollView = scrollView;
        this.conversationRadioButton = conversationRadioButton;
        this.dateTimeView = dateTimeView;
        this.inputLayout = inputLayout;
        this.errorText = errorText;
        this.emailRadioButton = emailRadioButton;
        this.toolbar = toolbar;
        this.radioGroup = radioGroup;
        this.editText = editText;
        this.shareButton = shareButton;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
