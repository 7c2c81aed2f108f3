/*
 * Provides accessibility for a Chip as two virtual views: id 0 for the chip body and id 1 for its
 * close icon. Hit testing, the visible-view list, click handling, node population and checked
 * state all key on these ids. Id 1 exists only while chip.d() is true and the close icon state and
 * the click listener h allow it.
 */
package app.chip.accessibility;

import accessibility.BeaconScanner;
import accessibility.NodeAction;
import customview.AddressWidget;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends AddressWidget {

    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }

    @Override
    public final int getVirtualViewAt(float x, float y) {
        Rect rect = Chip.O0_3;
        boolean bl = this.chip.d();
        int n = 0;
        if (bl) {
            Chip chip = this.chip;
            // Id 1 is returned only when d() holds and the point lies in the area from Chip.a; any
            // other point maps to the body.
            chip = Chip.a(chip).contains(x, y) ? chip : null;
            if (chip != null) {
                n = 1;
            }
        }
        return n;
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList arrayList) {
        // The body is always listed, but the close icon is added only when d() holds, e is
        // non-null with closeIconVisible set, and h is non-null.
        arrayList.add(0);
        Rect rect = Chip.O0_3;
        Chip chip = this.chip;
        if (chip.d()) {
            AcceptAllFilter drawable = chip.e;
            if (drawable != null && drawable.closeIconVisible && chip.h != null) {
                arrayList.add(1);
            }
        }
    }

    @Override
    public final boolean performActionForVirtualView(int n, int n2, Bundle bundle) {
        boolean bl;
        block5: {
            bl = false;
            // 16 is AccessibilityNodeInfo.ACTION_CLICK; any other action returns false.
            if (n2 != 16) break block5;
            Chip object = this.chip;
            if (n == 0) {
                bl = object.performClick();
                break block5;
            }
            if (n == 1) {
                // A close-icon click plays the click sound even without a listener, but it reports
                // success only when listener h exists.
                object.playSoundEffect(0);
                View.OnClickListener onClickListener = object.h;
                if (onClickListener != null) {
                    onClickListener.onClick((View)object);
                    bl = true;
                }
                if (object.t) {
                    // When t is set, an event of type 1, a click, is sent for virtual view 1
                    // through s.
                    object.s.sendEventForVirtualView(1, 1);
                }
            }
        }
        return bl;
    }

    @Override
    public final void onInitializeNodeInfo(BeaconScanner beaconScanner) {
        Chip chip = this.chip;
        boolean bl = chip.e();
        AccessibilityNodeInfo accessibilityNodeInfo = beaconScanner.info;
        // The chip is checkable exactly when e() returns true.
        accessibilityNodeInfo.setCheckable(bl);
        beaconScanner.setClickable(chip.isClickable());
        beaconScanner.setClassName(chip.getAccessibilityClassName());
        beaconScanner.setText(chip.getText());
    }

    @Override
    public final void onPopulateNodeForVirtualView(int n, BeaconScanner context) {
        if (n == 1) {
            Chip object = this.chip;
            CharSequence object2 = object.getCloseIconContentDescription();
            if (object2 != null) {
                context.setContentDescription(object2);
            } else {
                CharSequence charSequence;
                object2 = charSequence = object.getText();
                if (TextUtils.isEmpty(charSequence)) {
                    object2 = "";
                }
                // Without a close icon description, resource 2132018252 is formatted with the chip
                // text, or with an empty string when that text is empty, and then trimmed.
                object2 = object.getContext().getString(2132018252, object2).trim();
                context.setContentDescription(object2);
            }
            context.setBoundsInParent(Chip.b(object));
            context.addAction(NodeAction.ACTION_CLICK);
            context.setEnabled(object.isEnabled());
        } else {
            // Ids other than 1 still get a description and bounds: an empty string and Chip.O0_3.
            context.setContentDescription("");
            context.setBoundsInParent(Chip.O0_3);
        }
    }

    @Override
    public final void setVirtualViewChecked(int n, boolean bl) {
        if (n == 1) {
            // Only the close icon's checked state is stored, in n, and refreshing the drawable
            // state lets the chip redraw with it.
            this.chip.n = bl;
            this.chip.refreshDrawableState();
        }
    }
}
