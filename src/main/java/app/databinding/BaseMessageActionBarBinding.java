/*
 * Holds the views of a message action bar, which are several image buttons, title and label text
 * views and layout panels, together with three bindable variables: a selection flag, a message
 * activity view model and a click handler. The view references are fixed at construction. The
 * three setters are abstract, so every concrete subclass must implement how the variables are
 * taken in.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.messaging.view.MessageActionBarClicked;
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class BaseMessageActionBarBinding extends ViewDataBinding {

    public final AppCompatImageButton callButton;
    public final AppCompatImageButton videoButton;
    public final CustomFontTextView titleText;
    public final AppCompatImageButton optionButton1;
    public final AppCompatImageButton optionButton2;
    public final AppCompatImageButton optionButton3;
    public final AppCompatImageButton optionButton4;
    public final AppCompatImageButton optionButton5;
    @NonNull
    public final LinearLayout actionRow;
    @NonNull
    public final CustomFontTextView labelOne;
    @NonNull
    public final CustomFontTextView labelTwo;
    @NonNull
    public final CustomFontTextView labelThree;
    @NonNull
    public final LinearLayout panelLeft;
    @NonNull
    public final LinearLayout panelRight;
    /**
     * Boxed Boolean, so null is a valid value; the field starts null until something assigns it.
     */
    @Nullable
    public Boolean selected;
    @Nullable
    public MessageActivityViewModel viewModel;
    @Nullable
    public MessageActionBarClicked clickHandler;

    public BaseMessageActionBarBinding(Object _bindingComponent, View _root, AppCompatImageButton callButton,
                                       AppCompatImageButton videoButton, CustomFontTextView titleText,
                                       AppCompatImageButton optionButton1, AppCompatImageButton optionButton2,
                                       AppCompatImageButton optionButton3, AppCompatImageButton optionButton4,
                                       AppCompatImageButton optionButton5, LinearLayout actionRow,
                                       CustomFontTextView labelOne, CustomFontTextView labelTwo,
                                       CustomFontTextView labelThree, LinearLayout panelLeft,
                                       LinearLayout panelRight) {
        // Reserves three observable field slots (ids 0 to 2) that a subclass can register
        // observable values in; the base itself registers none.
        super(_bindingComponent, _root, 3);
        this.callButton = callButton;
        this.videoButton = videoButton;
        this.titleText = titleText;
        this.optionButton1 = optionButton1;
        this.optionButton2 = optionButton2;
        this.optionButton3 = optionButton3;
        this.optionButton4 = optionButton4;
        this.optionButton5 = optionButton5;
        this.actionRow = actionRow;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.panelLeft = panelLeft;
        this.panelRight = panelRight;
    }

    /**
     * Abstract, like the two setters below, so each concrete subclass decides how a new value is
     * stored and applied.
     */
    public abstract void setSelected(@Nullable Boolean selected);

    public abstract void setViewModel(@Nullable MessageActivityViewModel viewModel);

    public abstract void setClickHandler(@Nullable MessageActionBarClicked clickHandler);
}
