/*
 * Deferred action for MediaUriPreviewActivity. Kind 0 rebuilds the preview from an incoming share
 * intent, kind 1 marks the screen ready, and every other kind finishes it. Every kind returns
 * null.
 */
package app.callbacks;

import android.content.Intent;

import com.dormeren.smartms.ui.activity.MediaUriPreviewActivity;

import kotlin.jvm.functions.Function0;

/**
 * Runs one of the media uri preview actions selected by {@code kind}.
 */
public final class MediaUriInitTask implements Function0 {

    public final int kind;
    public final MediaUriPreviewActivity activity;

    public MediaUriInitTask(MediaUriPreviewActivity activityRef, int kind) {
        this.kind = kind;
        this.activity = activityRef;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                MediaUriPreviewActivity activity = this.activity;
                // Only an ACTION_SEND intent is handled. The uri comes from the intent data, then
                // the same setup as onCreate runs without initResolver, initData or initEvent, and
                // media starts at the end.
                if (Intent.ACTION_SEND.equals(activity.getIntent().getAction())) {
                    activity.attachmentUri = activity.getIntent().getData();
                    activity.setAttachmentData();
                    activity.initView();
                    activity.initMediaUri();
                    activity.initPhoto();
                    activity.initGif();
                    activity.measureDisplay();
                    activity.startMedia();
                }
                return null;
            }
            case 1: {
                activity.isReady = true;
                return null;
            }
            default: {
                activity.finish();
                return null;
            }
        }
    }
}
