/*
 * Shows the attachments of one conversation thread in three sub-tabs: a media grid, a documents
 * list and a links list, each backed by its own ConversationMediaAdapter. Setting a thread id
 * restarts a loader built on AttachmentTaskLoader. onLoadFinished then creates or refills the
 * three adapters and calls switchSubTab to show the list for subTabIndex, or an empty message.
 * Selection mode, toggling, select-all and the mode getter act only on the adapter of the current
 * tab. The adapters stay null until the first load finishes, so these methods check for null. The
 * hosting context must be a ConversationMediaActivity, because the loader manager is taken from it
 * by a cast.
 */
package com.dormeren.smartms.ui.view.conversationMedia;

import app.util.ListUtils;
import app.util.StringUtils;

import app.messaging4.AttachmentTaskLoader;

import app.dialog.ProgressDialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;
import com.dormeren.smartms.ui.activity.ConversationMediaActivity;
import com.dormeren.smartms.ui.view.SubTabView;
import com.dormeren.smartms.ui.view.attachment.AutoSpanRecyclerView;
import com.dormeren.smartms.ui.view.PlaceholderMarker;

import media.ConversationMediaItemListener;
import media.MeetingRoomListener;
import media.SpacingItemDecoration;

import app.messages.AttachmentLists;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import ui.conversationmedia.item.ConversationMediaAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;


/**
 * View Media And attachment in same conversation
 */
public class ConversationMediaView extends LinearLayout implements LoaderManager.LoaderCallbacks<Object>, PlaceholderMarker {

    public final SubTabView subTabView;

    public final AutoSpanRecyclerView mediaList;

    public final RecyclerView docsList;

    public final RecyclerView linksList;

    public final TextView emptyText;

    /**
     * Read by the per-tab methods: 0 is media, 1 is docs and 2 is links. Any other value makes
     * those methods do nothing, though switchSubTab still hides the empty text and getMode returns
     * 0.
     */
    public int subTabIndex = 0;
    /**
     * All three adapters are created in onLoadFinished and stay null before that.
     */
    public ConversationMediaAdapter mediaAdapter;
    public ConversationMediaAdapter docsAdapter;
    public ConversationMediaAdapter linksAdapter;

    public String currentThreadId;

    /**
     * A single listener, bound to this view, is shared by all three adapters.
     */
    public final ConversationMediaItemListener itemListener = new ConversationMediaItemListener(this);

    /**
     * Called by setMode with the new mode after the current adapter has been updated.
     */
    public Function modeListener = null;
    public MeetingRoomListener conferenceListener;

    public ConversationMediaView(Context context) {
        this(context, null);
    }

