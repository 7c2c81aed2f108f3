/*
 * Wraps a single BasePushButtonView reference that is fixed when the wrapper is built.
 */
package app.voip.ui;

import com.dormeren.smartms.ui.view.voip.BasePushButtonView;

public final class PushButtonViewRef {
           public final BasePushButtonView view;

           public PushButtonViewRef(final BasePushButtonView view) {
            this.view = view;
        }
        }
