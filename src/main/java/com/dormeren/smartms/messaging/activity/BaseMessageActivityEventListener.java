/*
 * Maps three callback interfaces onto static handlers of the host activity, so one class can be
 * registered as an event listener, an activity-result listener or a search-back listener. The
 * selector is set once at construction and is read only for activity results. Events always go to
 * BaseMessageActivity.onConnectionStateEvent, and search back presses always go to
 * SearchConversationActivity.onBackPressed.
 */
package com.dormeren.smartms.messaging.activity;

import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent;
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener;
import com.dormeren.smartms.messaging.view.MessageSearchView;
import com.dormeren.smartms.ui.activity.BaseActivity;

import java.util.Map;

import app.activityresult.ActivityResult;
import h.ActivityResultListener;

// Routes events, activity results and search back presses to the host activity, chosen by selector.
public final class BaseMessageActivityEventListener implements STWEventListener, ActivityResultListener, MessageSearchView.SearchBackClicked {
    public final int selector;
    public final BaseActivity host;
    public BaseMessageActivityEventListener(BaseActivity host, int selector) {
        this.selector = selector;
        this.host = host;
    }

    @Override
    public final void onEvent(STWEvent sTWEven) {
        // The host is cast to BaseMessageActivity, so registering this for events with a host of
        // another class throws ClassCastException.
        BaseMessageActivity.onConnectionStateEvent((BaseMessageActivity) this.host, sTWEven);
    }

    @Override
    public final void onActivityResult(Object result) {
        // Selectors 1 to 3 expect an ActivityResult, and selectors 4, 5 and every other value
        // expect a Map. Any value outside 1 to 5, including 0, falls through to
        // onFilePermissionResult.
        int selector = this.selector;
        if (selector == 1) {
            BaseMessageActivity.onGalleryImageResult((BaseMessageActivity) this.host, (ActivityResult) result);
        } else if (selector == 2) {
            BaseMessageActivity.onGalleryVideoResult((BaseMessageActivity) this.host, (ActivityResult) result);
        } else if (selector == 3) {
            BaseMessageActivity.onGalleryFileResult((BaseMessageActivity) this.host, (ActivityResult) result);
        } else if (selector == 4) {
            BaseMessageActivity.onImagePermissionResult((BaseMessageActivity) this.host, (Map) result);
        } else if (selector == 5) {
            BaseMessageActivity.onVideoPermissionResult((BaseMessageActivity) this.host, (Map) result);
        } else {
            BaseMessageActivity.onFilePermissionResult((BaseMessageActivity) this.host, (Map) result);
        }
    }

    @Override
    public final void onSearchBackPressed() {
        // The host must be a SearchConversationActivity on this path, or the cast throws
        // ClassCastException.
        SearchConversationActivity.onBackPressed((SearchConversationActivity) this.host);
    }
}
