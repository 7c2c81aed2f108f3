/*
 * Shows a search screen that finds conversation threads matching a typed keyword and refreshes the
 * results when conversation events arrive. Typing is debounced through a Handler, and searchData
 * then chooses a search type from the keyword and the static keywordsMap: all, text, file or
 * external call-out. It cancels any running SearchTask and starts a new one, which queries
 * STWMessagingManager in the background and on completion fills the shared ThreadListAdapter and
 * switches between the list and the empty view. Thread clicks open the conversation, long clicks
 * show an action dialog that re-runs the search, and contact callbacks can start walkie-talkie
 * calls through CallLauncher. mKeyword and mSearchType are state shared by all these paths.
 */
package com.dormeren.smartms.ui.activity;

import static com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.smartms.MainApplication;
import com.dormeren.smartms.lib.core.api.call.CallError;
import com.dormeren.smartms.lib.core.api.call.CompletionCallback;
import com.dormeren.smartms.lib.core.api.emergency.STWEmergencyManager;
import com.dormeren.smartms.lib.core.api.messaging.STWMessagingManager;
import com.dormeren.smartms.lib.core.data.item.BaseMessage;
import com.dormeren.smartms.lib.core.data.item.ContactItem;
import com.dormeren.smartms.lib.core.data.item.PhoneItem;
import com.dormeren.smartms.lib.core.data.item.ThreadItem;
import com.dormeren.smartms.lib.core.network.voip.STWVCall;
import com.dormeren.smartms.ui.view.BaseSearchView;
import com.dormeren.smartms.ui.view.emergencyAlert.EmergencyAlertHeaderBar;
import com.dormeren.smartms.ui.view.thread.ThreadItemView;
import com.dormeren.smartms.ui.view.videostreaming.VideoStreamingHeaderBar;
import com.teamontherun.R;

import events.MainEvent;
import app.core.base.lib.feature.thread.dialog.DialogHelper;
import app.core.base.ui.adapter.ThreadListAdapter;
import app.core.base.ui.adapter.listener.ThreadItemEventListener;
import app.core.base.ui.fragment.contact.ContactSelectionListener;
import app.core.base.ui.navigation.ActionCallback;
import com.dormeren.smartms.messaging.usecase.ConversationUseCase;
import app.callbacks.NavigationClickListener;
import app.client.core.util.CallLauncher;
import app.util.VoipCallUtil;
import app.util.StringUtils;
import com.dormeren.smartms.util.task.WeakActivityTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the search view's listener for typed text, as the adapter's listener for item clicks (it
 * is passed to the adapter and also set as itemClickListener), and as the contact selection
 * listener that receives VoIP call requests.
 */
