/*
 * Runs as a Kotlin suspend lambda that turns one Attachment into a preview result by calling the
 * AttachmentFactory handler for its subtype. The coroutine machinery calls invoke, which builds a
 * fresh task through create and runs invokeSuspend on it with Unit. The body never suspends, so
 * the handler's return value, or null, is the lambda's result. The context, attachment and
 * compress flag are fixed at construction and carried into every copy.
 */
package app.attachment;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.content.Context;

import kotlin.ResultKt;
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment;

import actions.AttachmentAction;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.io.IOException;

public final class AttachmentPreviewTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Attachment attachment;
    public final Context context;
    public final boolean compress;

    public AttachmentPreviewTask(Context context, Continuation completion, Attachment attachment, boolean compress) {
        // Arity 2 matches the Function2 interface, whose two arguments are the coroutine scope and
        // the completion continuation.
        super(2, completion);
        this.attachment = attachment;
        this.context = context;
        this.compress = compress;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The incoming value is ignored and only the completion changes, so each started coroutine
        // gets its own task with the same attachment, context and flag.
        return new AttachmentPreviewTask(context, completion, attachment, compress);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The first argument is cast to CoroutineScope, so calling invoke with anything else
        // throws ClassCastException before any handler runs.
        return ((AttachmentPreviewTask)create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons $suspendCoroutineUninterceptedOrReturn = CoroutineSingletons.COROUTINE_SUSPENDED;
        // If the value passed in is a failed Result, its exception is rethrown here and no handler
        // runs.
        ResultKt.throwOnFailure($result);
        try {
            Attachment data = this.attachment;
            // The checks run in this order and the first matching subtype wins. The Audio,
            // Location, AudioClip, Calendar, Setting, Link and VoiceMail handlers do not take the
            // compress flag.
            if (data instanceof Attachment.Image) {
                return AttachmentFactory.instance.handleImageAttachment(this.context, (Attachment.Image)data, this.compress);
            } else if (data instanceof Attachment.Video) {
                return AttachmentFactory.instance.handleVideoAttachment(this.context, (Attachment.Video)data, this.compress);
            } else if (data instanceof Attachment.Audio) {
                return AttachmentFactory.instance.handleAudioAttachment(this.context, (Attachment.Audio)data);
            } else if (data instanceof Attachment.Gif) {
                return AttachmentFactory.instance.handleGifAttachment(this.context, (Attachment.Gif)data, this.compress);
            } else if (data instanceof Attachment.File) {
                return AttachmentFactory.instance.handleFileAttachment(this.context, (Attachment.File)data, this.compress);
            } else if (data instanceof Attachment.Location) {
                return AttachmentFactory.instance.handleLocationAttachment(this.context, (Attachment.Location)data);
            } else if (data instanceof Attachment.Contact) {
                // Contact handling also builds an AttachmentAction with kind 1 from the same
                // context and attachment, and passes it to the factory as the third argument.
                AttachmentAction cb = new AttachmentAction(1, this.context, data);
                return AttachmentFactory.instance.handleContactAttachment(this.context, (Attachment.Contact)data, cb);
            } else if (data instanceof Attachment.AudioClip) {
                return AttachmentFactory.instance.handleAudioClipAttachment(this.context, (Attachment.AudioClip)data);
            } else if (data instanceof Attachment.Calendar) {
                return AttachmentFactory.instance.handleCalendarAttachment(this.context, (Attachment.Calendar)data);
            } else if (data instanceof Attachment.Setting) {
                return AttachmentFactory.instance.handleSettingAttachment(this.context, (Attachment.Setting)data);
            } else if (data instanceof Attachment.Link) {
                // Link is handled through the static method on AttachmentFactory, not through its
                // instance.
                return AttachmentFactory.handleLinkAttachment(this.context, (Attachment.Link)data);
            } else if (data instanceof Attachment.VoiceMail) {
                return AttachmentFactory.instance.handleVoiceMailAttachment(this.context, (Attachment.VoiceMail)data);
            }

            // An attachment of any other subtype, or a null attachment, falls through every
            // instanceof check and yields null.
            return null;
        } catch (IOException e) {
            // An IOException from any handler is caught and also yields null, which is the same
            // result as an unmatched subtype.
            return null;
        }
    }
}
