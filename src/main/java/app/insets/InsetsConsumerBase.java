/*
 * Collects inset values per type bit and later hands them to subclass hooks. setInset stores one
 * Insets value under each bit set in the mask, in a nine-slot array created on first use.
 * applyInsets sends the system bar and IME slots to setSystemBarInsets, using the consumer's
 * current values when a slot is empty. It then forwards the two gesture slots and the tappable
 * element slot to their callbacks, which do nothing unless a subclass overrides them.
 */
package app.insets;

import androidx.core.graphics.Insets;
import app.text.LogHelper;

public abstract class InsetsConsumerBase {
    public final WindowInsetsCompat consumer;
    public Insets[] consumedInsets;

    public InsetsConsumerBase() {
        // The no-argument form builds a fresh WindowInsetsCompat, which applyInsets uses for its
        // fallback values.
        this(new WindowInsetsCompat());
    }

    public InsetsConsumerBase(WindowInsetsCompat consumer) {
        this.consumer = consumer;
    }

    public abstract WindowInsetsCompat consumeStableInsets();

    public abstract void setDisplayInsets(Insets displayInsets);

    public abstract void setSystemBarInsets(Insets systemBarsInsets);

    /**
     * Mask bits above 256 are ignored, and a later call overwrites earlier values for the same
     * bit. Example: insetType 3 (bits 1 and 2) stores insets in slots 0 and 1; insetType 16 fills
     * slot 4.
     */
    public void setInset(int insetType, Insets insets) {
        // The array stays null until the first setInset, and applyInsets treats a null array as
        // nothing to apply.
        if (consumedInsets == null) {
            consumedInsets = new Insets[9];
        }

        // Each type bit from 1 to 256 has its own slot in the array.
        for(int i = 1; i <= 256; i <<= 1) {
            if ((insetType & i) != 0) {
                int index;
                // Maps bit 2^k to slot k, so bit 256 lands in the last of the nine slots.
                switch(i) {
                    case 1:
                        index = 0;
                        break;
                    case 2:
                        index = 1;
                        break;
                    case 4:
                        index = 2;
                        break;
                    case 8:
                        index = 3;
                        break;
                    case 16:
                        index = 4;
                        break;
                    case 32:
                        index = 5;
                        break;
                    case 64:
                        index = 6;
                        break;
                    case 128:
                        index = 7;
                        break;
                    case 256:
                        index = 8;
                        break;
                    default:
                        throw new IllegalArgumentException(LogHelper.concat(i, "type needs to be >= FIRST and <= LAST, type="));
                }

                this.consumedInsets[index] = insets;
            }
        }

    }

    public void onMandatoryGesturesChanged(Insets mandatorySystemGestureInsets) {
    }

    public void onSystemGesturesChanged(Insets systemGestureInsets) {
    }

    public void onTappableElementChanged(Insets tappableElementInsets) {
    }

    // Applies the stored insets; missing system bar and IME insets fall back to the current ones.
    public final void applyInsets() {
        Insets[] consumedInsets = this.consumedInsets;
        if (consumedInsets != null) {
            Insets systemBar = consumedInsets[0];
            Insets systemBarIme = consumedInsets[1];
            WindowInsetsCompat consumer = this.consumer;
            // Slot 1 (bit 2) falls back to the consumer's type 2 insets and slot 0 (bit 1) to its
            // type 1 insets. Both results go through Insets.combine into a single
            // setSystemBarInsets call, which happens whenever the array exists, even if both slots
            // are null.
            Insets displayIme = systemBarIme != null ? systemBarIme : consumer.impl.getInsets(2);
            this.setSystemBarInsets(Insets.combine(systemBar != null ? systemBar : consumer.impl.getInsets(1), displayIme));
            // Slots 4, 5 and 6 (bits 16, 32 and 64) have no fallback, so an empty slot skips its
            // callback; slots 2, 3, 7 and 8 are not read here.
            Insets systemGestures = this.consumedInsets[4];
            if (systemGestures != null) {
                this.onSystemGesturesChanged(systemGestures);
            }

            Insets mandatoryGestures = this.consumedInsets[5];
            if (mandatoryGestures != null) {
                this.onMandatoryGesturesChanged(mandatoryGestures);
            }

            Insets tappableElement = this.consumedInsets[6];
            if (tappableElement != null) {
                this.onTappableElementChanged(tappableElement);
            }

        }
    }
}
