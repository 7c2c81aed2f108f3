/*
 * Dialog click listener that forwards the chosen option, together with values captured at
 * construction, to one of three handlers. Each constructor fixes mode and stores its arguments in
 * six untyped fields. onClick reads mode, casts the fields back to that constructor's types, and
 * calls MessageUseCase.onMessageOptionSelected for mode 0, MessageUseCase.onVideoOptionSelected
 * for mode 1 or AttachmentUtilKt.onProfilePictureOptionSelected for mode 2. The dialog and the
 * clicked item index are passed through unchanged.
 */
package com.dormeren.smartms.messaging.usecase;

import app.util.PlainMarker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation;
import com.dormeren.smartms.messaging.util.AttachmentUtilKt;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import androidx.activity.result.ActivityResultLauncher;

public final class MessageUseCaseClickListener implements DialogInterface.OnClickListener {

    public final Context context;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object callback;
    public final Object listener;
    // Selects which handler receives the click and how the stored values are cast
    public final int mode;

    /**
     * Mode 0 stores the Function2 in listener and the Function1 in callback, crosswise to the
     * parameter names; onClick reads them back the same crosswise way, so both places must change
     * together.
     */
    public MessageUseCaseClickListener(Context context, STWBaseMessage baseMessage, ArrayList additionalData, STWConversation conversation, Function2 callback, Function1 listener) {
        this.mode = 0;
        this.context = context;
        this.primary = baseMessage;
        this.secondary = additionalData;
        this.tertiary = conversation;
        this.listener = callback;
        this.callback = listener;
    }

    /**
     * Mode 1 puts each argument into the field of the matching name.
     */
    public MessageUseCaseClickListener(Activity activity, ActivityResultLauncher primaryLauncher, ActivityResultLauncher secondaryLauncher, ActivityResultLauncher tertiaryLauncher, Function1 callback, Function1 listener) {
        this.mode = 1;
        this.context = activity;
        this.primary = primaryLauncher;
        this.secondary = secondaryLauncher;
        this.tertiary = tertiaryLauncher;
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * Mode 2 puts additionalData into secondary, listenerLauncher into listener and the
     * PlainMarker into callback, which is where the default branch reads them from.
     */
    public MessageUseCaseClickListener(ArrayList additionalData, Activity activity, ActivityResultLauncher primaryLauncher, ActivityResultLauncher tertiaryLauncher, ActivityResultLauncher listenerLauncher, PlainMarker marker) {
        this.mode = 2;
        this.secondary = additionalData;
        this.context = activity;
        this.primary = primaryLauncher;
        this.tertiary = tertiaryLauncher;
        this.listener = listenerLauncher;
        this.callback = marker;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Function2 callback;
        Function1 listener;
        Context context;
        STWBaseMessage baseMessage;
        ArrayList additionalData;
        STWConversation conversation;
        switch (mode) {
            case 0:
                context = this.context;
                baseMessage = (STWBaseMessage) this.primary;
                additionalData = (ArrayList) this.secondary;
                conversation = (STWConversation) this.tertiary;
                // Crosswise read that matches the mode-0 constructor, since the listener field
                // holds the Function2.
                callback = (Function2) this.listener;
                listener = (Function1) this.callback;
                MessageUseCase.onMessageOptionSelected(context, baseMessage, additionalData, conversation, callback, listener, dialogInterface, i);
                break;
            case 1:
                Activity activity = (Activity) this.context;
                ActivityResultLauncher primaryLauncher = (ActivityResultLauncher) this.primary;
                ActivityResultLauncher secondaryLauncher = (ActivityResultLauncher) this.secondary;
                ActivityResultLauncher tertiaryLauncher = (ActivityResultLauncher) this.tertiary;
                Function1 selectionCallback = (Function1) this.callback;
                listener = (Function1) this.listener;
                MessageUseCase.onVideoOptionSelected(activity, primaryLauncher, secondaryLauncher, tertiaryLauncher, selectionCallback, listener, dialogInterface, i);
                break;
            // Reached only by mode 2, the only other value a constructor sets; a field whose
            // runtime type differs from its cast throws ClassCastException here, at click time.
            default:
                AttachmentUtilKt.onProfilePictureOptionSelected((ArrayList) this.secondary, (Activity) this.context, (ActivityResultLauncher) this.primary, (ActivityResultLauncher) this.tertiary, (ActivityResultLauncher) this.listener, (PlainMarker) this.callback, dialogInterface, i);
                break;
        }
    }
}