    public ConversationMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below can find them.
        inflate(context, R.layout.view_conversation_media_attachment, this);
        subTabView = findViewById(R.id.tab_view);
        mediaList = findViewById(R.id.grid_images);
        // The docs and links lists each get their own LinearLayoutManager. A layout manager cannot
        // be shared between RecyclerViews.
        RecyclerView.LayoutManager layoutManagerDocs = new LinearLayoutManager(context);
        docsList = findViewById(R.id.grid_docs);
        docsList.setLayoutManager(layoutManagerDocs);
        RecyclerView.LayoutManager layoutManagerLinks = new LinearLayoutManager(context);
        linksList = findViewById(R.id.grid_links);
        linksList.setLayoutManager(layoutManagerLinks);
        emptyText = findViewById(R.id.text_error);
        subTabView.setOnSwitchListener(this);
    }

    /**
     * Returns (item count, selected count), for example (12, 3) when 12 items are shown and 3 are
     * checked. The selected count is 0 when the selection set is null, as it is after setMode(0).
     * The whole result is null until the first load has created the adapter.
     */
    public Pair<Integer, Integer> getMediaCountItemsAndCountSelected() {
        return mediaAdapter != null ? Pair.create(mediaAdapter.getItemCount(), mediaAdapter.selectedAttachments != null ? mediaAdapter.selectedAttachments.size() : 0) : null;
    }

    public Pair<Integer, Integer> getDocsCountItemsAndCountSelected() {
        return docsAdapter != null ? Pair.create(docsAdapter.getItemCount(), docsAdapter.selectedAttachments != null ? docsAdapter.selectedAttachments.size() : 0) : null;
    }

    public Pair<Integer, Integer> getLinksCountItemsAndCountSelected() {
        return linksAdapter != null ? Pair.create(linksAdapter.getItemCount(), linksAdapter.selectedAttachments != null ? linksAdapter.selectedAttachments.size() : 0) : null;
    }

    public void setConferenceListener(MeetingRoomListener conferenceListener) {
        this.conferenceListener = conferenceListener;
    }

    public void setCurrentThreadId(String currentThreadId) {
        this.currentThreadId = currentThreadId;
        // Setting the thread id reloads the lists at once.
        refreshAttachmentList();
    }

    public final void refreshAttachmentList() {
        // With no thread id, nothing is loaded. Only the tab display is refreshed, which shows the
        // empty message while no adapter exists.
        if (StringUtils.isEmpty(currentThreadId)) {
            STWLoggerHelper.LOGGER.w(Pair.create("ConversationAllMediaView", "refreshAttachmentList"), "CUSTOM_VIEW", "CurrentThreadId is empty");
            switchSubTab();
        } else {
            // The old loader is destroyed before initLoader. initLoader with an existing id would
            // reuse that loader, which still holds the previous thread id, and onCreateLoader
            // would not run for the new one.
            STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "refreshAttachmentList"), "CUSTOM_VIEW", "CurrentThreadId = " + currentThreadId);
            ((ConversationMediaActivity) getContext()).getSupportLoaderManager().destroyLoader(17);
            ((ConversationMediaActivity) getContext()).getSupportLoaderManager().initLoader(17, null, this);
        }
    }

    public final void addOrRemoveAttachmentSelected(BaseAttachment attachment) {
        // A null attachment returns early, and the options menu is not invalidated.
        if (attachment == null) {
            STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "addOrRemoveAttachmentSelected"), "CUSTOM_VIEW", "attachment is null");
            return;
        }
        // The attachment is toggled in the current tab's adapter. The options menu is then
        // invalidated so the activity can rebuild it for the new selection.
        switch (subTabIndex) {
            case 0:
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "addOrRemoveAttachmentSelected"), "CUSTOM_VIEW", "SWITCH_LEFT");
                if (mediaAdapter != null) {
                    mediaAdapter.toggleAttachment(attachment);
                }
                break;
            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "addOrRemoveAttachmentSelected"), "CUSTOM_VIEW", "SWITCH_CENTER");
                if (docsAdapter != null) {
                    docsAdapter.toggleAttachment(attachment);
                }
                break;
            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "addOrRemoveAttachmentSelected"), "CUSTOM_VIEW", "SWITCH_RIGHT");
                if (linksAdapter != null) {
                    linksAdapter.toggleAttachment(attachment);
                }
                break;
            // An unknown tab index toggles nothing, but the menu is still invalidated.
            default:
                break;
        }
        ((Activity) getContext()).invalidateOptionsMenu();
    }

    public void setMode(int mode) {
        switch (subTabIndex) {
            case 0:
                if (mediaAdapter != null) {
                    mediaAdapter.mode = mode;
                    // Mode 0 drops the selection, so the selection getters return null and the
                    // count getters report 0 selected.
                    if (mode == 0)
                        mediaAdapter.selectedAttachments = null;
                    // Every row is rebound so each item view can show or hide its checkbox for the
                    // new mode.
                    mediaAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (docsAdapter != null) {
                    docsAdapter.mode = mode;
                    if (mode == 0)
                        docsAdapter.selectedAttachments = null;
                    docsAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if (linksAdapter != null) {
                    linksAdapter.mode = mode;
                    if (mode == 0)
                        linksAdapter.selectedAttachments = null;
                    linksAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
        // The listener is told even when the current tab has no adapter yet.
        if (modeListener != null) {
            modeListener.apply(mode);
        }
    }

    public List<BaseAttachment> getMediaAttachmentsSelected() {
        // The selection is passed through a hash set and then into a new list. Duplicates are
        // removed, and order is not kept. The result is null when there is no adapter or when the
        // set conversion yields null.
        return (mediaAdapter != null && ListUtils.toHashSet(mediaAdapter.selectedAttachments) != null) ? new ArrayList<>(ListUtils.toHashSet(mediaAdapter.selectedAttachments)) : null;
    }

    public List<BaseAttachment> getDocsAttachmentsSelected() {
        return (docsAdapter != null && ListUtils.toHashSet(docsAdapter.selectedAttachments) != null) ? new ArrayList<>(ListUtils.toHashSet(docsAdapter.selectedAttachments)) : null;
    }

    public List<BaseAttachment> getLinksAttachmentsSelected() {
        return (linksAdapter != null && ListUtils.toHashSet(linksAdapter.selectedAttachments) != null) ? new ArrayList<>(ListUtils.toHashSet(linksAdapter.selectedAttachments)) : null;
    }

    public int getSubTabSelected() {
        return subTabIndex;
    }

    /**
     * Select-all or clear applies only to the current tab's adapter and does nothing before the
     * first load.
     */
    public void setAllChecked(boolean check) {
        switch (subTabIndex) {
            case 0:
                if (mediaAdapter != null) {
                    if (check)
                        mediaAdapter.selectAllAttachments();
                    else mediaAdapter.clearSelection();
                }
                break;
            case 1:
                if (docsAdapter != null) {
                    if (check)
                        docsAdapter.selectAllAttachments();
                    else docsAdapter.clearSelection();
                }
                break;
            case 2:
                if (linksAdapter != null) {
                    if (check)
                        linksAdapter.selectAllAttachments();
                    else linksAdapter.clearSelection();
                }
                break;
            default:
                break;
        }
    }

    public final void switchSubTab() {
        // The empty text is hidden first, so a message left from the previous tab does not stay
        // visible. It is shown again only if the newly selected list is empty.
        emptyText.setVisibility(View.GONE);
        switch (subTabIndex) {
            case 0:
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "switchSubTab"), "CUSTOM_VIEW", "SWITCH_LEFT");
                mediaList.setVisibility(VISIBLE);
                docsList.setVisibility(GONE);
                linksList.setVisibility(GONE);
                // A missing adapter counts as empty, so before the first load the "no photos"
                // message appears.
                if (mediaAdapter == null || mediaAdapter.getItemCount() == 0) {
                    emptyText.setText(R.string.error_empty_photos);
                    emptyText.setVisibility(VISIBLE);
                }
                break;
            case 1:
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "switchSubTab"), "CUSTOM_VIEW", "SWITCH_CENTER");
                mediaList.setVisibility(GONE);
                docsList.setVisibility(VISIBLE);
                linksList.setVisibility(GONE);
                if (docsAdapter == null || docsAdapter.getItemCount() == 0) {
                    emptyText.setText(R.string.error_empty_docs);
                    emptyText.setVisibility(VISIBLE);
                }
                break;
            case 2:
                STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "switchSubTab"), "CUSTOM_VIEW", "SWITCH_RIGHT");
                mediaList.setVisibility(GONE);
                docsList.setVisibility(GONE);
                linksList.setVisibility(VISIBLE);
                if (linksAdapter == null || linksAdapter.getItemCount() == 0) {
                    emptyText.setText(R.string.error_empty_links);
                    emptyText.setVisibility(VISIBLE);
                }
                break;
            // An unknown index changes none of the lists, but the empty text stays hidden.
            default:
                break;
        }
        ((Activity) getContext()).invalidateOptionsMenu();
    }

    public int getMode() {
        int mode;
        switch (subTabIndex) {
            case 0:
                // Each tab keeps its own mode in its adapter. The mode is 0 when that adapter does
                // not exist yet.
                mode = mediaAdapter != null ? mediaAdapter.mode : 0;
                break;
            case 1:
                mode = docsAdapter != null ? docsAdapter.mode : 0;
                break;
            case 2:
                mode = linksAdapter != null ? linksAdapter.mode : 0;
                break;
            default:
                mode = 0;
                break;
        }
        return mode;
    }

    // Creates the loader of the attachments of the current thread
    @Override
    public final Loader<Object> onCreateLoader(int id, Bundle args) {
        // The loader takes currentThreadId when it is created, which is why refreshAttachmentList
        // destroys the old loader before creating a new one.
        Loader<Object> mediaTaskLoader = new AttachmentTaskLoader(getContext(), currentThreadId);
        // forceLoad starts the load immediately instead of waiting for the loader to be started.
        mediaTaskLoader.forceLoad();
        return mediaTaskLoader;
    }

    // Called with the loaded attachments
    @Override
    public final void onLoadFinished(Loader<Object> loader, Object data) {
        AttachmentLists list = (AttachmentLists) data;
        STWLoggerHelper.LOGGER.d(Pair.create("ConversationAllMediaView", "onLoadFinished"), "CUSTOM_VIEW", "End Refresh TASK");
        // The progress dialog is dismissed before the null check, so it closes even when no data
        // came back.
        ProgressDialogs.dismiss((Activity) getContext());
        // With null data, the adapters and list visibility keep whatever they showed before.
        if (list == null) {
            STWLoggerHelper.LOGGER.w(Pair.create("ConversationAllMediaView", "onLoadFinished"), "CUSTOM_VIEW", "data is null");
            return;
        }
        //For image and Video
        if (mediaAdapter == null) {
            // The second constructor argument (0, 1 or 2) matches the subTabIndex of the tab that
            // shows the adapter.
            mediaAdapter = new ConversationMediaAdapter(ListUtils.toArrayList(list.pendingItems), 0, itemListener);
            mediaList.setAdapter(mediaAdapter);
            // 1 dp is converted to pixels for the grid spacing. At a density of 3.0 this gives 3
            // px.
            int gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
            // The decoration is added only when the adapter is first created. Later refreshes take
            // the else branch, so spacing does not stack up.
            mediaList.addItemDecoration(new SpacingItemDecoration(gridSpacing));
        } else {
            // Later loads refill the existing adapter instead of replacing it, so the RecyclerView
            // keeps the same adapter object.
            mediaAdapter.setAttachments(ListUtils.toArrayList(list.pendingItems));
        }

        //For Docs
        if (docsAdapter == null) {
            docsAdapter = new ConversationMediaAdapter(ListUtils.toArrayList(list.loadedItems), 1, itemListener);
            docsList.setAdapter(docsAdapter);
        } else {
            docsAdapter.setAttachments(ListUtils.toArrayList(list.loadedItems));
        }

        //For Links
        if (linksAdapter == null) {
            linksAdapter = new ConversationMediaAdapter(ListUtils.toArrayList(list.failedItems), 2, itemListener);
            linksList.setAdapter(linksAdapter);
        } else {
            linksAdapter.setAttachments(ListUtils.toArrayList(list.failedItems));
        }

        // Visibility and empty messages are recomputed only after all three adapters hold the new
        // data.
        switchSubTab();
    }

    // Nothing holds the loader's data beyond the adapters, which the next load refreshes.
    @Override
    public final void onLoaderReset(Loader<Object> loader) {
    }
}
