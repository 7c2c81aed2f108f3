package ui.view;

import android.view.ViewTreeObserver;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;

public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    /**
     * i selects the behaviour: 0 for ViewWindowHelper, any other value for MyBusinessSectionsView.
     * target must be of the matching type, or the cast fails.
     */
    public /* synthetic */ ScrollChangedListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        switch (this.kind) {
            case 0:
                ((ViewWindowHelper) this.target).getClass();
                return;
            default:
                ((MyBusinessSectionsView) this.target).checkSectionViewVisibility();
                return;
        }
    }
}
