/*
 * Holds typed references to the views of the invite form layout and inflates that layout through
 * the data binding library. The library's view mapping supplies most references through the
 * constructor. Four more are looked up by id on the root after the parent constructor runs, so
 * they are null when the inflated layout lacks those ids. inflate uses the default binding
 * component and does not attach the view to a parent.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.dormeren.smartms.ui.view.contact.ContactSelectedView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;
import com.dormeren.smartms.ui.view.phone.NumberInputView;

public abstract class ContactEditorBinding extends ViewDataBinding {

    /**
     * Constant zero assigned in the static block; nothing in this class reads it.
     */
    public static final int DEFAULT_VALUE;

    @NonNull
    public final CustomFontTextView headerText;
    @NonNull
    public final EditText firstNameInput;
    @NonNull
    public final EditText lastNameInput;
    @NonNull
    public final TextInputLayout firstNameLayout;
    @NonNull
    public final EditText phoneInput;
    @NonNull
    public final TextInputLayout phoneLayout;
    @NonNull
    public final CustomFontTextView groupLabel;
    @NonNull
    public final AppCompatCheckBox favoriteCheckBox;
    @NonNull
    public final AppCompatCheckBox blockCheckBox;
    @NonNull
    public final EditText noteInput;
    @NonNull
    public final TextInputLayout noteLayout;
    @NonNull
    public final LinearLayout phoneContainer;
    @NonNull
    public final NumberInputView phoneNumberInput;
    @NonNull
    public final LinearLayout groupContainer;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final CustomFontTextView titleText;
    @NonNull
    public final ScrollView editorScroll;
    /** The invite form's views (activity_invite_external_user), looked up by id. */
    public final TextInputLayout lastNameLayout;
    public final EditText emailInput;
    public final TextInputLayout emailLayout;
    public final android.widget.TextView noFlags;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * The contactEditView argument is accepted but not stored. Passing 0 to the parent declares no
     * observable fields, so this binding gets no field-change callbacks.
     */
    public ContactEditorBinding(Object _bindingComponent, View _root
            , ScrollView editorScroll
            , CustomFontTextView headerText
            , EditText firstNameInput
            , EditText lastNameInput
            , TextInputLayout firstNameLayout
            , EditText phoneInput
            , TextInputLayout phoneLayout
            , CustomFontTextView groupLabel
            , AppCompatCheckBox favoriteCheckBox
            , AppCompatCheckBox blockCheckBox
            , EditText noteInput
            , TextInputLayout noteLayout
            , LinearLayout phoneContainer
            , NumberInputView phoneNumberInput
            , ContactSelectedView contactEditView
            , LinearLayout groupContainer
            , Toolbar toolbar
            , CustomFontTextView titleText
    ) {
        super(_bindingComponent, _root, 0);
        this.editorScroll = editorScroll;
        this.headerText = headerText;
        this.firstNameInput = firstNameInput;
        this.lastNameInput = lastNameInput;
        this.firstNameLayout = firstNameLayout;
        this.phoneInput = phoneInput;
        this.phoneLayout = phoneLayout;
        this.groupLabel = groupLabel;
        this.favoriteCheckBox = favoriteCheckBox;
        this.blockCheckBox = blockCheckBox;
        this.noteInput = noteInput;
        this.noteLayout = noteLayout;
        this.phoneContainer = phoneContainer;
        this.phoneNumberInput = phoneNumberInput;
        this.groupContainer = groupContainer;
        this.toolbar = toolbar;
        this.titleText = titleText;
        // These lookups run on the root independently of the mapped views. findViewById returns
        // null for an id absent from the layout, and these four fields carry no non-null
        // annotation.
        this.lastNameLayout = _root.findViewById(com.dormeren.smartms.R.id.last_name_layout);
        this.emailInput = _root.findViewById(com.dormeren.smartms.R.id.email_input);
        this.emailLayout = _root.findViewById(com.dormeren.smartms.R.id.email_layout);
        this.noFlags = _root.findViewById(com.dormeren.smartms.R.id.no_flags);
    }

    /**
     * Inflates with no parent and attachToRoot false, so the caller must add the returned
     * binding's root to a view hierarchy itself.
     */
    public static ContactEditorBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dormeren.smartms.R.layout.activity_invite_external_user, null,
                false, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
}
