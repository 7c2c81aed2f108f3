/*
 * Moves a MyBusinessSectionsView one section forward when clicked. It reads the next section view
 * before raising the current position and the previous one after it. When both exist, it notifies
 * the view listener with the next view's id, scrolls to that view and swaps the selected state.
 */
package app.mybusiness.widgets;

import android.util.Pair;
import android.view.View;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;

public final class NextSectionClickListener implements View.OnClickListener {
    public final MyBusinessSectionsView sectionsView;

    public NextSectionClickListener(MyBusinessSectionsView myBusinessSectionsView) {
        this.sectionsView = myBusinessSectionsView;
    }

    @Override
    public final void onClick(View v) {
        MyBusinessSectionsView myBusinessSectionsView = this.sectionsView;
        // Looked up before the position changes, so it refers to the section after the current
        // one.
        View nextSectionView = myBusinessSectionsView.getNextSectionView();
        // The position rises by one even when the guard below then skips the rest.
        myBusinessSectionsView.setCurrentSelectedTitlePosition(myBusinessSectionsView.getCurrentSelectedTitlePosition() + 1);
        // Read after the increment; the guard below needs both this and the next view to be
        // non-null.
        View previousSectionView = myBusinessSectionsView.getPreviousSectionView();
        STWLoggerHelper.LOGGER.i(Pair.create("MyBusinessSectionsView", "onAttachmentClick"), "MY_BUSINESS", " previous section view position" + myBusinessSectionsView.getCurrentSelectedTitlePosition());
        if (nextSectionView != null && previousSectionView != null) {
            if (myBusinessSectionsView.getViewListener() != null) {
                myBusinessSectionsView.getViewListener().onSectionSelected(nextSectionView.getId());
            }
            // Horizontal scroll so the next section's left edge lines up with the start of the
            // strip.
            myBusinessSectionsView.getSectionScrollView().smoothScrollTo(nextSectionView.getLeft(), 0);
            myBusinessSectionsView.setSelectedView(nextSectionView, true);
            myBusinessSectionsView.setSelectedView(previousSectionView, false);
        }
    }
}
