/*
 * Captures the arguments for MyBusinessManager.handleProcessUpdateSuccess so the call can be
 * handed over as a Kotlin Function0 and run later, when invoke is called.
 */
package app.mybusiness;

import android.content.Context;

import kotlin.Unit;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Function0 invoking {@link MyBusinessManager#handleProcessUpdateSuccess}.
 */

public final class ProcessDuplicationInvoker implements Function0 {

    public final MyBusinessManager manager;
    public final Context context;
    public final String templateUuid;
    public final String processUuid;
    public final String attachmentKey;
    public final List excludedKeys;
    public final List processAttachments;
    public final List additionalAttachments;

    /**
     * Every value is stored as given and the lists are held by reference, so changes made to them
     * before invoke are seen by the call.
     */
    public ProcessDuplicationInvoker(MyBusinessManager manager, Context context,
                                     String templateUuid, String processUuid,
                                     String attachmentKey, List excludedKeys,
                                     List processAttachments, List additionalAttachments) {
        this.manager = manager;
        this.context = context;
        this.templateUuid = templateUuid;
        this.processUuid = processUuid;
        this.attachmentKey = attachmentKey;
        this.excludedKeys = excludedKeys;
        this.processAttachments = processAttachments;
        this.additionalAttachments = additionalAttachments;
    }

    @Override
    public final Object invoke() {
        // The captured values are passed in constructor order. Nothing stops invoke from being
        // called more than once, and each call repeats the update.
        this.manager.handleProcessUpdateSuccess(this.context, this.templateUuid,
                this.processUuid, this.attachmentKey, this.excludedKeys,
                this.processAttachments, this.additionalAttachments);

        // Returns Unit.INSTANCE to satisfy the Function0 contract, since the wrapped call
        // returns nothing.
        return Unit.INSTANCE;
    }
}
