package com.dormeren.smartms.ui.view.mybusiness;

import app.util.FontUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.player2.TargetedRunnable;

import java.util.List;

import app.mybusiness.widgets.NextSectionClickListener;
import app.mybusiness.widgets.SectionSelectedListener;
import app.mybusiness.widgets.SectionsClickListener;

/**
 * The sections component that contains all sections titles  + control buttons <> < with ability to switch on the sections of the component
 */
public class MyBusinessSectionsView extends LinearLayout {

    /** Section previous Button */
    public final LinearLayout previousButton;
    /** Section next Button */
    public final LinearLayout nextButton;
    /** Section previous shadow Image */
    public final ImageView previousShadow;
    /** Section next shadow Image */
    public final ImageView nextShadow;
    /** Label that contains the sections list of the main page of module */
    public final LinearLayout sectionTitlesContainer;
    /** Scroll view for sections list */
    public final HorizontalScrollView sectionScrollView;

    /** Position of the section selected in the sections list */
    public int currentSelectedTitlePosition = 0;

    /** Position of the previously selected section in the sections list */
    public int previousSelectedPosition = 0;

    /** View listener to manage switching on sections */
    public SectionSelectedListener listener;

    public MyBusinessSectionsView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new my business sections view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public MyBusinessSectionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new my business sections view.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    @SuppressLint("InflateParams")
    public MyBusinessSectionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout is inflated into this view, so every findViewById below searches the inflated
        // children and the final fields are assigned exactly once here.
        View view = inflate(context, 2131559008, this);
        FontUtil.applyCustomFonts(context,view);
        sectionTitlesContainer = (LinearLayout) findViewById(2131364132);
        sectionScrollView = (HorizontalScrollView) findViewById(2131364131);
        nextButton = (LinearLayout) findViewById(2131363742);
        previousButton = (LinearLayout) findViewById(2131363732);
        previousShadow = (ImageView) findViewById(2131363743);
        nextShadow = (ImageView) findViewById(2131363744);
        // Both arrow buttons are wired at construction, before any section list exists; their
        // listeners must cope with an empty title container.
        previousButton.setOnClickListener(new SectionsClickListener(this, 0));
        nextButton.setOnClickListener(new NextSectionClickListener(this));
        // Every horizontal scroll of the section strip fires this observer, which keeps the arrows
        // and shadows in step with what is on screen.
        sectionScrollView.getViewTreeObserver().addOnScrollChangedListener(this::checkSectionViewVisibility);

    }

    /**
     * Check Sections views in scroll view are Visible.
     */
    public final void checkSectionViewVisibility() {
        // With no children, getChildAt(0) and getChildAt(-1) both return null, so the empty case
        // ends at the null check below.
        int numberOfSections = sectionTitlesContainer.getChildCount();
        View firstSection = sectionTitlesContainer.getChildAt(0);
        View lastSection = sectionTitlesContainer.getChildAt(numberOfSections - 1);

        if(firstSection == null || lastSection == null){
            STWLoggerHelper.LOGGER.w(Pair.create("MyBusinessSectionsView", "checkSectionViewVisibility"), "MY_BUSINESS",  " firstSection is null or lastSection is null ");
            return;
        }

        // The non-short-circuit & evaluates both visibility checks; when neither end is visible
        // both arrows and shadows are shown.
        if ((!isViewVisible(firstSection)) & (!isViewVisible(lastSection))) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
            nextShadow.setVisibility(View.VISIBLE);
            previousShadow.setVisibility(View.VISIBLE);
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessSectionsView", "checkSectionViewVisibility"), "MY_BUSINESS" , "firstSection && lastSection are not visible");
        }
        else if (!isViewVisible(firstSection)) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            nextShadow.setVisibility(View.INVISIBLE);
            previousShadow.setVisibility(View.VISIBLE);
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessSectionsView", "checkSectionViewVisibility"), "MY_BUSINESS", "firstSection is not visible");
        }
        else if (!isViewVisible(lastSection)) {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
            nextShadow.setVisibility(View.VISIBLE);
            previousShadow.setVisibility(View.INVISIBLE);
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessSectionsView", "checkSectionViewVisibility"), "MY_BUSINESS", "lastSection is not visible");
        }
        else if (isViewVisible(firstSection) & isViewVisible(lastSection)) {
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
            nextShadow.setVisibility(View.INVISIBLE);
            previousShadow.setVisibility(View.INVISIBLE);
            STWLoggerHelper.LOGGER.d(Pair.create("MyBusinessSectionsView", "checkSectionViewVisibility"), "MY_BUSINESS", "firstSection && lastSection are  visible");
        }
    }

    /**
     * Check if View in scroll view is Visible.
     *
     * @param view the view
     * @return true, if view is isVisible
     */
    public final boolean isViewVisible(View view) {
        // The hit rect is the scroll view's bounds in its parent's coordinates, and
        // getLocalVisibleRect overwrites it with the view's own visible part; true means at least
        // some of the view is on screen, not that it is fully visible.
        Rect scrollBounds = new Rect();
        sectionScrollView.getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Gets the position of the selected section title.
     *
     * @return the selected position
     */
    public int getCurrentSelectedTitlePosition() {
        return currentSelectedTitlePosition;
    }

    /**
     * The guard checks count > position, so at the last position it passes and getChildAt(position
     * + 1) returns null.
     */
    public View getNextSectionView() {
        if (sectionTitlesContainer != null && (sectionTitlesContainer.getChildCount() > currentSelectedTitlePosition))
            return sectionTitlesContainer.getChildAt(currentSelectedTitlePosition + 1);
        else
            return null;
    }

    /**
     * Returns null at position 0 or below, so callers must handle the first section having no
     * predecessor.
     */
    public View getPreviousSectionView() {
        if (sectionTitlesContainer != null && (currentSelectedTitlePosition > 0))
            return sectionTitlesContainer.getChildAt(currentSelectedTitlePosition - 1);
        else
            return null;
    }

    /**
     * Returns view sections scrollView.
     *
     * @return the sections scrollView
     */
    public HorizontalScrollView getSectionScrollView() {
        return sectionScrollView;
    }

    /**
     * Returns view section titles container.
     *
     * @return the sections container
     */
    public LinearLayout getSectionTitlesContainer() {
        return sectionTitlesContainer;
    }

    public SectionSelectedListener getViewListener() {
        return listener;
    }

    /**
     * Sets the current section position.
     *
     * @param currrentSectionPosition
     *            the currrentSectionPosition
     */
    public void setCurrentSelectedTitlePosition(int currrentSectionPosition) {
        this.currentSelectedTitlePosition = currrentSectionPosition;
    }

    public void setOnSwitchListener(SectionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Scroll to the view.
     *
     * @param newIndex
     *            position of the view to scroll to
     */
    public void setScrollXTo(int newIndex) {

        // Walks every title, marking only the one at newIndex as selected and clearing the rest;
        // an out-of-range index clears all and leaves the position fields unchanged.
        int numberOfSections = sectionTitlesContainer.getChildCount();
        View sectionView;
        for (int i = 0; i < numberOfSections; i++) {

            sectionView = sectionTitlesContainer.getChildAt(i);
            if (sectionView != null) {
                if (newIndex == i) {
                    setSelectedView(sectionView, true);
                    currentSelectedTitlePosition = i;

                    // Moving forward to a title whose right edge lies past the viewport width
                    // scrolls just far enough to align that edge with the right side. For example,
                    // right 500 and width 400 scrolls to x = 100.
                    if( (sectionView.getRight() > sectionScrollView.getWidth() && previousSelectedPosition < currentSelectedTitlePosition)) {

                            sectionScrollView.smoothScrollTo(sectionView.getRight() - sectionScrollView.getWidth(), 0);

                    }else if((i == 0) && (previousSelectedPosition  > currentSelectedTitlePosition)) {


                            sectionScrollView.smoothScrollTo(sectionView.getLeft(), 0);

                    }else if((previousSelectedPosition  < currentSelectedTitlePosition) && !isViewVisible(sectionView)){
                        sectionScrollView.smoothScrollTo(sectionView.getLeft(), 0);
                    }else if(previousSelectedPosition  > currentSelectedTitlePosition && !isViewVisible(sectionTitlesContainer.getChildAt(i-1))){
                        sectionScrollView.smoothScrollTo(sectionView.getLeft(), 0);
                    }
                    // Recorded after the scroll decision so the next call can tell whether the
                    // move went forward or backward.
                    previousSelectedPosition  = currentSelectedTitlePosition;

                } else {
                    setSelectedView(sectionView, false);
                }
            }
        }
        // Arrow visibility is recomputed here, but smoothScrollTo is animated, so the scroll
        // observer refreshes it again once the scroll ends.
        checkSectionViewVisibility();
    }

    /**
     * Sets the sections list.
     *
     * @param sections
     *            the sections list to set
     */
    public void setSectionList(List<String> sections) {
        // Rebuilding from scratch means title ids and indexes always match list positions 0..n-1.
        sectionTitlesContainer.removeAllViews();
        currentSelectedTitlePosition = 0;
        previousSelectedPosition = 0;
        for (int i = 0; i < sections.size(); i++) {
            Context context = getContext();
            String desc = sections.get(i);

            // Inflated with a null parent, so the layout params are set by hand right after.
            TextView title = (TextView) inflate(context, 2131558902, null);

            title.setText(desc);
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 10, 0);

            title.setLayoutParams(params);
            sectionTitlesContainer.addView(title);
            // The id is set to the list index, so a click listener can map a title back to its
            // section position.
            title.setId(i);
            // The first title starts selected, which matches the default
            // currentSelectedTitlePosition of 0.
            setSelectedView(title, (i == 0));
            title.setOnClickListener(new SectionsClickListener(this, 1));

        }
        // Posted so that it runs after layout, when child widths and positions are known.
        sectionTitlesContainer.post(new TargetedRunnable(this, 13));

    }

    /**
     * Set the sections Views selected.
     *
     * @param sectionView
     *            the sectionTitle TextView
     * @param selected
     *            a boolean value
     */
    public void setSelectedView(View sectionView, boolean selected) {

        if (sectionView != null) {
            if (selected) {
                sectionView.setBackgroundResource(2131231838);
                sectionView.setSelected(true);
            } else {
                sectionView.setBackgroundResource(2131231837);
                sectionView.setSelected(false);
            }
        }
    }

}
