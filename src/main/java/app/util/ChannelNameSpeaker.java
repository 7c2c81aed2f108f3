/*
 * Coroutine body that announces a voice channel's display name for a group. It looks the channel
 * up and logs the name, then either passes it to EventLogger.speak at once or, when the session
 * has not started yet, registers a one-time subscription to the session-started event that carries
 * the name. create and invoke rebuild the lambda with the same captured context, group id, session
 * flag and session id for each new continuation, and invokeSuspend finishes without suspending.
 */
package app.util;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi;
import com.dormeren.smartms.lib.core.api_ktx.call.voipchannels.model.STWVoipChannel;

import app.dispatch3.FilterPredicate;
import app.async.tasks.DownloadUrlSource;
import kotlin.Unit;
import app.speech.EventLogger;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import logging.LogHelper;
import kotlin.ResultKt;

public final class ChannelNameSpeaker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context $context;
    public final String $groupId;
    public final String $sessionId;
    public final boolean $sessionStarted;

    public ChannelNameSpeaker(Context context, String groupId, boolean sessionStarted, String sessionId, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
        this.$groupId = groupId;
        this.$sessionStarted = sessionStarted;
        this.$sessionId = sessionId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ChannelNameSpeaker(this.$context, this.$groupId, this.$sessionStarted, this.$sessionId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ChannelNameSpeaker) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        STWVoipChannel voipChannel = STWCallApi.INSTANCE.getVoipChannelByGroupId(this.$context, this.$groupId);
        // An unknown group id gives a null name, and that null is still logged.
        String channelDisplayName = voipChannel != null ? voipChannel.getChannelDisplayName() : null;
        LogHelper.logValue("channelName = ", channelDisplayName, STWLoggerHelper.LOGGER,
                Pair.create("VoipCallUtilKt", "channelNameToSpeech"), "VOIP");
        // In the not-started branch the name goes to the subscription even when null, with the
        // session id placed in the FilterPredicate; the started branch speaks only a non-null
        // name.
        if (!this.$sessionStarted) {
            // wait for the session to start before announcing the channel name
            STWCallApi.INSTANCE.subscribeForSingle("voip.session.state_started", new FilterPredicate(this.$sessionId, 1), new DownloadUrlSource(channelDisplayName, 1));
        } else if (channelDisplayName != null) {
            EventLogger.speak(channelDisplayName);
        }
        return Unit.INSTANCE;
    }
}
