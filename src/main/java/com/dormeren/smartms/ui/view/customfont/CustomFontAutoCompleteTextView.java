package com.dormeren.smartms.ui.view.customfont;

import app.util.ActionTimerTask;
import app.util.ListUtils;
import app.util.StringUtils;
import app.util.UiHelpers;
import app.util.ViewHelper;

import app.config3.AttrIds;

import app.res.DrawableLoader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import app.autocomplete.CustomFontProvider;
import app.autocomplete.SuggestionAdapter;
import app.autocomplete.SuggestionChangeListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import preferences.PreferenceHelper;

/**
 * Extends the default behaviour of {@link AutoCompleteTextView}
 * with the following functionalities:
 * <ul>
 * <li>display an icon for deleting the entered text</li>
 * <li>support a custom font associated to the view</li>
 * </ul>
 */
public class CustomFontAutoCompleteTextView extends AppCompatAutoCompleteTextView implements CustomFontProvider,
        AdapterView.OnItemClickListener, View.OnTouchListener {
    /**
     * Holds the constructor context so the delete handler can walk up its wrappers to the hosting
     * activity.
     */
    public final Context context;
    public String customFont;
    public final Drawable deleteIcon;
    public boolean deleteIconVisible = false;
    public int deleteIconResId = 0;
    public String autoCompleteTag;
    public ArrayList suggestions;
    public SuggestionAdapter suggestionsAdapter = null;
    public String currentSize;
    public boolean suggestionClicked = false;
    public long textSize;
    public long baseTextSize;
    public boolean iconPressed = false;
    public SuggestionChangeListener pasteListener;

    public CustomFontAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public CustomFontAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.DIALOG_ATTRS);
            customFont = a.getString(0);
            deleteIconVisible = a.getBoolean(2, false);
            deleteIconResId = a.getResourceId(1, 0);
            a.recycle();
            if (Build.VERSION.SDK_INT >= 35) {
                setUseBoundsForWidth(true);
                setShiftDrawingOffsetForStartOverhang(true);
            }
        }

        // Falls back to a built-in delete drawable when the layout gives none or no attributes
        // were passed.
        deleteIconResId = deleteIconResId != 0 ? deleteIconResId : 2131231318;

        // The loaded drawable is shared by both icon layouts below; its alpha of 125 makes it
        // about half transparent.
        deleteIcon = DrawableLoader.load(context, deleteIconResId);
        if (deleteIcon != null) {
            deleteIcon.setAlpha(125);
        }
        setOnTouchListener(this);
        getSize();
    }

    /**
     * Always true, so filtering runs even on an empty field, whatever threshold is set.
     */
    @Override
    public final boolean enoughToFilter() {
        return true;
    }

    public void setAutoCompleteTAG(String autoCompleteTAG) {
        STWLoggerHelper.LOGGER.d(new Pair<>("CustomFontAutoCompleteTextView", "setAutoCompleteTAG"), "CUSTOM_VIEW", "AutoCompleteTAG");
        autoCompleteTag = autoCompleteTAG;
        setThreshold(2);
        initAdapter();
    }

    public void setOnPastListener(SuggestionChangeListener l) {
        pasteListener = l;
    }

    public void setSuggestionClicked(boolean suggestionClicked) {
        this.suggestionClicked = suggestionClicked;
    }

    /**
     * Reloads suggestions from the "auto_complete" preference, a JSON object keyed by the
     * autocomplete tag whose value is a semicolon separated list. A missing key yields an empty
     * string, which split turns into one empty suggestion.
     */
    public final void initAdapter() {
        if (!isAutoCompleteEnabled()) {
            STWLoggerHelper.LOGGER.d(new Pair<>("CustomFontAutoCompleteTextView", "initAdapter"), "CUSTOM_VIEW", "AutoComplete is disabled");
            return;
        }
        if (StringUtils.isEmpty(autoCompleteTag)) {
            STWLoggerHelper.LOGGER.d(new Pair<>("CustomFontAutoCompleteTextView", "initAdapter"), "CUSTOM_VIEW", "AutoCompleteTAG is Empty");
            return;
        }
        if (suggestions == null) {
            suggestions = new ArrayList();
        } else {
            // The list is cleared before reading, so an empty preference leaves the adapter
            // showing no new items.
            suggestions.clear();
        }
        String jsonAutoCompleteString = PreferenceHelper.getPreferences(context).getString("auto_complete", "");
        if (StringUtils.isEmpty(jsonAutoCompleteString)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonAutoCompleteString);
            String value = jsonObject.optString(autoCompleteTag);
            suggestions.addAll(new ArrayList(Arrays.asList(value.split(";"))));
        } catch (JSONException e) {
            STWLoggerHelper.LOGGER.e(new Pair<>("CustomFontAutoCompleteTextView", "initAdapter"), e, "CUSTOM_VIEW", e.getMessage());
        }
        if (suggestions != null && !suggestions.isEmpty()) {
            // The first load creates and attaches the adapter; later loads swap in a copy of the
            // items and clear the filtered list, so stale matches are not shown.
            if (suggestionsAdapter == null) {
                suggestionsAdapter = new SuggestionAdapter(context, suggestions);
                setAdapter(suggestionsAdapter);
            } else {
                suggestionsAdapter.allItems = ListUtils.copyList(suggestions);
                suggestionsAdapter.visibleItems.clear();
                suggestionsAdapter.notifyDataSetChanged();
            }
            setOnItemClickListener(this);
        }
    }

    /**
     * Returns a copy, so callers cannot change the list the adapter was built from.
     */
    public List<String> getSuggestions() {
        return ListUtils.copyList(suggestions);
    }

    public SuggestionAdapter getSuggestionsAdapter() {
        return suggestionsAdapter;
    }

    public void setDeleteIconVisibility(boolean visible) {
        deleteIconVisible = visible;
    }

    /**
     * Shows / Removes the delete icon as a drawable on the end side of this text view.
     *
     * @param visible {@code true} to show the drawable otherwise the drawable will be hidden
     */
    public void updateDeleteIcon(boolean visible) {
        if (!visible) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            return;
        }

        // For multi-line fields the icon is wrapped and given explicit bounds, which are kept
        // instead of being reset to intrinsic size.
        if (getMinLines() > 1) {
            Drawable leftIcon = new DeleteIconDrawable(deleteIcon);
            deleteIcon.setBounds(deleteIcon.getIntrinsicWidth(), 0, deleteIcon.getMinimumWidth() * 2, deleteIcon.getIntrinsicHeight());
            leftIcon.setBounds(deleteIcon.getIntrinsicWidth(), deleteIcon.getMinimumHeight(), deleteIcon.getMinimumWidth() * 3, deleteIcon.getIntrinsicHeight());
            setCompoundDrawablesRelative(null, null, leftIcon, null);
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, deleteIcon, null);
        }
    }

    /**
     * Returns the custom font of this view
     *
     * @return custom font to be used for this view. Could be {@code null} if no custom font specified.
     */
    @Override
    public String getCustomFont() {
        return customFont;
    }

    /**
     * Set a custom font for this view
     *
     * @param customFont custom font to be used
     */
    public void setCustomFont(String customFont) {
        this.customFont = customFont;
    }

    /**
     * @return The drawable width dimension for the delete icon.
     */
    public int getIntrinsicWidthClearDrawable() {
        return deleteIcon.getIntrinsicWidth();
    }

    /**
     * Calls setDropDownAlwaysVisible by reflection; any failure is only logged and leaves the
     * drop-down behaviour unchanged.
     */
    public void setDropDownVisible(boolean visible) {
        try {
            Method method = getClass().getMethod("setDropDownAlwaysVisible", boolean.class);
            method.setAccessible(true);
            method.invoke(this, visible);
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.d(new Pair<>("CustomFontAutoCompleteTextView", "setDropDownVisible"), "CUSTOM_VIEW", "call method setDropDownAlwaysVisible failed");
        }
    }

    /**
     * Keeps the current text and only moves the cursor to its end.
     */
    @Override
    public final void replaceText(CharSequence text) {
        Editable editable = getText();
        Selection.setSelection(editable, editable.length());
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        if (StringUtils.isEmpty(autoCompleteTag)) {
            STWLoggerHelper.LOGGER.d(new Pair<>("CustomFontAutoCompleteTextView", "onItemClick"), "CUSTOM_VIEW", "AutoCompleteTAG is Empty");
            return;
        }
        final String selectedItem = (String) parent.getItemAtPosition(position);
        STWLoggerHelper.LOGGER.d(new Pair<>("CustomFontAutoCompleteTextView", "onItemClick"), "CUSTOM_VIEW", "onItemClick");
        ViewHelper.setSuggestionText(getContext(), this, selectedItem);
    }

    /**
     * Check if the delete icon is visible and performs a corresponding
     * action depending on the action.
     *
     * @param event {@link MotionEvent} object in {@link View.OnTouchListener#onTouch(View, MotionEvent)} method
     * @return {@code false} as we don't consume the click event
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!deleteIconVisible) {
            return false;
        }

        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        int lowerBound = isRtl ? 0 : getWidth() - deleteIcon.getIntrinsicWidth();
        int upperBound = isRtl ? deleteIcon.getIntrinsicWidth() : getWidth();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Delete icon pressed?
            iconPressed = event.getX() > lowerBound && event.getX() < upperBound;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            // Work if the icon is pressed
            if (iconPressed) {
                // Check Delete Text icon was pressed
                if (event.getX() > lowerBound && event.getX() < upperBound) {
                    setText("");
                    // The event is turned into a cancel after clearing, so the rest of the touch
                    // handling treats the gesture as cancelled.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.performClick();
                    // walk up the context wrappers to reach the hosting activity
                    Context ctx = context;
                    // Unwraps ContextWrapper layers until an Activity is found; if none is, the
                    // cast below throws.
                    while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper) {
                        ctx = ((ContextWrapper) ctx).getBaseContext();
                    }
                    Activity activity = (Activity) ctx;
                    final TimerTask timerTask = new ActionTimerTask(0, activity, this);
                    final Timer timer = new Timer();
                    // The follow-up action runs 400 ms later on a Timer thread, not on the UI
                    // thread; the timer is ended once the action has run.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                timerTask.run();
                            } finally {
                                timer.cancel();
                            }
                        }
                    }, 400);

                }
            }
        }
        // performClick runs once for a tap on the delete icon, and false lets the
        // normal text handling go on.
        return false;
    }

    /**
     * Update the font size of the text view
     * when the middle entry of the font sizes
     * differs from the current size
     */
    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            // The middle entry of the size array is the default; with five entries that is index
            // 2.
            String[] sizes = context.getResources().getStringArray(2130903066);
            String size = sizes[sizes.length / 2];
            // currentSize is set in the constructor by getSize, so it is never null here.
            if (!(currentSize.equals(size))) {
                setTextSize(size);
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            // The paste listener runs after the default paste, so it sees the pasted text.
            case android.R.id.paste:
                if (pasteListener != null)
                    pasteListener.notifyChanged();
                break;

            case android.R.id.copy:
            case android.R.id.cut:
                // On copy, copies the whole text, not just the selection, after the default action
                // has run; cut keeps the default clipboard.
                if (id == android.R.id.copy) UiHelpers.copyToClipboard(context, String.valueOf(getText()));
                Toast.makeText(context, 2132018183, Toast.LENGTH_SHORT).show();
                break;
        }
        return consumed;
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        setPressed(focused);
        // The icon is shown only when the field is focused, not empty and the icon is enabled.
        if (StringUtils.isEmpty(getText())) {
            updateDeleteIcon(false);
        } else {
            updateDeleteIcon(focused && deleteIconVisible);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        updateDeleteIcon(getText().toString().length() > 0 && deleteIconVisible && isFocused());
        if (!suggestionClicked) {
            Editable text = getText();
            // Unless the change came from a clicked suggestion, character styles in the changed
            // range are removed. The flag is reset after one change.
            Object[] spansToRemove = text.getSpans(start, start + count, Object.class);
            for (Object span : spansToRemove) {
                try {
                    text.removeSpan((CharacterStyle) span);
                } catch (ClassCastException ignored) {
                    // spans that are not character styles are left in place
                }

            }
        } else {
            suggestionClicked = false;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also turns off the delete icon for good; enabling again does not bring it
        // back.
        if (!enabled) {
            deleteIconVisible = false;
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
        super.setEnabled(enabled);
    }

    /**
     * Subclasses override this to turn autocomplete off; initAdapter then does nothing.
     */
    public boolean isAutoCompleteEnabled() {
        return true;
    }

    public void getSize() {
        String[] sizes = context.getResources().getStringArray(2130903066);
        currentSize = sizes[sizes.length / 2];
        baseTextSize = UiHelpers.getDimensionPixels(2131166280, context);
        setTextSize(currentSize);
    }

    private void setTextSize(String size) {
        String[] sizes = context.getResources().getStringArray(2130903066);
        if (sizes != null) {
            for (int i = 0; i < sizes.length; i++) {
                if (size.equals(sizes[i]))
                    textSize = (long) (baseTextSize + (0.2 * baseTextSize) * (i - 1));
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }
}
