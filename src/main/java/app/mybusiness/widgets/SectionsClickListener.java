/*
 * Click handler for a MyBusinessSectionsView. Mode 0 steps one section back, mirroring
 * NextSectionClickListener: it lowers the position and selects the previous view. Any other mode
 * treats the clicked view's id as a title index. It shows every title, selects the matching one,
 * scrolls to it and notifies the view listener with that id.
 */
package app.mybusiness.widgets;

import android.view.View;

import com.dormeren.smartms.ui.view.mybusiness.MyBusinessSectionsView;

public final class SectionsClickListener implements View.OnClickListener {
    public final int mode;
    public final MyBusinessSectionsView sectionsView;

    public SectionsClickListener(MyBusinessSectionsView myBusinessSectionsView, int mode) {
        this.mode = mode;
        this.sectionsView = myBusinessSectionsView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MyBusinessSectionsView myBusinessSectionsView = this.sectionsView;
                View previousSectionView = myBusinessSectionsView.getPreviousSectionView();
                // The position drops by one before the guard, so it changes even if either lookup
                // returns null.
                myBusinessSectionsView.setCurrentSelectedTitlePosition(myBusinessSectionsView.getCurrentSelectedTitlePosition() - 1);
                View nextSectionView = myBusinessSectionsView.getNextSectionView();
                if (previousSectionView != null && nextSectionView != null) {
                    if (myBusinessSectionsView.getViewListener() != null) {
                        myBusinessSectionsView.getViewListener().onSectionSelected(previousSectionView.getId());
                    }
                    myBusinessSectionsView.getSectionScrollView().smoothScrollTo(previousSectionView.getLeft(), 0);
                    myBusinessSectionsView.setSelectedView(previousSectionView, true);
                    myBusinessSectionsView.setSelectedView(nextSectionView, false);
                    return;
                }
                return;
            }
            default: {
                MyBusinessSectionsView myBusinessSectionsView = this.sectionsView;
                // A title is selected only when the clicked view's id equals its child index,
                // because the loop compares view.getId() with i.
                int childCount = myBusinessSectionsView.getSectionTitlesContainer().getChildCount();
                int i = 0;
                while (i < childCount) {
                    View titleView = myBusinessSectionsView.getSectionTitlesContainer().getChildAt(i);
                    // Visibility 0 is View.VISIBLE; every title is made visible again before
                    // selection.
                    myBusinessSectionsView.getSectionTitlesContainer().getChildAt(i).setVisibility(0);
                    if (view.getId() == i) {
                        myBusinessSectionsView.checkSectionViewVisibility();
                        if (titleView != null) {
                            myBusinessSectionsView.setSelectedView(titleView, true);
                            myBusinessSectionsView.setCurrentSelectedTitlePosition(i);
                            // Scrolls so the chosen title sits one average title width from the
                            // left edge. Example: a container 600 wide with 4 titles gives 150, so
                            // a title at left 450 scrolls to 300.
                            myBusinessSectionsView.getSectionScrollView().scrollTo(titleView.getLeft() - (myBusinessSectionsView.getSectionTitlesContainer().getWidth() / childCount), 0);
                        }
                    } else {
                        myBusinessSectionsView.setSelectedView(titleView, false);
                    }
                    i++;
                }
                if (myBusinessSectionsView.getViewListener() != null) {
                    // The listener is notified with the clicked id even if no title index matched
                    // it.
                    myBusinessSectionsView.getViewListener().onSectionSelected(view.getId());
                    return;
                }
                return;
            }
        }
    }
}
