/*
 * Abstract dialog binding that stores final references to a title, a body text and a close button
 * supplied by its subclass. The 0 passed to ViewDataBinding means it declares no observable
 * fields.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

public abstract class MessageDialogBaseBinding extends ViewDataBinding {

    public static final int sDefaultFlags;
    static {
        sDefaultFlags = 0;
    }
    // views
    public final CustomFontTextView dialogTitle;
    public final CustomFontTextView dialogText;
    public final AppCompatImageView closeButton;

	public MessageDialogBaseBinding(Object bindingComponent, View root
		, CustomFontTextView dialogTitle
		, CustomFontTextView dialogText
		, AppCompatImageView closeButton
	) {
		super(bindingComponent, root, 0);
        this.dialogTitle = dialogTitle;
        this.dialogText = dialogText;
        this.closeButton = closeButton;
	}

}
