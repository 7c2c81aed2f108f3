/*
 * Resume state for VoipChannelDataProvider.updateFavoriteChannels; besides label and result it has
 * slots for a second provider, a Context, a Function1 and an ArrayList, none set here.
 * invokeSuspend stores the resumed value, sets label's sign bit and re-enters the method with
 * itself.
 */
package app.voip;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class UpdateFavoriteChannelsContinuation extends ContinuationImpl {
    public final VoipChannelDataProvider owner;
    public Object result;
    public int label;
    public VoipChannelDataProvider stateOwner;
    public Context context;
    public kotlin.jvm.functions.Function1 buffer;
    public ArrayList items;

    public UpdateFavoriteChannelsContinuation(VoipChannelDataProvider owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateFavoriteChannels(null, null, null, null, this);
    }
}
