/*
 * Orders either DoodleWidget objects or Rational aspect ratios, depending on which constructor set
 * mode. Mode 0 sorts widgets by their SizeStrategy score against a fixed widget, highest first.
 * Mode 1 fits each ratio inside a reference rectangle, which defaults to 4:3, and compares the
 * result with the rectangle fitted for a target ratio. Rectangles that contain the target come
 * first, smallest area first; the rest follow, largest overlap first.
 */
package app.layout;

import widget.DoodleWidget;

import android.graphics.RectF;
import android.util.Rational;

import java.util.Comparator;

public final class SizeComparator implements Comparator {

    public final int mode;

    /**
     * In mode 0 this holds the SizeStrategy; in mode 1 it holds the reference Rational that
     * fitRectFor reads.
     */
    public final Object reference;
    /**
     * In mode 0 this holds the widget every score is taken against; in mode 1 it holds the
     * rectangle fitted for the target ratio.
     */
    public final Object limit;

    public SizeComparator(SizeStrategy strategy, DoodleWidget widget) {
        mode = 0;
        reference = strategy;
        limit = widget;
    }

    /**
     * Both rectangles are anchored at the origin, so their overlap is the smaller width times the
     * smaller height; for example, 4×3 against 3×4 gives 3×3 = 9.
     */
    public static float overlapArea(RectF bounds, RectF limit) {
        float width = bounds.width() < limit.width() ? bounds.width() : limit.width();
        float height = bounds.height() < limit.height() ? bounds.height() : limit.height();
        return width * height;
    }

    // Largest rectangle with the target aspect ratio that fits inside the reference ratio's rectangle.
    public RectF fitRectFor(Rational target) {
        Rational anchor = (Rational) reference;
        RectF result;
        if (target.floatValue() == anchor.floatValue()) {
            result = new RectF(0.0f, 0.0f, anchor.getNumerator(), anchor.getDenominator());
        } else if (target.floatValue() > anchor.floatValue()) {
            // A wider target keeps the reference width and shrinks the height; for example, 16/9
            // inside 4/3 gives a height of 9·4/16 = 2.25, so the rectangle is 4×2.25.
            float height = ((float) target.getDenominator()) * anchor.getNumerator() / target.getNumerator();
            result = new RectF(0.0f, 0.0f, anchor.getNumerator(), height);
        } else {
            // A narrower target keeps the reference height and shrinks the width; for example, 1/1
            // inside 4/3 gives a width of 1·3/1 = 3, so the rectangle is 3×3.
            float width = ((float) target.getNumerator()) * anchor.getDenominator() / target.getDenominator();
            result = new RectF(0.0f, 0.0f, width, anchor.getDenominator());
        }
        return result;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        int cmp;
        switch (mode) {
            case 0:
                DoodleWidget w1 = (DoodleWidget) obj1;
                DoodleWidget w2 = (DoodleWidget) obj2;
                SizeStrategy strategy = (SizeStrategy) this.reference;
                DoodleWidget target = (DoodleWidget) this.limit;
                float score1 = strategy.score(w1, target);
                float score2 = strategy.score(w2, target);
                // The scores are swapped in this call so that higher scores sort first.
                return Float.compare(score2, score1);
            default:
                Rational r1 = (Rational) obj1;
                Rational r2 = (Rational) obj2;
                // Equal ratios compare as 0 before any rectangle is built.
                if (r1.equals(r2)) {
                    return 0;
                }
                RectF firstRect = fitRectFor(r1);
                RectF secondRect = fitRectFor(r2);
                RectF limitRect = (RectF) this.limit;
                // A ratio fits when its rectangle is at least as wide and as tall as the limit
                // rectangle, which means it contains the limit.
                boolean firstFits = (firstRect.width() >= limitRect.width()) && (firstRect.height() >= limitRect.height());
                boolean secondFits = (secondRect.width() >= limitRect.width()) && (secondRect.height() >= limitRect.height());
                if (firstFits && secondFits) {
                    // The signum of the area difference yields -1, 0 or 1, so the smaller covering
                    // rectangle sorts first.
                    cmp = (int) Math.signum((firstRect.width() * firstRect.height()) - (secondRect.width() * secondRect.height()));
                } else if (firstFits) {
                    cmp = -1;
                } else if (secondFits) {
                    cmp = 1;
                } else {
                    float firstArea = overlapArea(firstRect, limitRect);
                    float secondArea = overlapArea(secondRect, limitRect);
                    // The result is negated so that the larger overlap with the limit sorts first.
                    cmp = -((int) Math.signum(firstArea - secondArea));
                }
                return cmp;
        }
    }

    public SizeComparator(Rational targetRatio, Rational reference) {
        mode = 1;
        if (reference == null) {
            // A null reference falls back to the 4:3 ratio.
            reference = new Rational(4, 3);
        }
        this.reference = reference;
        // This must follow the assignment of reference, because fitRectFor reads that field.
        this.limit = fitRectFor(targetRatio);
    }
}
