/*
 * Wraps a call to ChannelMenuBuilder.execute as a one-argument Kotlin function. invoke takes the
 * Continuation passed in and forwards it along with the database object, the key set and the
 * eleven stored functions, then returns whatever execute returns. All other arguments are fixed at
 * construction, so each invoke repeats the same call with only the continuation changing.
 */
package app.message.db;

import java.util.Set;

import app.activity.ChannelMenuBuilder;
import app.audio.ContinuationTask;
import app.conversation.DispatchingMapper;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import app.messaging2.ActionDispatcher;

public final class MessageQueryAction implements Function1 {
    public final AccountAvailabilityCallback database;
    public final Set keys;
    /**
     * Fields are typed as Function1 or Function2, but the constructor accepts only
     * ActionDispatcher, DispatchingMapper and ContinuationTask. The casts in invoke therefore
     * match the types each field was given.
     */
    public final Function1 transformC;
    public final Function1 transformD;
    public final Function1 transformE;
    public final Function1 transformF;
    public final Function1 transformG;
    public final Function1 transformH;
    public final Function1 transformI;
    public final Function1 transformJ;
    public final Function1 transformK;
    public final Function2 transformL;

    public MessageQueryAction(AccountAvailabilityCallback database, Set keys, ActionDispatcher transformC, DispatchingMapper transformD, DispatchingMapper transformE, ActionDispatcher transformF, ActionDispatcher transformG, ActionDispatcher transformH, ActionDispatcher transformI, ActionDispatcher transformJ, DispatchingMapper transformK, ContinuationTask transformL) {
        this.database = database;
        this.keys = keys;
        this.transformC = transformC;
        this.transformD = transformD;
        this.transformE = transformE;
        this.transformF = transformF;
        this.transformG = transformG;
        this.transformH = transformH;
        this.transformI = transformI;
        this.transformJ = transformJ;
        this.transformK = transformK;
        this.transformL = transformL;
    }

    @Override
    public final Object invoke(Object continuation) {
        // The argument must be a Continuation; anything else fails this cast before execute is
        // reached.
        Continuation result = (Continuation) continuation;
        AccountAvailabilityCallback database = this.database;

        ActionDispatcher transformC = (ActionDispatcher) this.transformC;
        DispatchingMapper transformD = (DispatchingMapper) this.transformD;
        DispatchingMapper transformE = (DispatchingMapper) this.transformE;
        ActionDispatcher transformF = (ActionDispatcher) this.transformF;
        ActionDispatcher transformG = (ActionDispatcher) this.transformG;
        ActionDispatcher transformH = (ActionDispatcher) this.transformH;
        ActionDispatcher transformI = (ActionDispatcher) this.transformI;
        ActionDispatcher transformJ = (ActionDispatcher) this.transformJ;
        DispatchingMapper transformK = (DispatchingMapper) this.transformK;
        ContinuationTask transformL = (ContinuationTask) this.transformL;
        // Arguments go to execute in constructor order, with the key set and the continuation
        // passed through as received.
        return ChannelMenuBuilder.execute(database, keys, transformC, transformD, transformE, transformF, transformG, transformH, transformI, transformJ, transformK, transformL, result);
    }
}
