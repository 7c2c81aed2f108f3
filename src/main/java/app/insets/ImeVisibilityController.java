/*
 * Hides and shows the soft keyboard for rootView. It prefers the WindowInsetsController held in
 * insetsController and otherwise uses the one the root view reports. When neither is available,
 * hiding falls back to the superclass. Showing makes any controller request first and then always
 * calls the superclass. Both fields are public and are read on each call, so the owner sets them
 * before these methods do more than the superclass does.
 */
package app.insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ImeVisibilityController extends VoipSessionProvider {
    public View rootView;
    public WindowInsetsController insetsController;

    public ImeVisibilityController(Object owner, int flags) {
        super(owner, flags);
    }

    @Override
    public final void hideKeyboard() {
        WindowInsetsController windowInsetsController = this.insetsController;
        View rootViewLocal = this.rootView;
        if (windowInsetsController == null) {
            if (rootViewLocal != null) {
                windowInsetsController = rootViewLocal.getWindowInsetsController();
            } else {
                windowInsetsController = null;
            }
        }

        if (windowInsetsController != null) {
            AtomicBoolean stoppedAnimation = new AtomicBoolean(false);
            // The listener receives the AtomicBoolean. The InputMethodManager request below runs
            // only if the flag is still false once the listener is registered, and the listener is
            // removed again before the IME type is hidden.
            WindowInsetsController.OnControllableInsetsChangedListener controllableInsetsChangedListener = new TemplateListFragment(stoppedAnimation);
            windowInsetsController.addOnControllableInsetsChangedListener(controllableInsetsChangedListener);
            // Hides the input method through the service looked up under the input_method name,
            // using the root view's window token and no flags.
            if (!stoppedAnimation.get() && rootViewLocal != null) {
                ((InputMethodManager) rootViewLocal.getContext().getSystemService("input_method"))
                        .hideSoftInputFromWindow(rootViewLocal.getWindowToken(), 0);
            }

            windowInsetsController.removeOnControllableInsetsChangedListener(controllableInsetsChangedListener);
            // The controller hide runs whether or not the InputMethodManager path was taken.
            windowInsetsController.hide(WindowInsets.Type.ime());
        } else {
            super.hideKeyboard();
        }

    }

    @Override
    public final void focusView() {
        WindowInsetsController windowInsetsController = null;
        if (this.rootView != null && Build.VERSION.SDK_INT < 33) {
            ((InputMethodManager)this.rootView.getContext().getSystemService("input_method")).isActive();
        }

        WindowInsetsController windowInsetsController0 = this.insetsController;
        if (windowInsetsController0 != null) {
            windowInsetsController = windowInsetsController0;
        } else {
            View rootViewLocal = this.rootView;
            if (rootViewLocal != null) {
                windowInsetsController = rootViewLocal.getWindowInsetsController();
            }
        }

        if (windowInsetsController != null) {
            // Requests the IME through the controller before the superclass focus handling runs;
            // with no controller, only the superclass call happens.
            windowInsetsController.show(WindowInsets.Type.ime());
        }
        super.focusView();
    }
}
