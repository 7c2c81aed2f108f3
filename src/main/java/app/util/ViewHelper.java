/*
 * Static helpers for Android views. They convert density-independent units to pixels, read screen,
 * status bar and inset sizes, measure views against the window width, and add spans to text. The
 * highlight methods upper-case the view's text and the search key with the default locale and find
 * matches with indexOf. They then paint background spans over the view's original text, using each
 * found offset directly as a span offset. highlightAllOccurrences marks every non-overlapping
 * match, while highlightMatch marks one match whose start may be shifted by email or phone rules
 * chosen by quickSearchMode.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.TextView;

import com.dormeren.smartms.ui.view.customfont.CustomFontAutoCompleteTextView;
import com.dormeren.smartms.ui.view.customfont.CustomFontTextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.resources.ColorResolver;

import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Declared abstract and holding only static methods, so it is used without creating instances.
 */
public abstract class ViewHelper {

    /**
     * This method converts dp unit to equivalent pixels, depending on density of the screen.
     *
     * @param context used to get display metrics
     * @param dp value in DP
     * @return int value corresponding to pixels
     */
    public static int dpToPx(Context context, double dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input; for
        // example 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where a plain cast of 4.5 would
        // give 4.
        return (int) ((dp * metrics.density) + 0.5);
    }

    /**
     * This method returns the screen size in pixels.
     *
     * @param context activity used to get display metrics
     * @return pair of screen width and screen height
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {

        // The context is cast to Activity, so any other Context type throws ClassCastException.
        // The returned pair holds the default display's width first and height second.
        DisplayMetrics displayMetrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        return new Pair<>(width, height);
    }

    public static int getStatusBarHeight(Context ctx) {
        int statusBarHeight = 0;

        // getIdentifier returns 0 when the platform has no resource of that name, which leaves the
        // result at 0.
        int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    public static int getTopInset(View view) {
        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(view);
        // When the view has no root insets, for example before it is attached to a window, the
        // result is 0.
        return rootWindowInsets != null ? rootWindowInsets.getInsets(7).bottom : 0;
    }

    /**
     * Method to measure a View size
     *
     * @param view the view to measure
     * @return pair of measured width and height in case of measuring a view, {@code null}  otherwise
     */
    public static Pair<Integer, Integer> measureViewSize(View view) {
        // Stays null when the view is null, so callers must check the result before reading it.
        Pair measuredSize;
        if (view != null) {
            WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int width;
            // On API 30 and above, the width is the current window bounds minus the left and right
            // navigation bar and display cutout insets. These insets are read ignoring visibility,
            // so hidden bars still count; for example, bounds 1080 wide with 0 side insets give
            // 1080.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                Insets systemBarsInsets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                        WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                int systemBarsWidth = systemBarsInsets.right + systemBarsInsets.left;
                int systemBarsHeight = systemBarsInsets.top + systemBarsInsets.bottom;
                Rect bounds = windowMetrics.getBounds();
                Size size = new android.util.Size(bounds.width() - systemBarsWidth, bounds.height() - systemBarsHeight);
                width = size.getWidth();
            } else {
                // Below API 30, the default display's size is used as the width limit instead.
                Point displaySize = new Point();
                display.getSize(displaySize);
                width = displaySize.x;
            }
            // The width is an AT_MOST cap while the height is UNSPECIFIED, so wrapping content
            // reports its full height; text that wraps to three lines inside the width is measured
            // at three lines tall.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredSize = new Pair(view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            measuredSize = null;
        }
        return measuredSize;
    }

    /**
     * Measures pView with an UNSPECIFIED width so it reports its natural width, with pWidth only a
     * size hint. Calling measure overwrites the view's stored measured size until its next layout
     * pass.
     */
    public static int measureWidth(int pWidth, View pView) {
        int wrapContentSpec = View.MeasureSpec.makeMeasureSpec(pWidth, View.MeasureSpec.UNSPECIFIED);
        int defaultHeightSpec = 1;
        pView.measure(wrapContentSpec, defaultHeightSpec);

        return pView.getMeasuredWidth();
    }

    /**
     * 1. make the whole result text transparent
     * 2. Highlight the duplicate
     *
     * @param view the text view to highlight
     * @param duplicateKey the text to highlight
     * @param context used to resolve colors
     */
    public static void highlightAllOccurrences(CustomFontTextView view, String duplicateKey, Context context) {


        // A null view or context returns without touching the text.
        if (view == null) {
            return;
        }

        if (context == null) {
            return;
        }

        // Matches are found in this upper-cased, trimmed copy; blank text returns before any span
        // is set.
        String mLowerCaseSentence = view.getText().toString().toUpperCase(Locale.getDefault()).trim();
        if (StringUtils.isNullOrEmpty(mLowerCaseSentence)) {

            return;
        }

        // SpannableString copies the view's current text together with any spans it already
        // carries.
        SpannableString spannableString = new SpannableString(view.getText());
        // A null key becomes empty so the isEmpty checks below cannot throw.
        if (StringUtils.isNullOrEmpty(duplicateKey)) {
            duplicateKey = "";
        }
        String searchFor = null;
        int startIndex = -1, fromIndex = 0, endIndex = 0;

        // A transparent background span over the trimmed length is set and the text applied before
        // any search, so the view holds spannable text even when nothing matches.
        int transparentColor = ColorResolver.getColor(context, android.R.color.transparent);
        final BackgroundColorSpan transparentBackgroundColorSpan = new BackgroundColorSpan(transparentColor);
        //make the whole result transparent, i.e. before highlighting the searched element.
        spannableString.setSpan(transparentBackgroundColorSpan, 0, mLowerCaseSentence.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannableString, TextView.BufferType.SPANNABLE);

        // This first indexOf only checks that the key occurs at all; with no match the method
        // returns after the transparent step.
        if (!duplicateKey.isEmpty()) {
            searchFor = duplicateKey.toUpperCase(Locale.getDefault());
            startIndex = mLowerCaseSentence.indexOf(searchFor);

        }
        //  if "starts with" key: "er" => "er" is at the beginning i.e. startIndex = 0
        if (searchFor == null || searchFor.isEmpty() || startIndex == -1) {
            return;
        }

        // Each search resumes at the end of the previous match, so matches never overlap: text
        // "AAAA" with key "aa" searches for "AA", gets spans at 0 to 2 and 2 to 4, then fromIndex
        // reaches 4 and the loop ends.
        while (fromIndex < mLowerCaseSentence.length()) {
            startIndex = mLowerCaseSentence.indexOf(searchFor, fromIndex);
            if (startIndex == -1) {
                break;
            }
            // A new span object is made for every match because setting the same span object again
            // would move it rather than add a second range.
            int colorMatchedResult = ColorResolver.getColor(context, 2131100393);
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(colorMatchedResult);
            endIndex = startIndex + searchFor.length();

            spannableString.setSpan(colorSpan, startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString, TextView.BufferType.SPANNABLE);

            fromIndex = endIndex;
        }
    }

    /**
     * Highlights one occurrence of duplicateKey. An indexToStart other than -1 makes the search
     * begin at that offset, and quickSearchMode 2 or 1 adjusts the start for email or phone text.
     * The result is built from the plain string, so earlier spans on the view are dropped.
     */
    public static void highlightMatch(CustomFontTextView view, String duplicateKey, Context context, int quickSearchMode, int indexToStart) {


        if (view == null) {
            return;
        }

        if (context == null) {
            return;
        }

        // With a null or empty key there is nothing to mark, so the view is left unchanged.
        if (StringUtils.isNullOrEmpty(duplicateKey)) {
            return;
        }

        // Trimmed before upper-casing, so offsets refer to the text without leading spaces.
        String mLowerCaseSentence = view.getText().toString().trim().toUpperCase(Locale.getDefault());
        String searchFor = null;
        int startIndex = -1;
        boolean indexFound = true;

        if (StringUtils.isNullOrEmpty(mLowerCaseSentence)) {

            return;
        }

        if (!duplicateKey.isEmpty()) {
            searchFor = duplicateKey.toUpperCase(Locale.getDefault());

            startIndex = mLowerCaseSentence.indexOf(searchFor);
            // For example, text "AB AB" with key "ab" and indexToStart 1 gives startIndex 3.
            if (indexToStart != -1) {
                startIndex = mLowerCaseSentence.indexOf(duplicateKey.toUpperCase(Locale.getDefault()), indexToStart);
            }

        }
        //  if "starts with" key: "er" => "er" is at the beginning i.e. startIndex = 0
        if (searchFor == null || searchFor.isEmpty() || startIndex == -1) {
            return;
        }

        //look for the phrase given in the input
        switch (quickSearchMode) {
            case 2: // email
                if (startIndex > 0) {
                    //try to match out of '@'
                    startIndex = mLowerCaseSentence.indexOf(("@") + duplicateKey.toUpperCase(Locale.getDefault()));

                    //try to match out of '.' that is not preceded directly of '@' and which is not directly following '.'
                    String localPart, topLevelDomain, secondLevelDomain;
                    // The text is split at "@" into local part and domain, and the domain is split
                    // at dots into second-level and top-level parts.
                    String[] emailAndDomain = mLowerCaseSentence.split("@");
                    localPart = emailAndDomain[0];
                    String domain = emailAndDomain.length > 1 ? emailAndDomain[1] : null;
                    String[] partsInDomain = (domain != null) ? domain.split("\\.") : null;
                    secondLevelDomain = (partsInDomain != null) ? partsInDomain[0] : null;
                    topLevelDomain = (emailAndDomain.length > 1) && (partsInDomain != null) && (partsInDomain.length > 1) ? partsInDomain[1] : null;
                    int point1IndexAdded = -1, point2PartsIndexAdded = -1;

                    if (topLevelDomain != null && secondLevelDomain != null) {
                        if (topLevelDomain.contains(duplicateKey.toUpperCase(Locale.getDefault()))) {
                            point1IndexAdded = localPart.length() + 1 + secondLevelDomain.length()
                                    + topLevelDomain.indexOf(duplicateKey.toUpperCase(Locale.getDefault()));
                        }
                        if (topLevelDomain.contains(duplicateKey.replace(".", "").toUpperCase(Locale.getDefault())) && point1IndexAdded == -1) {
                            point2PartsIndexAdded = localPart.length() + secondLevelDomain.length();
                        }
                    }

                    // The TreeSet keeps the candidates in ascending order without duplicates. The
                    // loop skips -1 and takes the smallest real candidate.
                    TreeSet sortedList = new TreeSet();
                    sortedList.add(startIndex);//duplicates will be ignored [i.e. added only if not found in this list]
                    sortedList.add(point1IndexAdded);
                    sortedList.add(point2PartsIndexAdded);

                    //search for the startIndex in the tree set
                    indexFound = false;
                    Iterator iterator = sortedList.iterator();
                    while (iterator.hasNext()) {
                        int value = (Integer) iterator.next();
                        if (value != -1) {
                            startIndex = value + 1;//+1 i.e. whereafter to start highlight
                            indexFound = true;
                            break;
                        }
                    }
                    // If every candidate is -1, nothing is highlighted even though the key occurs
                    // in the text.
                    if (!indexFound) {
                        return;
                    }
                    searchFor = searchFor.toUpperCase(Locale.getDefault());
                }

                break;
            case 1: // phone number
                // The phone rules run only when the match is not at index 0. Each candidate is the
                // key preceded by a separator: "(555) 123-4567" with key "123" finds " 123" at 5,
                // so the start becomes 6.
                if (startIndex > 0) {
                    //check digits without leading symbols
                    String first = ("(") + duplicateKey.toUpperCase(Locale.getDefault());
                    int equivIndex1 = mLowerCaseSentence.indexOf(first);
                    String second = (" ") + duplicateKey.toUpperCase(Locale.getDefault());
                    int equivIndex2 = mLowerCaseSentence.indexOf(second);
                    String third = ("-") + duplicateKey.toUpperCase(Locale.getDefault());
                    int equivIndex3 = mLowerCaseSentence.indexOf(third);
                    String fourth = ("\u2013") + duplicateKey.toUpperCase(Locale.getDefault());
                    int equivIndex4 = mLowerCaseSentence.indexOf(fourth);
                    String fifth = ("\u2014") + duplicateKey.toUpperCase(Locale.getDefault());
                    int equivIndex5 = mLowerCaseSentence.indexOf(fifth);
                    String sixth = (",") + duplicateKey.toUpperCase(Locale.getDefault());
                    int equivIndex6 = mLowerCaseSentence.indexOf(sixth);
                    String seventh = ("(") + duplicateKey.toUpperCase(Locale.getDefault());
                    int equivIndex7 = mLowerCaseSentence.indexOf(seventh);

                    // Sorting the candidates picks the earliest separator position found, and -1
                    // entries are skipped by the loop below.
                    TreeSet sortedList = new TreeSet();
                    sortedList.add(equivIndex1);
                    sortedList.add(equivIndex2);
                    sortedList.add(equivIndex3);
                    sortedList.add(equivIndex4);
                    sortedList.add(equivIndex5);
                    sortedList.add(equivIndex6);
                    sortedList.add(equivIndex7);

                    //search for the startIndex in the tree set
                    indexFound = false;
                    Iterator iterator = sortedList.iterator();
                    while (iterator.hasNext()) {
                        int value = (Integer) iterator.next();
                        if (value != -1) {
                            startIndex = (value/* raw index equiv. */) + 1/* skip leading (, space, -, \u2013, \u2014, comma or (*/;
                            indexFound = true;
                            break;
                        }
                    }
                    if (!indexFound) {
                        return;
                    }
                    searchFor = searchFor.toUpperCase(Locale.getDefault());
                }
                break;
            default:
                break;
        }

        // The end offset uses the key's own length. The span goes on a fresh Spannable of the
        // plain text, replacing whatever spans the view had.
        int endIndex = startIndex + duplicateKey.length();
        if (startIndex > -1) {
            Spannable wordToSpan = Spannable.Factory.getInstance().newSpannable(view.getText().toString());
            int colorMatchedResult = ColorResolver.getColor(context, 2131100393);
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(colorMatchedResult);
            wordToSpan.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(wordToSpan);
        }
    }

    public static int getSuggestionHeight(Context context) {
        // Devices with a smallest width of 600 dp or more count as tablets. The returned values
        // are used as they stand, with no density conversion here.
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        int suggestionHeight = 200;
        if (isTablet) {
            suggestionHeight = 450;
        }
        return suggestionHeight;
    }

    public static void setSuggestionText(Context context, CustomFontAutoCompleteTextView editText, String suggestion) {
        // A null or empty suggestion clears the field instead of setting a span.
        if (StringUtils.isNullOrEmpty(suggestion)) {
            editText.setText(null);
        } else {

            final SpannableString spannableSentence = new SpannableString(suggestion);
            int backgroundColor = ColorResolver.getColor(context, 2131100219);
            final BackgroundColorSpan colorSpanHighlightPhrase = new BackgroundColorSpan(backgroundColor);
            // INCLUSIVE_INCLUSIVE lets the background span grow over text inserted at either end
            // of the suggestion.
            spannableSentence.setSpan(colorSpanHighlightPhrase, 0, suggestion.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Called before setText, so the flag is already set when the field's text changes.
            editText.setSuggestionClicked(true);

            editText.setText(spannableSentence);

            // Moves the cursor to the end of the newly set suggestion.
            editText.setSelection(editText.getText().length());
        }
    }

    public static SpannableString makeBold(String text) {
        final StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
        SpannableString ssBuilder = new SpannableString(text);
        // A single bold span covers the whole string, with no span flags.
        ssBuilder.setSpan(boldStyleSpan, /*start*/0, /*end*/text.length(), /*flags*/0);
        return ssBuilder;
    }

    /**
     * Make TextView Text underlined and bold
     *
     * @param textView the text view to update
     * @param wordToSpan the text to underline
     */
    public static void underlineText(TextView textView, String wordToSpan) {

        // Only the first, case-sensitive occurrence is styled. When there is no match the text is
        // left unchanged; otherwise it is rebuilt from the plain string, dropping earlier spans.
        int startIndex = textView.getText().toString().indexOf(wordToSpan);
        int endIndex = startIndex + wordToSpan.length();

        if (startIndex > -1) {
            String phrase = textView.getText().toString();
            Spannable wordToSpanUnderline = Spannable.Factory.getInstance().newSpannable(phrase);

            UnderlineSpan ut = new UnderlineSpan();
            wordToSpanUnderline.setSpan(ut, startIndex, endIndex, 0);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            wordToSpanUnderline.setSpan(styleSpan, startIndex, endIndex, 0);
            textView.setText(wordToSpanUnderline);

        }

    }

}
