/*
 * Scales a view between 1x and 1.5x over 150 ms, using one AnimatorSet that runs scaleX and scaleY
 * together. start and stop reuse the same set and rewrite each child's from and to values before
 * starting. isScaled makes each call do nothing when the view is already in the requested state.
 * The flag changes as soon as an animation starts, not when it ends.
 */
package record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

public final class RecordStateHandler {

    public final AnimatorSet animatorSet;
    public boolean isScaled = false;
    public final View target;

    public RecordStateHandler(View target) {
        this.target = target;
        STWLoggerHelper.LOGGER.d(Pair.create("ScaleAnim", "prepareScaleAnimation"), "CUSTOM_VIEW", "prepare Scale Animation");
        AnimatorSet animatorSet2 = new AnimatorSet();
        this.animatorSet = animatorSet2;
        animatorSet2.setDuration(150L);
        animatorSet2.setInterpolator(new AccelerateDecelerateInterpolator());
        // Playing both animators together keeps the width and height scale in step.
        animatorSet2.playTogether(ObjectAnimator.ofFloat(target, "scaleY", new float[]{1.0f, 1.5f}),
                ObjectAnimator.ofFloat(target, "scaleX", new float[]{1.0f, 1.5f}));
    }

    public final void start() {
        AnimatorSet activeAnimatorSet = this.animatorSet;
        STWLoggerHelper.LOGGER.d(Pair.create("ScaleAnim", "start"), "CUSTOM_VIEW", "Start Scale Animation");
        if (!isScaled) {
            RecordStateHandler scalingHandler = this;
            // The cast holds because the set contains only the two ObjectAnimators added in the
            // constructor.
            for (Animator child : activeAnimatorSet.getChildAnimations()) {
                ((ObjectAnimator) child).setFloatValues(1.0f, 1.5f);
            }
            activeAnimatorSet.start();
            scalingHandler.isScaled = true;
        }
    }

    public final void stop() {
        AnimatorSet activeAnimatorSet = this.animatorSet;
        STWLoggerHelper.LOGGER.d(Pair.create("ScaleAnim", "stop"), "CUSTOM_VIEW", "Stop Scale Animation");
        if (isScaled) {
            RecordStateHandler scalingHandler = this;
            // The values are set in reverse, so the same set shrinks the view back to 1x.
            for (Animator child : activeAnimatorSet.getChildAnimations()) {
                ((ObjectAnimator) child).setFloatValues(1.5f, 1.0f);
            }
            activeAnimatorSet.start();
            scalingHandler.isScaled = false;
        }
    }
}
