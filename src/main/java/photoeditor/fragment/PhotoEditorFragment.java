/*
 * A fragment that shows a photo loaded from a URI and lets the user add text overlays and brush
 * strokes, then undo or redo them. Edit state lives in the editor view's PhotoEditorHolder, in its
 * addedViews and redoViews lists and in the brush view's strokes and undoneStrokes lists. The
 * fragment reads and changes these lists directly, and the holder calls back into it as its
 * PhotoEditorListener. Menu items switch editMode between idle, text and brush. closeTextEditor
 * turns the text field's contents into a new overlay or writes them into editingTextView. After
 * each change, updateMenuItems refreshes the undo and redo items and the navigation icon, and the
 * callback is told whether the image counts as edited. onCreateOptionsMenu and onCreateView must
 * both have run before any menu or view handler, because those handlers dereference the menu and
 * view fields without null checks.
 */
package photoeditor.fragment;

import app.util.BitmapUtil;
import app.util.CommonUtil;
import app.util.ListUtils;
import app.util.UiHelpers;

import androidx.core.graphics.Insets;

import app.attachment2.EditorViewRemoveClickListener;

import ui.text.widget.WidgetTextWatcher;

import app.callforwarding.KeyboardVisibilityCallback;
import app.callforwarding.KeyboardListener;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.contact.listeners.PhotoEditorBackClickListener;

import com.dormeren.smartms.lib.core.data.provider.DataProvider;
import com.dormeren.smartms.lib.core.data.provider.PenSelectionListener;
import com.dormeren.smartms.ui.view.photoeditor.view.BrushDrawingView;
import com.dormeren.smartms.ui.view.photoeditor.view.BrushStroke;
import com.dormeren.smartms.ui.view.photoeditor.view.BrushDrawingListener;
import com.dormeren.smartms.ui.view.photoeditor.view.ColorPickerView;
import com.dormeren.smartms.ui.view.photoeditor.view.PenChooserView;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorView;
import com.dormeren.smartms.ui.view.photoeditor.view.ViewTouchListener;
import com.dormeren.smartms.ui.view.photoeditor.view.PhotoEditorListener;

import gesture.TextGestureCallback;

import app.processform.ImageEditChangeListener;

import editor.PhotoEditorHolder;

import app.photoedit.SaveBitmapCallback;

import colorpicker.ColorAdapter;

import app.res.DrawableLoader;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import androidx.appcompat.app.AppCompatActivity;

public final class PhotoEditorFragment extends Fragment implements PhotoEditorListener, KeyboardVisibilityCallback {
    public PhotoEditorView editorView;
    public ColorPickerView colorPicker;
    public PenChooserView penChooser;
    public Toolbar toolbar;
    public View navigationIconView;
    public MenuItem confirmItem;
    public MenuItem undoItem;
    public MenuItem redoItem;
    public MenuItem textItem;
    public MenuItem brushItem;
    /**
     * Mode flag: 0 is idle, 1 is text entry and 2 is brush drawing. Only onOptionsItemSelected,
     * closeTextEditor and stopDrawing write it.
     */
    public int editMode;
    /**
     * Starts as the color adapter's selected color. It is applied to the text input and to each
     * new text overlay.
     */
    public int textColor;
    /**
     * When non-null, closeTextEditor writes the typed text into this existing overlay instead of
     * adding a new one, and then resets the field to null.
     */
    public View editingTextView;
    public AppCompatEditText textInput;
    /**
     * May be null. Every notification casts it to ImageEditChangeListener, so any value set here
     * must implement that type.
     */
    public EditorCallback callback;
    /** The editor over the library's PhotoEditor (the editor view's holder). */
    public PhotoEditorHolder photoEditor;
    /**
     * True when the displayed bitmap is the fallback image. Together with dirty it decides which
     * navigation icon setImage and updateMenuItems show.
     */
    public boolean defaultImageLoaded = true;
    /**
     * Within this class it is only set to true, by setImage when initialLoad is false. It makes
     * the image count as edited even when no overlays exist.
     */
    public boolean dirty = false;
    /**
     * Preferred image source. fallbackUri is loaded only when this is null.
     */
    public final Uri sourceUri;
    public final Uri fallbackUri;

