/*
 * Holds five image buttons of a conversation thread's bottom bar together with two bindable
 * variables, a thread view model and a bottom bar handler. Concrete subclasses must implement the
 * two abstract setters through which the variables are handed in.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.ViewDataBinding;

import com.dormeren.smartms.messaging.view.ThreadBottomBarHandler;
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel;

public abstract class BaseThreadBottomBarBinding extends ViewDataBinding {

    public final AppCompatImageButton callButton;
    public final AppCompatImageButton videoButton;
    public final AppCompatImageButton attachButton;
    public final AppCompatImageButton emojiButton;
    public final AppCompatImageButton sendButton;
    @Nullable
    public ThreadViewModel viewModel;
    @Nullable
    public ThreadBottomBarHandler bottomBarHandler;

    public BaseThreadBottomBarBinding(Object _bindingComponent, View _root, AppCompatImageButton callButton,
                                      AppCompatImageButton videoButton, AppCompatImageButton attachButton,
                                      AppCompatImageButton emojiButton, AppCompatImageButton sendButton) {
        // One observable slot is reserved, so a subclass can watch a single observable value in
        // slot 0.
        super(_bindingComponent, _root, 1);
        this.callButton = callButton;
        this.videoButton = videoButton;
        this.attachButton = attachButton;
        this.emojiButton = emojiButton;
        this.sendButton = sendButton;
    }

    public abstract void setViewModel(@Nullable ThreadViewModel viewModel);

    public abstract void setBottomBarHandler(@Nullable ThreadBottomBarHandler bottomBarHandler);
}
