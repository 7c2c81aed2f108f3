package ui.view;

import android.view.ViewTreeObserver;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;

public final class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    /**
     * i selects the behaviour: 0 for ViewWindowHelper, any other value for MyBusinessSectionsView.
     * f$0 must be of the matching type, or the cast fails.
     */
    public /* synthetic */ ScrollChangedListener(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        switch (this.$r8$classId) {
            case 0:
                ((ViewWindowHelper) this.f$0).getClass();
                return;
            default:
                ((MyBusinessSectionsView) this.f$0).checkSectionViewVisibility();
                return;
        }
    }
}