    public PhotoEditorFragment(Uri uri, Uri uri1) {
        this.sourceUri = uri;
        this.fallbackUri = uri1;
    }

    /**
     * Acts only when i is 3. It first resets the navigation icon according to whether the text
     * input is visible. It then tests whether the dropped view's top-left corner in window
     * coordinates lies before the navigation icon's right and bottom edges. For example, with the
     * icon at (0, 40) and a size of 56x56, a view at (30, 80) passes the test, because 30 < 56 and
     * 80 < 96.
     */
    public final void onViewDropped(int i, View view) {
        if (i == 3) {
            toolbar.setNavigationIcon(textInput.getVisibility() == View.VISIBLE ? 2131231504 : 2131231507);
            if (view != null) {
                int[] targetViewPos = new int[2];
                view.getLocationInWindow(targetViewPos);
                View navIconView = navigationIconView;
                if (navIconView != null) {
                    int[] navIconViewPos = new int[2];
                    navIconView.getLocationInWindow(navIconViewPos);
                    int width = navigationIconView.getWidth();
                    int height = navigationIconView.getHeight();
                    // A view dropped onto the navigation icon is deleted
                    if (targetViewPos[0] < navIconViewPos[0] + width && targetViewPos[1] < navIconViewPos[1] + height) {
                        // The removed view goes into neither redoViews nor the stroke lists, so
                        // redo cannot bring back a view deleted this way.
                        PhotoEditorHolder holder = editorView.holder;
                        ArrayList addedViews = (ArrayList) holder.addedViews;
                        if (ListUtils.isNotEmpty(addedViews)) {
                            addedViews.remove(view);
                            ((PhotoEditorView) holder.parentView).removeView(view);
                            PhotoEditorListener listener = (PhotoEditorListener) holder.listener;
                            if (listener != null) {
                                addedViews.size();
                                ((PhotoEditorFragment) listener).onEditsChanged();
                            }
                        }
                        ListUtils.isNotEmpty(addedViews);
                        // The tint goes on getCurrent(), so it reaches the drawable actually shown
                        // even when the navigation icon is a state-list or level-list drawable.
                        if (toolbar.getNavigationIcon() != null) {
                            toolbar.getNavigationIcon().getCurrent().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
        }
    }

    /**
     * initialLoad suppresses both the callback notification and the dirty flag, so the first image
     * shown does not count as an edit. Any later replacement does.
     */
    public final void setImage(Bitmap bitmap, boolean defaultImage, boolean initialLoad) {
        defaultImageLoaded = defaultImage;
        editorView.setSourceBitmap(bitmap);
        if (!initialLoad) {
            EditorCallback callback = this.callback;
            if (callback != null) {
                ((ImageEditChangeListener) callback).onEditorChanged(true);
            }
            if (!dirty) dirty = true;
        }
        // && binds tighter than ||. The first icon is therefore chosen when a non-default image
        // has been replaced, or when any overlay exists. Example: an initial load from sourceUri
        // with no overlays gives false && false || false, so the second icon is shown.
        toolbar.setNavigationIcon(!defaultImageLoaded && dirty || editorView.getAddedViewNumber() != 0 ? 2131231507 : 2131231504);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // System insets can change with orientation, so the toolbar padding is recomputed on every
        // configuration change.
        updateToolbarPadding();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Only the text and brush items start visible. updateMenuItems reveals confirm, undo and
        // redo once editing begins.
        menuInflater.inflate(2131689483, menu);
        confirmItem = menu.findItem(2131363511);
        undoItem = menu.findItem(2131363514);
        redoItem = menu.findItem(2131363512);
        textItem = menu.findItem(2131363513);
        brushItem = menu.findItem(2131363510);
        textItem.setIcon(2131231512);
        brushItem.setIcon(2131231505);
        textItem.setVisible(true);
        brushItem.setVisible(true);
        confirmItem.setVisible(false);
        undoItem.setVisible(false);
        redoItem.setVisible(false);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View parent = View.inflate(getActivity(), 2131558706, null);
        toolbar = (Toolbar) parent.findViewById(2131361963);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Alpha 170 of 255 leaves the toolbar background partly transparent over the photo.
        toolbar.getBackground().setAlpha(170);
        Drawable drawable = DrawableLoader.getDrawable(getContext(), 2131231504);
        drawable.setColorFilter(-1, PorterDuff.Mode.SRC_IN);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // Finds the navigation button by temporarily giving it a searchable content description
        Toolbar navToolbar = toolbar;
        // An existing description is reused so that it is left as it was. Otherwise a placeholder
        // is set just for the search and reset to null afterwards.
        boolean hasDescription = !TextUtils.isEmpty(navToolbar.getNavigationContentDescription());
        String description;
        if (hasDescription) {
            description = (String) navToolbar.getNavigationContentDescription();
        } else {
            description = "navigationIcon";
        }
        navToolbar.setNavigationContentDescription(description);
        ArrayList<View> matches = new ArrayList<>();
        // The flag value 2 is FIND_VIEWS_WITH_CONTENT_DESCRIPTION, so views are matched by content
        // description rather than by visible text. If nothing matches, navigationIconView stays
        // null, and onViewDropped checks for that.
        navToolbar.findViewsWithText(matches, description, 2);
        int size = matches.size();
        boolean useFallback = false;
        View navView = size > 0 ? matches.get(0) : null;
        if (!hasDescription) {
            navToolbar.setNavigationContentDescription(null);
        }
        navigationIconView = navView;
        penChooser = (PenChooserView) parent.findViewById(2131363022);
        textInput = (AppCompatEditText) parent.findViewById(2131363020);
        editorView = (PhotoEditorView) parent.findViewById(2131363023);
        // Kept as a shortcut for saveAsBitmap. The other handlers still reach the holder through
        // editorView.holder.
        photoEditor = editorView.holder;
        colorPicker = (ColorPickerView) parent.findViewById(2131363021);
        // Orientation 1 with reverseLayout false gives a vertical list in normal order.
        colorPicker.setLayoutManager(new LinearLayoutManager(colorPicker.getContext(), 1, false));
        colorPicker.setHasFixedSize(true);
        ColorAdapter adapter = new ColorAdapter(colorPicker.getContext());
        colorPicker.setAdapter(adapter);
        // The adapter's selected color becomes the starting color for the brush, the text input
        // and new overlays alike.
        int color = textColor = (Integer) adapter.colors.get(adapter.selectedIndex);
        editorView.setBrushColor(color);
        textInput.setTextColor(textColor);
        editorView.setBrushDrawingMode(false);
        FragmentActivity activity = getActivity();
        // Registers this fragment for keyboard show and hide events, which arrive at
        // onKeyboardVisibilityChanged.
        new KeyboardListener(activity).listener = this;
        updateToolbarPadding();
        penChooser.setOnItemSelected(new PenSelectionListener(this));
        colorPicker.setOnColorPickerClickListener(new DataProvider(this, 26));
        toolbar.setNavigationOnClickListener(new PhotoEditorBackClickListener(this));
        textInput.addTextChangedListener(new PhotoEditorTextWatcher(this));
        textInput.setOnEditorActionListener(new EditorActionHandler(this));
        editorView.setOnPhotoEditorListener(this);
        textInput.setOnFocusChangeListener(new TextInputFocusListener(this));
        editorView.setOnClickListener(new ClearFocusClickListener(this));
        // A null sourceUri switches to fallbackUri and marks the image as the default. The load
        // uses initialLoad true, so dirty stays false and the callback is not notified.
        Uri originalUri = this.sourceUri;
        if (originalUri == null) {
            originalUri = this.fallbackUri;
            useFallback = true;
        }
        setImage(BitmapUtil.loadBitmapFromUri(getContext(), originalUri), useFallback, true);
        return parent;
    }

    @Override
    public final void onKeyboardVisibilityChanged(boolean z, int i) {
        if (!z) closeTextEditor(false);
        View picker = colorPicker;
        if (picker != null) {
            if (z) {
                picker.getLayoutParams().height = colorPicker.getHeight() - i;
            } else {
                picker.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            colorPicker.requestLayout();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (2131363511 == item.getItemId()) {
            closeTextEditor(true);
        } else if (2131363514 == item.getItemId()) {
            // Undo looks at the newest entry in addedViews. If that entry is the brush drawing
            // view, the newest stroke moves from strokes to undoneStrokes. The brush listener,
            // cast to PhotoEditorHolder, then moves its newest added view into redoViews; a brush
            // view stays attached to its parent, while any other view is detached. Example:
            // addedViews [text, brush] with 3 strokes ends with 2 strokes, addedViews [text] and
            // redoViews [brush].
            PhotoEditorHolder holder = editorView.holder;
            ArrayList addedViews = (ArrayList) holder.addedViews;
            if (ListUtils.isNotEmpty(addedViews)) {
                View object = (View) CollectionsKt.last(addedViews);
                if (object instanceof BrushDrawingView) {
                    BrushDrawingView holder2 = (BrushDrawingView) holder.brushDrawingView;
                    if (holder2 != null) {
                        ArrayList strokes = holder2.strokes;
                        if (ListUtils.isNotEmpty(strokes)) {
                            holder2.undoneStrokes.add((BrushStroke) strokes.remove(strokes.size() - 1));
                            holder2.invalidate();
                        }
                        BrushDrawingListener brushListener = holder2.brushListener;
                        if (brushListener != null) {
                            PhotoEditorHolder listenerHolder = (PhotoEditorHolder) brushListener;
                            ArrayList listenerAddedViews = (ArrayList) listenerHolder.addedViews;
                            if (ListUtils.isNotEmpty(listenerAddedViews)) {
                                View removed = (View) listenerAddedViews.remove(listenerAddedViews.size() - 1);
                                if (!(removed instanceof BrushDrawingView)) {
                                    ((PhotoEditorView) listenerHolder.parentView).removeView(removed);
                                }
                                ((ArrayList) listenerHolder.redoViews).add(removed);
                            }
                            PhotoEditorListener listener = (PhotoEditorListener) listenerHolder.listener;
                            if (listener != null) {
                                listenerAddedViews.size();
                                ((PhotoEditorFragment) listener).onEditsChanged();
                            }
                        }
                        ListUtils.isNotEmpty(strokes);
                    }
                } else {
                    // A non-brush overlay is detached from the parent and pushed onto redoViews,
                    // so redo can reattach the same view object.
                    addedViews.remove(addedViews.size() - 1);
                    ((PhotoEditorView) holder.parentView).removeView(object);
                    ((ArrayList) holder.redoViews).add(object);
                    PhotoEditorListener listener = (PhotoEditorListener) holder.listener;
                    if (listener != null) {
                        addedViews.size();
                        ((PhotoEditorFragment) listener).onEditsChanged();
                    }
                    ListUtils.isNotEmpty(addedViews);
                }
            } else {
                ListUtils.isNotEmpty(addedViews);
            }
            updateMenuItems();
            EditorCallback callback = this.callback;
            if (callback != null) {
                // The image counts as edited if dirty is set or at least one added view remains.
                // Undoing every overlay of an unreplaced image therefore reports false.
                boolean z = !dirty && editorView.getAddedViewNumber() <= 0 ? false : true;
                ((ImageEditChangeListener) callback).onEditorChanged(z);
            }
        } else if (2131363512 == item.getItemId()) {
            // Redo mirrors undo. For the brush view, the newest undone stroke returns to strokes
            // and onBrushRedone runs on the holder. Any other view is reattached to the parent and
            // appended to addedViews.
            PhotoEditorHolder holder = editorView.holder;
            ArrayList redoViews = (ArrayList) holder.redoViews;
            if (ListUtils.isNotEmpty(redoViews)) {
                View view = (View) CollectionsKt.last(redoViews);
                if (view instanceof BrushDrawingView) {
                    BrushDrawingView holder2 = (BrushDrawingView) holder.brushDrawingView;
                    if (holder2 != null) {
                        ArrayList undoneStrokes = holder2.undoneStrokes;
                        if (ListUtils.isNotEmpty(undoneStrokes)) {
                            holder2.strokes.add((BrushStroke) undoneStrokes.remove(undoneStrokes.size() - 1));
                            holder2.invalidate();
                        }
                        BrushDrawingListener brushListener = holder2.brushListener;
                        if (brushListener != null) {
                            ((PhotoEditorHolder) brushListener).onBrushRedone(holder2);
                        }
                        ListUtils.isNotEmpty(undoneStrokes);
                    }
                } else {
                    redoViews.remove(redoViews.size() - 1);
                    ((PhotoEditorView) holder.parentView).addView(view);
                    ((ArrayList) holder.addedViews).add(view);
                    ListUtils.isNotEmpty(redoViews);
                }
            } else {
                ListUtils.isNotEmpty(redoViews);
            }
            updateMenuItems();
            EditorCallback callback = this.callback;
            if (callback != null) {
                boolean z = !dirty && editorView.getAddedViewNumber() <= 0 ? false : true;
                ((ImageEditChangeListener) callback).onEditorChanged(z);
            }
        } else if (2131363513 == item.getItemId()) {
            // Brush drawing is switched off first, so the closeTextEditor call below always ends
            // by hiding the color picker. A second tap while in text mode commits the text and
            // goes idle.
            editorView.setBrushDrawingMode(false);
            if (editMode == 1) {
                closeTextEditor(true);
                editMode = 0;
            } else {
                textItem.setIcon(2131231513);
                brushItem.setIcon(2131231505);
                updateMenuItems();
                // Entering text mode shows the color picker, hides the pen chooser, then shows and
                // focuses the input and raises the keyboard when a context is available.
                colorPicker.setVisibility(View.VISIBLE);
                penChooser.setVisibility(View.INVISIBLE);
                textInput.setVisibility(View.VISIBLE);
                textInput.setTextColor(textColor);
                textInput.requestFocus();
                if (getContext() != null) CommonUtil.showKeyboard(getContext(), textInput);
                toolbar.setNavigationIcon(2131231504);
                editMode = 1;
            }
        } else if (2131363510 == item.getItemId()) {
            // A second tap while in brush mode turns drawing off and hides both pickers, as
            // stopDrawing does.
            if (editMode == 2) {
                brushItem.setIcon(2131231505);
                penChooser.setVisibility(4);
                colorPicker.setVisibility(4);
                editorView.setBrushDrawingMode(false);
                editMode = 0;
            } else {
                textItem.setIcon(2131231512);
                brushItem.setIcon(2131231506);
                updateMenuItems();
                // Switching from text to brush mode hides the keyboard and the input without
                // calling closeTextEditor, so any typed text stays in the field uncommitted.
                if (textInput.getVisibility() == 0) {
                    if (getActivity() != null) CommonUtil.hideKeyboardForView(getActivity(), textInput);
                    textInput.setVisibility(4);
                }
                colorPicker.setVisibility(0);
                penChooser.setVisibility(0);
                editorView.setBrushDrawingMode(true);
                editMode = 2;
            }
        }
        return true;
    }

    /**
     * The left padding is the system left inset plus 10dp, and the right padding is the system
     * right inset. For example, a density of 2.75 with a left inset of 0 gives a left padding of
     * 27px.
     */
    public final void updateToolbarPadding() {
        Insets sysInsets = UiHelpers.getSystemInsets(this.requireContext());
        int paddingTen = (int) (getResources().getDisplayMetrics().density * 10.0F);

        toolbar.setPadding(sysInsets.left + paddingTen, 0, sysInsets.right, 0);
    }

    /**
     * checked decides whether the keyboard is hidden; keyboard-hide events pass false. The input
     * is read, cleared and set to GONE before any branch runs. Without an overlay being edited,
     * only non-empty text creates a new overlay. When an overlay is being edited, its text changes
     * only if it is still in addedViews and the new text is non-empty, so empty input leaves the
     * old text in place.
     */
    public final void closeTextEditor(boolean checked) {
        if (getActivity() != null && checked) CommonUtil.hideKeyboard(getActivity());
        String string = this.textInput.getText() != null ? this.textInput.getText().toString() : "";
        this.textInput.setText("");
        this.textInput.setVisibility(8);
        toolbar.setNavigationIcon(2131231507);
        textItem.setIcon(2131231512);
        View editedView = this.editingTextView;
        if (editedView == null) {
            if (!TextUtils.isEmpty(string)) {
                PhotoEditorView photoEditorView = this.editorView;
                int color = textColor;
                PhotoEditorHolder holder = photoEditorView.holder;
                ((BrushDrawingView) holder.brushDrawingView).setBrushDrawingMode(false);
                View textRoot = View.inflate((Context) holder.context, 2131559021, null);
                TextView textView = (TextView) textRoot.findViewById(2131364592);
                if (textView != null && (Typeface) holder.typeface != null) {
                    textView.setGravity(17);
                }
                View closeButton = (AppCompatImageView) textRoot.findViewById(2131363216);
                if (closeButton != null) {
                    // The close button gets a listener that removes this overlay through the
                    // holder. The button itself is hidden further down once the view is added.
                    closeButton.setOnClickListener(new EditorViewRemoveClickListener(holder, textRoot));
                }
                TextView addedText = (TextView) textRoot.findViewById(2131364592);
                View closeIcon = (AppCompatImageView) textRoot.findViewById(2131363216);
                View frame = (FrameLayout) textRoot.findViewById(2131363107);
                addedText.setText(string);
                addedText.setTextColor(color);
                PhotoEditorListener listener = (PhotoEditorListener) holder.listener;
                boolean zoomable = holder.zoomable;
                ImageView sourceImage = (ImageView) holder.sourceImage;
                // The touch listener gets the source image, the holder's zoomable flag and its
                // listener, and a gesture callback bound to this overlay's text view and root.
                // This lets the overlay be moved and its gestures routed back to the holder.
                ViewTouchListener touchListener = new ViewTouchListener(sourceImage, zoomable, listener);
                TextGestureCallback gestureCallback = new TextGestureCallback();
                gestureCallback.holder = holder;
                gestureCallback.textView = addedText;
                gestureCallback.rootView = textRoot;
                touchListener.gestureCallback = gestureCallback;
                textRoot.setOnTouchListener(touchListener);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                // Rule 13 with -1 is CENTER_IN_PARENT set to true, so each new overlay starts
                // centred over the photo.
                params.addRule(13, -1);
                ((PhotoEditorView) holder.parentView).addView(textRoot, params);
                ArrayList addedViews = (ArrayList) holder.addedViews;
                // Appending to addedViews is what makes the new overlay undoable and counted by
                // getAddedViewNumber.
                addedViews.add(textRoot);
                PhotoEditorListener addedListener = (PhotoEditorListener) holder.listener;
                if (addedListener != null) {
                    addedViews.size();
                    ((PhotoEditorFragment) addedListener).refreshStateForMode(2);
                }
                frame.setBackgroundResource(0);
                closeIcon.setVisibility(8);
            }
        } else {
            editedView.setVisibility(0);
            PhotoEditorView photoEditorView = this.editorView;
            View textRoot = this.editingTextView;
            // The input's current color is used here instead of textColor, so an edited overlay
            // takes whatever color the input shows.
            int currentTextColor = this.textInput.getCurrentTextColor();
            PhotoEditorHolder holder = photoEditorView.holder;
            TextView textView = (TextView) textRoot.findViewById(2131364592);
            if (textView != null) {
                ArrayList addedViews = (ArrayList) holder.addedViews;
                if (addedViews.contains(textRoot) && !TextUtils.isEmpty(string)) {
                    textView.setText(string);
                    textView.setTextColor(currentTextColor);
                    ((PhotoEditorView) holder.parentView).updateViewLayout(textRoot, textRoot.getLayoutParams());
                    int index = addedViews.indexOf(textRoot);
                    if (index > -1) {
                        addedViews.set(index, textRoot);
                    }
                }
            }
            this.editingTextView = null;
        }
        // The editor goes idle and the picker is hidden only when brush drawing is off. An active
        // drawing session keeps its picker and mode.
        BrushDrawingView brushDrawingView = (BrushDrawingView) editorView.holder.brushDrawingView;
        if (brushDrawingView == null || !brushDrawingView.getBrushDrawingMode()) {
            colorPicker.setVisibility(4);
            editMode = 0;
        }
    }

    /**
     * Confirm is always shown but disabled. Undo is enabled only when added views exist, and redo
     * only when redo views exist; each also gets its own icon. The navigation icon follows the
     * same rule as in setImage.
     */
    public final void updateMenuItems() {
        confirmItem.setVisible(true);
        undoItem.setVisible(true);
        redoItem.setVisible(true);
        confirmItem.setIcon(2131231509);
        confirmItem.setEnabled(false);
        if (editorView.getAddedViewNumber() > 0) {
            undoItem.setIcon(2131231515);
            undoItem.setEnabled(true);
        } else {
            undoItem.setIcon(2131231516);
            undoItem.setEnabled(false);
        }
        if (editorView.getRedoViewNumber() > 0) {
            redoItem.setIcon(2131231510);
            redoItem.setEnabled(true);
        } else {
            redoItem.setIcon(2131231511);
            redoItem.setEnabled(false);
        }
        toolbar.setNavigationIcon(!defaultImageLoaded && dirty || editorView.getAddedViewNumber() != 0 ? 2131231507 : 2131231504);
    }

    /**
     * Called with 2 after a text overlay is added. editMode is only reset later in
     * closeTextEditor, so when this runs from there the picker is usually hidden by that method's
     * final step rather than here.
     */
    public final void refreshStateForMode(int editorMode) {
        updateMenuItems();
        if (editorMode == 2) {
            textItem.setIcon(2131231512);
            if (editMode == 0) {
                colorPicker.setVisibility(4);
            }
        }
        EditorCallback callback = this.callback;
        if (callback != null) {
            boolean z = !dirty && editorView.getAddedViewNumber() <= 0 ? false : true;
            ((ImageEditChangeListener) callback).onEditorChanged(z);
        }
    }

    /**
     * Holder callbacks land here after an overlay removal or an undo. It refreshes the menu and
     * reports whether the image counts as edited, using the same rule as the undo branch.
     */
    public final void onEditsChanged() {
        updateMenuItems();
        EditorCallback callback = this.callback;
        if (callback != null) {
            boolean z = !dirty && editorView.getAddedViewNumber() <= 0 ? false : true;
            ((ImageEditChangeListener) callback).onEditorChanged(z);
        }
    }

    /**
     * Renders the photo with its overlays and drawing (the library's save) and hands the bitmap to
     * the callback.
     */
    public final void saveAsBitmap(SaveBitmapCallback saveCallback) {
        // Only a RuntimeException thrown during this call reaches onFailure. Success arrives
        // through onSaveBitmap via the method reference.
        try {
            photoEditor.editor.saveAsBitmap(saveCallback::onSaveBitmap);
        } catch (RuntimeException e) {
            saveCallback.onFailure(e);
        }
    }

    /** Leaves brush mode: drawing off, pickers hidden, editor idle (the brush item's off step). */
    public final void stopDrawing() {
        // The brush item is null-checked because the menu may not exist yet. The view fields are
        // not checked, so onCreateView must already have run.
        if (brushItem != null) brushItem.setIcon(2131231505);
        penChooser.setVisibility(View.INVISIBLE);
        colorPicker.setVisibility(View.INVISIBLE);
        editorView.setBrushDrawingMode(false);
        editMode = 0;
    }
}
