/*
 * Click handler for a MyBusinessRadioGroupView in which mode maps to a priority button. Modes 0
 * and 1 check button 1, modes 2 and 3 check button 2, and modes 4 and 5 check button 3; each of
 * these also reports that value through onPrioritySelected. Modes 6 and 7, and any other value,
 * check buttons 1, 2 and 3 respectively without reporting anything.
 */
package app.mybusiness.widgets;

import android.view.View;

import app.processform.ProcessOptionsCallback;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessRadioGroupView;

public final class RadioGroupClickListener implements View.OnClickListener {
    public final int mode;
    public final MyBusinessRadioGroupView radioGroup;

    public RadioGroupClickListener(MyBusinessRadioGroupView myBusinessRadioGroupView, int mode) {
        this.mode = mode;
        this.radioGroup = myBusinessRadioGroupView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MyBusinessRadioGroupView myBusinessRadioGroupView = this.radioGroup;
        switch (this.mode) {
            case 0: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                // Priority 1. The listener is cast to ProcessOptionsCallback, so any
                // PriorityChangeListener set on the group must also implement that interface or
                // this click throws ClassCastException.
                myBusinessRadioGroupView.checkButton(1);
                PriorityChangeListener priorityChangeListener = myBusinessRadioGroupView.priorityChangeListener;
                if (priorityChangeListener != null) {
                    ((ProcessOptionsCallback) priorityChangeListener).onPrioritySelected(1);
                }
                return;
            }
            case 1: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                myBusinessRadioGroupView.checkButton(1);
                PriorityChangeListener priorityChangeListener = myBusinessRadioGroupView.priorityChangeListener;
                if (priorityChangeListener != null) {
                    ((ProcessOptionsCallback) priorityChangeListener).onPrioritySelected(1);
                }
                return;
            }
            case 2: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                // Priority 2, checked and reported the same way as modes 0 and 1.
                myBusinessRadioGroupView.checkButton(2);
                PriorityChangeListener priorityChangeListener = myBusinessRadioGroupView.priorityChangeListener;
                if (priorityChangeListener != null) {
                    ((ProcessOptionsCallback) priorityChangeListener).onPrioritySelected(2);
                }
                return;
            }
            case 3: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                myBusinessRadioGroupView.checkButton(2);
                PriorityChangeListener priorityChangeListener = myBusinessRadioGroupView.priorityChangeListener;
                if (priorityChangeListener != null) {
                    ((ProcessOptionsCallback) priorityChangeListener).onPrioritySelected(2);
                }
                return;
            }
            case 4: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                // Priority 3; in these six modes the checked button and the reported value are
                // always the same number.
                myBusinessRadioGroupView.checkButton(3);
                PriorityChangeListener priorityChangeListener = myBusinessRadioGroupView.priorityChangeListener;
                if (priorityChangeListener != null) {
                    ((ProcessOptionsCallback) priorityChangeListener).onPrioritySelected(3);
                }
                return;
            }
            case 5: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                myBusinessRadioGroupView.checkButton(3);
                PriorityChangeListener priorityChangeListener = myBusinessRadioGroupView.priorityChangeListener;
                if (priorityChangeListener != null) {
                    ((ProcessOptionsCallback) priorityChangeListener).onPrioritySelected(3);
                }
                return;
            }
            // From here on only the checked button changes, so no priority listener hears about
            // these clicks.
            case 6: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                myBusinessRadioGroupView.checkButton(1);
                return;
            }
            case 7: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                myBusinessRadioGroupView.checkButton(2);
                return;
            }
            // Every mode not listed, including negatives and values above 7, ends here and checks
            // button 3.
            default: {
                int i = MyBusinessRadioGroupView.DEFAULT_CHECKED;
                myBusinessRadioGroupView.checkButton(3);
                return;
            }
        }
    }
}
