/*
 * An AnimatorListenerAdapter subclass that overrides nothing, so each callback does nothing.
 */
package app.ui.fastscroll;

import android.animation.AnimatorListenerAdapter;

public final class FastScrollerAnimatorListener extends AnimatorListenerAdapter {
}
