/*
 * Guarded runnable that reports a Screen's width and height to React's UIManagerModule, keyed by
 * the screen's view id, with exceptions sent to the given JS exception handler.
 */
package app.dispatch6;

import com.facebook.react.bridge.GuardedRunnable;
import com.facebook.react.bridge.JSExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.swmansion.rnscreens.Screen;

public final class UpdateNodeSizeRunnable extends GuardedRunnable {
    public final int height;
    public final ReactContext reactContext;
    public final Screen screen;
    public final int width;

    public UpdateNodeSizeRunnable(ReactContext reactContext, Screen screen, int i, int i2, JSExceptionHandler jSExceptionHandler) {
        super(jSExceptionHandler);
        this.reactContext = reactContext;
        this.screen = screen;
        this.width = i;
        this.height = i2;
    }

    @Override // com.facebook.react.bridge.GuardedRunnable
    public final void runGuarded() {
        UIManagerModule uIManagerModule = (UIManagerModule) this.reactContext.getNativeModule(UIManagerModule.class);
        // When the context has no UIManagerModule the size update is dropped without error.
        if (uIManagerModule != null) {
            uIManagerModule.updateNodeSize(this.screen.getId(), this.width, this.height);
        }
    }
}
