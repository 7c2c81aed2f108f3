/*
 * Declares the typed view references of a number picker dialog, a confirm button and three
 * pickers, each assigned once by the constructor; the parent is told there are no observable
 * fields.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class NumberPickerDialogBinding extends ViewDataBinding {

    @NonNull
    public final Button confirmButton;
    @NonNull
    public final NumberPicker hourPicker;
    @NonNull
    public final NumberPicker minutePicker;
    @NonNull
    public final NumberPicker secondPicker;

    /**
     * The fields are final, so a subclass must supply every view at construction.
     */
    public NumberPickerDialogBinding(Object _bindingComponent, View _root
            , Button confirmButton
            , NumberPicker hourPicker
            , NumberPicker minutePicker
            , NumberPicker secondPicker
    ) {
        super(_bindingComponent, _root, 0);
        this.confirmButton = confirmButton;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.secondPicker = secondPicker;
    }
}