public class ThreadSearchActivity extends BaseActivity
        implements BaseSearchView.SearchListener, ThreadItemEventListener, ContactSelectionListener {
    private static final String TAG = "ThreadSearchActivity";
    /**
     * Category strings passed to LOGGER with each message; they are not used for any logic.
     */
    private static final String THREAD = "THREAD";
    private static final String CONTACT = "CONTACT";
    private static final String AUTHENTICATION = "AUTHENTICATION";

    /**
     * Ids accepted by selectView. VIEW_PROGRESS_BAR only dims the views, while the other two swap
     * which view is visible.
     */
    private static final int VIEW_PROGRESS_BAR = 0;
    private static final int VIEW_NO_THREAD = 1;
    private static final int VIEW_SEARCH = 2;

    /**
     * The constant SEARCH_TYPE_ALL.
     */
    private static final int SEARCH_TYPE_ALL = 0;
    /**
     * The constant SEARCH_TYPE_TEXT.
     */
    private static final int SEARCH_TYPE_TEXT = 1;
    /**
     * The constant SEARCH_TYPE_FILE.
     */
    private static final int SEARCH_TYPE_FILE = 2;
    /**
     * The constant SEARCH_TYPE_CALL_OUT.
     */
    private static final int SEARCH_TYPE_CALL_OUT = 3;

    /**
     * The Search view.
     */
    public BaseSearchView mSearchView;

    /**
     * The Thread list view.
     */
    public RecyclerView mThreadListView;
    /**
     * The Toolbar.
     */
    public Toolbar mToolbar;
    /**
     * The No conversation view.
     */
    public LinearLayout mNoConversationView;

    /**
     * The Handler.
     */
    public Handler mHandler;
    /**
     * The Pending search.
     */
    public Runnable mPendingSearch;
    /**
     * The Search task.
     */
    public SearchTask mSearchTask;
    /**
     * The constant keywordsMap.
     */
    public static HashMap<String, Pair<String, String>> keywordsMap;
    /**
     * The Keyword.
     */
    public String mKeyword = "";
    /**
     * The Search type.
     */
    public int mSearchType = 0;
    /**
     * The Thread adapter.
     */
    public ThreadListAdapter mThreadAdapter;
    /**
     * The Is call out.
     */
    public boolean mIsCallOut;

    static {
        // Runs once when the class is loaded, so MainApplication.getInstance() must already return
        // an instance whose resources can be read at that moment.
        if (keywordsMap == null) {
            keywordsMap = new HashMap<>();
        }
        // The map is static and shared by every instance, so it is cleared to make sure it holds
        // only the entries built below.
        keywordsMap.clear();

        // The label arrays and their extension or MIME arrays are read in parallel by index. Each
        // extension array must be at least as long as its label array, and entry i of one
        // describes label i of the other.
        final String[] documents = MainApplication.getInstance().getResources().getStringArray(R.array.thread_search_document);
        final String[] documentsExtension = MainApplication.getInstance().getResources().getStringArray(R.array.thread_search_document_extension);
        final String[] media = MainApplication.getInstance().getResources().getStringArray(R.array.thread_search_media);
        final String[] mediaExtension = MainApplication.getInstance().getResources().getStringArray(R.array.thread_search_media_extension);
        final String[] mediaMime = MainApplication.getInstance().getResources().getStringArray(R.array.thread_search_media_mime_type);

        // Document labels map to (extension, null), so with no MIME type searchData falls back to
        // searching by the extension string.
        for (int index = 0; index < documents.length; ++index) {
            keywordsMap.put(documents[index], new Pair<>(documentsExtension[index], null));
        }
        // Media labels map to (extension, MIME). These entries are written after the documents, so
        // a label present in both arrays keeps the media pair.
        for (int index = 0; index < media.length; ++index) {
            keywordsMap.put(media[index], Pair.create(mediaExtension[index], mediaMime[index]));
        }
    }

    @Override
    public int getScreenId() {
        return 24;
    }

    /**
     * Initialises the layout, the search view and the list of threads.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_thread_search);

        LOGGER.i(Pair.create(TAG, "onCreate"), THREAD, "Thread Search View is displayed");

        // When the intent is null, mIsCallOut stays false and mSearchType keeps its initial value
        // 0, which is the all-threads search.
        final Intent intent = getIntent();

        if (intent == null) {
            LOGGER.d(Pair.create(TAG, "initResolver"), THREAD, "intent : null");

        } else {
            // The "call_out_thread" extra puts the whole screen in call-out mode. searchData
            // re-checks mIsCallOut on every search, so the mode cannot be left later.
            mIsCallOut = intent.getBooleanExtra("call_out_thread", false);
            LOGGER.d(Pair.create(TAG, "initResolver"), THREAD, "mIsCallOut value : " + mIsCallOut);
            if (mIsCallOut) {
                mSearchType = SEARCH_TYPE_CALL_OUT;
            } else {
                mSearchType = SEARCH_TYPE_ALL;
            }
        }
        mToolbar = findViewById(R.id.thread_search_toolbar);

        setSupportActionBar(mToolbar);
        // getSupportActionBar() only returns the toolbar's bar after setSupportActionBar has run,
        // so these two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_back_icon_primary);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        mThreadListView = findViewById(R.id.thread_search_listview);

        mNoConversationView = findViewById(R.id.thread_no_conversation);
        mSearchView = findViewById(R.id.thread_search_view);
        mSearchView.setHintLabel(getString(R.string.thread_search_hint));
        mThreadListView.setLayoutManager(new LinearLayoutManager(this));
        mThreadListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // These header bars are stored in fields declared outside this class. emergencyAlertBar
        // must be set here before any event reaches onMainEventReceived, which calls it.
        videoStreamingBar = findViewById(R.id.video_streaming_header_bar);
        emergencyAlertBar = findViewById(R.id.emergency_alert_header_bar);

        // The adapter starts with no thread list. The first results come from the searchData call
        // in onResume, which runs after onCreate.
        mThreadAdapter = new ThreadListAdapter(this, null, this);
        mThreadAdapter.itemClickListener = this;
        mThreadListView.setAdapter(mThreadAdapter);

        mSearchView.setSearchListener(this);
        mSearchView.searchLayout.setVisibility(View.VISIBLE);
        // Opens the search input right away so the user can type without tapping first.
        mSearchView.openSearch();

        mToolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LOGGER.i(Pair.create(TAG, "onDestroy"), THREAD, "Thread Search Activity is destroyed");

        // Cancels an in-flight search so its results are not applied once the screen is gone.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
        }
    }

    @Override
    public void onMainEventReceived(@Nullable MainEvent pMainEvent) {
        if (pMainEvent == null) {
            LOGGER.w(Pair.create(TAG, "onMessageEvent"), THREAD, "event is null, abort event received");
            return;
        }
        int action = pMainEvent.action;
        LOGGER.d(Pair.create(TAG, "onMessageEvent"), THREAD, "event received with action = " + action);

        // These action codes mean conversation data may have changed, so the current search is run
        // again.
        if (action == 2041 || action == 2066 || action == 2067 || action == 2057) {

            LOGGER.d(Pair.create(TAG, "onChanged"), THREAD, "Observer :CONVERSATION_NAME_UPDATED ");
            // refresh data in search
            if (mSearchType == SEARCH_TYPE_FILE) {
                // In a file search mKeyword holds the rewritten extension or MIME string, while
                // the adapter keeps the label the user typed. Restoring the label lets searchData
                // find it in keywordsMap again. Searching with a MIME string would not match the
                // map or the leading-dot rule, so the search would fall back to a text search.
                mKeyword = mThreadAdapter.getKeyword();
            }
            // searchData creates the task and changes views, so it is posted to the UI thread
            // whichever thread delivered the event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // refresh data in search
                    searchData(mKeyword);
                }
            });
        } else if (action == 2035 || action == 2007 || action == 2043 || action == 2042 || action == 2103 || action == 2040 || action == 2073 || action == 2102) {
            // This group of action codes only updates the emergency alert button and does not
            // search again.
            emergencyAlertBar.refreshEmergencyAlertButtonState();
        } else if (action == 2068) {
            // Handled the same way as the first branch. Only the log text differs.
            LOGGER.d(Pair.create(TAG, "onChanged"), THREAD, "Observer :CONVERSATION_DELETE_RECEIVED ");
            // refresh data in search
            if (mSearchType == SEARCH_TYPE_FILE) {
                mKeyword = mThreadAdapter.getKeyword();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // refresh data in search
                    searchData(mKeyword);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LOGGER.i(Pair.create(TAG, "onPause"), THREAD, "Thread Search Activity on pause");
    }

    @Override
    public void onResume() {
        super.onResume();

        LOGGER.i(Pair.create(TAG, "onResume"), THREAD, "Thread Search Activity on resume");
        // Restores the typed file label for the same reason as in onMainEventReceived before
        // searching again.
        if (mSearchType == SEARCH_TYPE_FILE) {
            LOGGER.i(Pair.create(TAG, "onResume"), THREAD, "Search Thread Type : SEARCH_TYPE_FILE");

            mKeyword = mThreadAdapter.getKeyword();
        }

        // Runs every time the screen comes to the front, including just after onCreate. With an
        // empty keyword this lists all threads, or the external threads in call-out mode.
        searchData(mKeyword);
    }

    /**
     * Submitting does nothing, because results follow the text as it changes.
     */
    @Override
    public void onSearchSubmitted(@Nullable String pText, boolean pIsResultSuggestion) {
    }

    @Override
    public void onTextSearchChanged(@Nullable final String text) {
        LOGGER.d(Pair.create(TAG, "onTextSearchChanged"), THREAD, "start search with new keyword");

        // This code is to avoid search every keystroke, if user continue typing, search will be done each five hundred millis
        if (mHandler == null) {
            // Created lazily on the first keystroke. new Handler() uses the calling thread's
            // looper, so the delayed search runs on that thread.
            mHandler = new Handler();
        }
        // Only a search that has not yet fired is removed, and the running task is cancelled with
        // it. Typing "a", "ab" and "abc" within 500 ms each therefore resets the timer, and only
        // "abc" is searched.
        if (mPendingSearch != null) {
            mHandler.removeCallbacks(mPendingSearch);
            mPendingSearch = null;
            if (mSearchTask != null) {
                LOGGER.i(Pair.create(TAG, "onTextSearchChanged"), THREAD, "Search Thread : search task canceled");
                mSearchTask.cancel(true);
            }
        }
        mPendingSearch = new Runnable() {
            @Override
            public void run() {
                searchData(text);
            }
        };
        mHandler.postDelayed(mPendingSearch, 500);
    }

    @Override
    public void onThreadItemClick(@NonNull View pThreadLayout, int pPosition) {
        final ThreadItemView threadItemView = (ThreadItemView) pThreadLayout;
        // Assumes the adapter stored the thread id as a String tag on each item view.
        final String threadId = (String) threadItemView.getTag();
        LOGGER.i(Pair.create(TAG, "onThreadItemClick"), THREAD, "Search Thread: thread item is pressed");
        LOGGER.i(Pair.create(TAG, "onThreadItemClick"), THREAD, "Search Thread : thread item is pressed " + "with id :" + threadId);


        long lastMessageId = threadItemView.getData().getLastMessageId();
        // -2 stays as the position when the last message cannot be loaded, and openConversation
        // receives it unchanged.
        int selectedMessagePosition = -2;

        BaseMessage baseMessage = STWMessagingManager.getInstance().getMessageById(this, String.valueOf(lastMessageId));
        if (baseMessage != null) {
            // The server date is only logged and takes no part in the result.
            String dateServer = baseMessage.getServerDate();
            LOGGER.d(Pair.create(TAG, "onThreadItemClick"), THREAD, "Search Thread : " + "serverDateMessage" + " = " + dateServer);

            selectedMessagePosition = STWMessagingManager.getInstance().getMessagePosition(this, String.valueOf(lastMessageId));
            LOGGER.d(Pair.create(TAG, "onThreadItemClick"), THREAD, "Search Thread : " + "message selected position : " + selectedMessagePosition);

        }

        // Passes mKeyword, which after a file search is the extension or MIME string rather than
        // the typed label.
        ConversationUseCase.openConversation(getApplication(), null, null, threadId, selectedMessagePosition, mKeyword, false);
    }

    @Override
    public boolean onThreadItemLongClick(@NonNull View pThreadLayout, int pPosition) {

        final ThreadItemView threadItemView = (ThreadItemView) pThreadLayout;
        final ThreadItem threadItem = threadItemView.getData();
        // Rejects items without data or id with a toast. Returning false reports that the long
        // click was not consumed.
        if (threadItem == null || StringUtils.isEmpty(threadItem.getId())) {
            Toast.makeText(getApplicationContext(), R.string.general_data_corrupt, Toast.LENGTH_SHORT).show();
            return false;
        }
        LOGGER.i(Pair.create(TAG, "onThreadItemLongClick"), THREAD, "Search Thread: thread item is long pressed");

        LOGGER.i(Pair.create(TAG, "onThreadItemLongClick"), THREAD, "Display Dialog After Long pressed");

        // After any action from the dialog the search is run again, restoring the typed file label
        // first as in the other refresh paths.
        DialogHelper.showThreadActionsDialog(this, threadItem, null, false, new ActionCallback() {
            @Override
            public void onAction() {
                // refresh data in search
                if (mSearchType == SEARCH_TYPE_FILE) {
                    LOGGER.i(Pair.create(TAG, "onThreadItemLongClick"), THREAD, "Search Thread Type : SEARCH_TYPE_FILE   , with with keyword");

                    mKeyword = mThreadAdapter.getKeyword();
                }

                searchData(mKeyword);
            }
        });
        return true;
    }

    /**
     * This method is used to search for a thread containing an entered string
     *
     * @param pKeyword the string to be searched for
     */
    public void searchData(@NonNull String pKeyword) {
        LOGGER.d(Pair.create(TAG, "searchData"), THREAD, "Search Thread with keyword");

        // In call-out mode the keyword is used as typed: keywordsMap and the leading-dot check are
        // skipped, and the type is always CALL_OUT.
        if (mIsCallOut) {
            mSearchType = SEARCH_TYPE_CALL_OUT;
            mThreadAdapter.keyword = pKeyword;
        } else {
            // An empty keyword selects ALL and clears the adapter's highlight keyword. Any other
            // text starts out as a TEXT search.
            if (StringUtils.isEmpty(pKeyword)) {
                mSearchType = SEARCH_TYPE_ALL;
                mThreadAdapter.keyword = "";
            } else {
                mSearchType = SEARCH_TYPE_TEXT;
                // The adapter keeps the typed text even when pKeyword is rewritten below, which is
                // what the FILE refresh paths read back.
                mThreadAdapter.keyword = pKeyword;
            }
            // Exact, case-sensitive lookup of the typed text among the resource labels. For a
            // label mapped to ("e1,e2", "m/x") the search runs on "m/x". For a label mapped to
            // ("e1", null) it runs on "e1".
            if (keywordsMap.containsKey(pKeyword)) {
                LOGGER.d(Pair.create(TAG, "searchData"), THREAD, "keywordsMap contains data");

                final Pair<String, String> match = keywordsMap.get(pKeyword);
                final String extension = match.first;
                final String mime = match.second;
                // The MIME type is preferred whenever it is non-empty, and the extension string is
                // the fallback.
                pKeyword = StringUtils.isEmpty(mime) ? extension : mime;
                mSearchType = SEARCH_TYPE_FILE;
            }
            if (mSearchType != SEARCH_TYPE_FILE) {
                // matches() must cover the whole string, so this is true only when the keyword
                // starts with a dot. (?s) lets the dot in ".*" also match line breaks, so text
                // spanning several lines still qualifies.
                if (pKeyword.matches("(?s)\\..*")) {
                    //if keyword begins with dot ".", it may be about a file or a media
                    LOGGER.i(Pair.create(TAG, "searchData"), THREAD, "Search Thread : word begins with dot");

                    // Compares the keyword, ignoring case, with each comma-separated item of every
                    // entry's extension list. Items are not trimmed, so spaces around commas take
                    // part in the comparison. The break ends only the inner loop, and the keyword
                    // is not rewritten, so the file search uses the typed extension itself.
                    for (Map.Entry<String, Pair<String, String>> stringPairEntry : keywordsMap.entrySet()) {
                        String extension = stringPairEntry.getValue().first;
                        String[] split = extension.split(",");
                        for (String fileExtension : split) {
                            if (pKeyword.equalsIgnoreCase(fileExtension)) {
                                mSearchType = SEARCH_TYPE_FILE;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Cancels the earlier task before starting a new one, so only the latest keyword's search
        // stays active.
        if (mSearchTask != null) {
            LOGGER.i(Pair.create(TAG, "searchData"), THREAD, "Search Thread : search task canceled");

            mSearchTask.cancel(true);
        }
        mSearchTask = new SearchTask(this);
        // Stores the possibly rewritten keyword, which onThreadItemClick later passes on.
        mKeyword = pKeyword;
        // The type travels as a decimal string and is parsed back in doInBackground, since both
        // parameters are read from the same Object array.
        mSearchTask.execute(pKeyword, String.valueOf(mSearchType));
    }

    /**
     * To select the view which is be shown in the layout
     *
     * @param pId the id of the view which will be set
     */
    public void selectView(int pId) {
        // Any other id leaves the views unchanged.
        switch (pId) {
            case VIEW_PROGRESS_BAR:
                LOGGER.d(Pair.create(TAG, "selectView"), THREAD, "View selected : VIEW_PROGRESS_BAR ");

                // The progress state only dims both views to 40% opacity and keeps their
                // visibility. The other states restore full opacity on the view they show.
                mNoConversationView.setAlpha(0.4f);
                mThreadListView.setAlpha(0.4f);
                break;
            case VIEW_NO_THREAD:
                LOGGER.d(Pair.create(TAG, "selectView"), THREAD, "View selected  : VIEW_NO_THREAD");

                // The list is hidden but its data is not cleared, and its dimmed opacity stays
                // until VIEW_SEARCH resets it.
                mNoConversationView.setVisibility(View.VISIBLE);
                mThreadListView.setVisibility(View.GONE);
                mNoConversationView.setAlpha(1f);
                break;
            case VIEW_SEARCH:
                LOGGER.d(Pair.create(TAG, "selectView"), THREAD, "View selected : VIEW_SEARCH");

                mThreadListView.setVisibility(View.VISIBLE);
                mNoConversationView.setVisibility(View.GONE);
                mThreadListView.setAlpha(1f);
                break;
        }
    }

    /**
     * Start walkie talkie call.
     *
     * @param context         the context
     * @param selectedPhones  the selected phones
     * @param selectedUsers   the selected users
     * @param callState       the call state
     * @param threadId        the thread id
     * @param isOutThread     the is out thread
     * @param isPinDisplayed  the is pin displayed
     */
    public void startWalkieTalkieCall(@NonNull Context context, @Nullable List<PhoneItem> selectedPhones, @Nullable List<ContactItem> selectedUsers, int callState, @NonNull String threadId, boolean isOutThread, boolean isPinDisplayed) {
        // Audio recording is always requested for calls started from this screen.
        boolean is_audio_recording_enabled = true;
        String conversationId = threadId;
        // The call is marked as an emergency only when an alert is on for this thread and
        // callState equals 1. It then selects 4 instead of 2 for the priority-like argument passed
        // to startCall.
        boolean emergency = STWEmergencyManager.getInstance().isAlertOn(context, threadId) && 1 == callState;
        // For callState 4, a thread whose type is 1 is called without a conversation id, so null
        // is passed to startCall instead of threadId.
        if (4 == callState && !StringUtils.isEmpty(threadId)) {
            ThreadItem threadItem = STWMessagingManager.getInstance().getConversationById(context, threadId);
            if (threadItem != null && threadItem.getThreadType() == 1) {
                conversationId = null;
            }
        }

        // The many fixed booleans are positional startCall options. Only isOutThread, the
        // recording flag, the emergency choice and isPinDisplayed vary with the inputs here.
        CallLauncher.startCall(context, selectedPhones, selectedUsers, callState, conversationId,
                false, false, isOutThread, true, false,
                false, false, is_audio_recording_enabled, emergency ? 4 : 2, isPinDisplayed, new CompletionCallback() {
                    @Override
                    public void onCompletion(STWVCall pCall) {
                        // The call screen is opened only when a call object comes back, and it is
                        // keyed by that call's session identifier.
                        if (pCall != null) {
                            VoipCallUtil.startCallScreen(context, callState, pCall.getSessionIdentifier(), false, true, false);
                        }
                    }

                    @Override
                    public void onError(CallError pError) {
                        CallError error = (CallError) pError;
                        // Failures are reported by passing the error's code to VoipCallUtil, which
                        // decides what to show.
                        VoipCallUtil.handleLaunchVoIPCallFailed(error.getCode(), context);
                    }
                });
    }

    /**
     * The type SearchTask.
     */
    public static class SearchTask extends WeakActivityTask {
        /**
         * The Search type.
         */
        public int searchType;
        /**
         * The Search keyword.
         */
        public String searchKeyword;

        /**
         * Instantiates a new Search task.
         *
         * @param pActivity the activity
         */
        public SearchTask(ThreadSearchActivity pActivity) {
            // The activity is handed to WeakActivityTask and read back through getActivity(),
            // which each step null-checks before touching the screen.
            super(pActivity);
        }

        @Override
        public void onPreExecute() {
            // Dims the current views while the background search runs.
            if (getActivity() != null) {
                ((ThreadSearchActivity) getActivity()).selectView(VIEW_PROGRESS_BAR);
            }
        }

        @Override
        public Object doInBackground(Object pParams[]) {
            LOGGER.i(Pair.create(TAG, "doInBackground"), THREAD, "Search Thread : Start Search Async Task");

            List<ThreadItem> threadItems = null;

            // A task cancelled before it starts returns null and does not query anything.
            if (isCancelled()) {
                LOGGER.d(Pair.create(TAG, "doInBackground"), THREAD, "Search Thread : Cancel existing refresh task");

                return threadItems;
            }
            // Expects the keyword at index 0 and the type as a decimal string at index 1. Without
            // parameters the fields keep their defaults: type 0, which is ALL, and a null keyword.
            if (pParams != null && pParams.length > 0) {
                searchKeyword = (String) pParams[0];
                searchType = Integer.valueOf((String) pParams[1]);
            }

            // ALL and TEXT both call searchConversation. ALL differs only in receiving the empty
            // keyword. An unknown type leaves the result null, which shows the no-thread view.
            if (getActivity() != null) {
                switch (searchType) {
                    case SEARCH_TYPE_ALL:
                        LOGGER.i(Pair.create(TAG, "doInBackground"), THREAD, "Search Thread : Search Type :SEARCH_TYPE_ALL");

                        threadItems = STWMessagingManager.getInstance().searchConversation((Context) getActivity(), searchKeyword);
                        break;
                    case SEARCH_TYPE_TEXT:
                        LOGGER.i(Pair.create(TAG, "doInBackground"), THREAD, "Search Thread : Search Type :SEARCH_TYPE_TEXT");

                        threadItems = STWMessagingManager.getInstance().searchConversation((Context) getActivity(), searchKeyword);
                        break;
                    case SEARCH_TYPE_FILE:
                        LOGGER.i(Pair.create(TAG, "doInBackground"), THREAD, "Search Thread : Search Type :SEARCH_TYPE_FILE");

                        // Receives either the rewritten extension or MIME string, or the dotted
                        // text the user typed.
                        threadItems = STWMessagingManager.getInstance().searchConversationContainsFile((Context) getActivity(), searchKeyword);
                        break;
                    case SEARCH_TYPE_CALL_OUT:
                        LOGGER.i(Pair.create(TAG, "doInBackground"), THREAD, "Search Thread : Search Type :SEARCH_TYPE_CALL_OUT");

                        // Call-out mode searches external conversations with the raw keyword.
                        threadItems = STWMessagingManager.getInstance().searchExternalConversations((Context) getActivity(), searchKeyword);
                        break;
                    default:
                        break;
                }
            }

            return threadItems;
        }

        @Override
        public void onPostExecute(Object pResult) {
            List<ThreadItem> threadItems = (List<ThreadItem>) pResult;
            LOGGER.i(Pair.create(TAG, "onPostExecute"), THREAD, "Search Thread : End Search Async Task");

            // A cancelled task only clears the activity's task reference and leaves the views as
            // they are.
            if (isCancelled() && getActivity() != null) {
                ((ThreadSearchActivity) getActivity()).mSearchTask = null;
            } else if (getActivity() != null) {
                ThreadListAdapter searchAdapter = ((ThreadSearchActivity) getActivity()).mThreadAdapter;
                // The search flag and type are written to the adapter on the main thread when the
                // results are delivered.
                searchAdapter.isSearching = true;
                searchAdapter.searchType = searchType;
                if (threadItems != null) {
                    // An empty list and a null result both show the no-thread view, and the
                    // adapter keeps its previous items while hidden.
                    if (threadItems.size() <= 0) {
                        ((ThreadSearchActivity) getActivity()).selectView(VIEW_NO_THREAD);
                    } else {
                        ((ThreadSearchActivity) getActivity()).selectView(VIEW_SEARCH);
                        ThreadListAdapter adapter = ((ThreadSearchActivity) getActivity()).mThreadAdapter;
                        // The results pass through prepareThreadList before replacing the
                        // adapter's list, and notifyDataSetChanged then redraws every row.
                        adapter.threadItems = DialogHelper.prepareThreadList(threadItems);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ((ThreadSearchActivity) getActivity()).selectView(VIEW_NO_THREAD);
                }
            }
        }
    }

    @Override
    public void onClickVoipCall(@Nullable final ArrayList<PhoneItem> selectedPhones, @Nullable final ArrayList<ContactItem> selectedUsers, int typeCall, boolean isPinDisplayed, @Nullable String pConversationId, boolean pFromGroupDetails) {
        LOGGER.i(Pair.create(TAG, "onClickVoipCall"), CONTACT, "JOIN PTT GROUP CALL CLICKED");
        // TextUtils.isEmpty treats both null and "" as empty, so no call starts without a
        // conversation id.
        if (TextUtils.isEmpty(pConversationId)) {
            LOGGER.i(Pair.create(TAG, "onClickVoipCall"), AUTHENTICATION, "Cannot start walkie talkie call: thread id is empty ");
            return;
        }

        // The thread must exist locally before a call starts.
        final ThreadItem threadFav = STWMessagingManager.getInstance().getConversationById(this, pConversationId);
        if (threadFav == null) {
            LOGGER.i(Pair.create(TAG, "onClickVoipCall"), AUTHENTICATION, "Cannot start walkie talkie call: threadItem is null ");
            return;
        } else if (threadFav.isOnlyAvailableRecipient()) {
            LOGGER.i(Pair.create(TAG, "onClickVoipCall"), AUTHENTICATION, "Start Walkie-Talkie just with available contacts");
            // isPinDisplayed is passed the isPinDisplayed argument of this method.
            startWalkieTalkieCall(this, selectedPhones, selectedUsers, typeCall, pConversationId, true, isPinDisplayed);
        } else {
            LOGGER.i(Pair.create(TAG, "onClickVoipCall"), AUTHENTICATION, "Start Walkie-Talkie ");
            startWalkieTalkieCall(this, selectedPhones, selectedUsers, typeCall, pConversationId, false, isPinDisplayed);
        }
    }

    /**
     * Contact selection needs no handling on this screen.
     */
    @Override
    public void onContactsSelected(@Nullable ArrayList<PhoneItem> pSelectedPhones, @Nullable ArrayList<ContactItem> pSelectedUsers, boolean pDisplayPinPicker) {

    }
}
