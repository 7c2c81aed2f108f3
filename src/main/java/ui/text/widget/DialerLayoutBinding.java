package ui.text.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormeren.smartms.R;
import com.dormeren.smartms.ui.dialer.DialerKeyboardView;
import com.dormeren.smartms.ui.view.BezelImageView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

/**
 * View binding of the dialer layout (layout dialer_layout, included as dialerLayout): number
 * field, keypad, call and delete buttons, add/pick contact rows and the matched contact preview.
 */
public final class DialerLayoutBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final DialerContactPreviewBinding preview;
    public final EditText numberField;
    public final LinearLayout addContactLayout;
    public final LinearLayout pickContactLayout;
    public final DialerKeyboardView keyboardView;
    public final ImageButton deleteButton;
    public final ImageButton callButton;
    public final BezelImageView activityDialerContactIcon;
    public final CustomFontTextView contactNameText;
    public final CustomFontTextView contactNumberText;
    public final CustomFontTextView contactCountLabelText;
    public final CustomFontTextView contactCountText;
    /** Shown instead of the call button for the vCard entry. */
    public final ImageButton secondaryButton;
    public final LinearLayout recentCallsLayout;
    public final ScrollView scrollView;
    /** Holds contactCountLabelText and contactCountText; set by bind. */
    public LinearLayout multiContactLayout;

    public DialerLayoutBinding(LinearLayout rootView, DialerContactPreviewBinding preview,
            EditText numberField, LinearLayout addContactLayout, LinearLayout pickContactLayout,
            DialerKeyboardView keyboardView, ImageButton deleteButton, ImageButton callButton,
            BezelImageView activityDialerContactIcon, CustomFontTextView contactNameText,
            CustomFontTextView contactNumberText, CustomFontTextView contactCountLabelText,
            CustomFontTextView contactCountText, ImageButton secondaryButton, LinearLayout recentCallsLayout,
            ScrollView scrollView) {
        this.rootView = rootView;
        this.preview = preview;
        this.numberField = numberField;
        this.addContactLayout = addContactLayout;
        this.pickContactLayout = pickContactLayout;
        this.keyboardView = keyboardView;
        this.deleteButton = deleteButton;
        this.callButton = callButton;
        this.activityDialerContactIcon = activityDialerContactIcon;
        this.contactNameText = contactNameText;
        this.contactNumberText = contactNumberText;
        this.contactCountLabelText = contactCountLabelText;
        this.contactCountText = contactCountText;
        this.secondaryButton = secondaryButton;
        this.recentCallsLayout = recentCallsLayout;
        this.scrollView = scrollView;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

    public static DialerLayoutBinding bind(View root) {
        // id tracks the view being looked up, so the error names the first missing one.
        int id = R.id.preview;
        View previewView = ViewBindings.findChildViewById(root, id);
        if (previewView != null) {
            DialerContactPreviewBinding preview = DialerContactPreviewBinding.bind(previewView);
            id = R.id.numberField;
            EditText numberField = ViewBindings.findChildViewById(root, id);
            if (numberField != null) {
                id = R.id.addContactLayout;
                LinearLayout addContactLayout = ViewBindings.findChildViewById(root, id);
                if (addContactLayout != null) {
                    id = R.id.pickContactLayout;
                    LinearLayout pickContactLayout = ViewBindings.findChildViewById(root, id);
                    if (pickContactLayout != null) {
                        id = R.id.keyboardView;
                        DialerKeyboardView keyboardView = ViewBindings.findChildViewById(root, id);
                        if (keyboardView != null) {
                            id = R.id.deleteButton;
                            ImageButton deleteButton = ViewBindings.findChildViewById(root, id);
                            if (deleteButton != null) {
                                id = R.id.callButton;
                                ImageButton callButton = ViewBindings.findChildViewById(root, id);
                                if (callButton != null) {
                                    id = R.id.activityDialerContactIcon;
                                    BezelImageView contactIcon = ViewBindings.findChildViewById(root, id);
                                    id = R.id.contactNameText;
                                    CustomFontTextView contactNameText = ViewBindings.findChildViewById(root, id);
                                    id = R.id.contactNumberText;
                                    CustomFontTextView contactNumberText = ViewBindings.findChildViewById(root, id);
                                    id = R.id.contactCountLabelText;
                                    CustomFontTextView contactCountLabelText = ViewBindings.findChildViewById(root, id);
                                    id = R.id.contactCountText;
                                    CustomFontTextView contactCountText = ViewBindings.findChildViewById(root, id);
                                    id = R.id.secondaryButton;
                                    ImageButton secondaryButton = ViewBindings.findChildViewById(root, id);
                                    id = R.id.recentCallsLayout;
                                    LinearLayout recentCallsLayout = ViewBindings.findChildViewById(root, id);
                                    id = R.id.scrollView;
                                    ScrollView scrollView = ViewBindings.findChildViewById(root, id);
                                    if (contactIcon != null && contactNameText != null && contactNumberText != null
                                            && contactCountLabelText != null && contactCountText != null
                                            && secondaryButton != null && recentCallsLayout != null && scrollView != null) {
                                        DialerLayoutBinding binding = new DialerLayoutBinding((LinearLayout) root, preview, numberField,
                                                addContactLayout, pickContactLayout, keyboardView, deleteButton, callButton,
                                                contactIcon, contactNameText, contactNumberText, contactCountLabelText,
                                                contactCountText, secondaryButton, recentCallsLayout, scrollView);
                                        binding.multiContactLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.multiContactLayout);
                                        return binding;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
