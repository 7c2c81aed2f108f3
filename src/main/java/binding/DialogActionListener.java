/*
 * Adapts a Kotlin no-argument function to the dialog's action-click listener. Each click runs the
 * function and returns true.
 */
package binding;

import com.dormeren.smartms.scheduling.ui.util.DialogUtil;

import kotlin.jvm.functions.Function0;

public final class DialogActionListener implements DialogUtil.OnActionClickListener {

    public final Function0 action;

    public DialogActionListener(Function0 action) {
        this.action = action;
    }

    @Override
    public boolean onClick() {
        this.action.invoke();

        return true;
    }

}
