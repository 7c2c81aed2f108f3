/*
 * Moves a fixed list of views vertically with 300 ms ObjectAnimator sets that run together. The
 * constructor records each view's translationY in list order. translateBy shifts every view by dY
 * from its current position, and restoreTranslations animates each view back to its recorded value
 * by index. Both calls set started and do nothing while it is already true; each set gets an
 * AnimationEndListener holding the animator and code 1 or 0.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class TranslationAnimator {

    public final List views;
    public final ArrayList startTranslations;
    public boolean started;

    public TranslationAnimator(List views) {
        this.views = views;
        // This only presizes the list: the size for collections, 10 otherwise.
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(views, 10));

        for (Object view : views) {
            // One boxed float is stored per view in the views' order, and restoreTranslations
            // matches values by that order.
            result.add(((View) view).getTranslationY());
        }
        this.startTranslations = result;

    }

    public static void translateBy(TranslationAnimator animator, float dY) {
        if (!animator.started) {
            animator.started = true;
            ArrayList<Animator> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(animator.views, 10));

            for (Object item : animator.views) {
                View view = (View) item;
                // A single end value makes the animation start from the current translation.
                // Example: at 20 with dY -50, the view slides to -30.
                ObjectAnimator element = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getTranslationY() + dY});
                element.setDuration(300L);
                list.add(element);
            }

            AnimatorSet set = new AnimatorSet();
            set.playTogether(list);
            set.addListener(new AnimationEndListener(animator, null, 1));
            set.start();
        }
    }

    public static void restoreTranslations(TranslationAnimator animator) {
        if (!animator.started) {
            animator.started = true;
            ArrayList<Animator> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(animator.views, 10));

            int index = 0;
            for (Object item : animator.views) {
                int current = index++;
                // This guards against the index overflowing int, which happens only past
                // Integer.MAX_VALUE items.
                if (current < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                View view = (View) item;
                // views is held by reference, so if it grows after construction the index runs
                // past the saved values and get throws.
                ObjectAnimator element = ObjectAnimator.ofFloat(view, "translationY", new float[]{view.getTranslationY(), ((Number) animator.startTranslations.get(current)).floatValue()});
                element.setDuration(300L);
                list.add(element);
            }

            AnimatorSet set = new AnimatorSet();
            set.playTogether(list);
            set.addListener(new AnimationEndListener(animator, null, 0));
            set.start();
        }
    }
}
