/*
 * Static helpers for futures: attaching completion callbacks, collecting lists of futures,
 * wrapping plain values, binding a callback to a holder and chaining a transform. Callbacks and
 * transforms both work by registering a listener on the source future. For addCallback that
 * listener is a kind 0 TaskRunnable, which reads the finished result through getDone and
 * getUninterruptibly and reports it to the callback.
 */
package app.tasks;

import listenable.CallManager;

import checks.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures {
    public static final BeaconEntry NULL_FUTURE = new BeaconEntry(0);

    /**
     * callback.getClass() throws NullPointerException on a null callback before anything is
     * registered; the registered kind 0 TaskRunnable later reports the outcome through onSuccess
     * or onFailure on the given executor.
     */
    public static void addCallback(CallManager future, AcceptAllFilter callback, Executor executor) {
        callback.getClass();
        future.addListener(new TaskRunnable(0, future, callback), executor);
    }

    /**
     * Copies the collection into a new ArrayList and uses the direct executor; differs from
     * successfulAsList only by passing true instead of false.
     */
    public static AbstractVoipCall allAsList(Collection collection) {
        return new AbstractVoipCall(new ArrayList(collection), true, executor6.SensorAvailability.directExecutor());
    }

    /**
     * Requires a completed future, so the get inside getUninterruptibly returns without waiting;
     * the isDone result goes to Preconditions.checkState along with the message.
     */
    public static Object getDone(Future future) throws ExecutionException {
        boolean done = future.isDone();
        Preconditions.checkState("Future was expected to be done, " + future, done);
        return getUninterruptibly(future);
    }

    /**
     * Keeps calling get until it returns or throws something other than InterruptedException,
     * remembering any interrupt and restoring the thread's interrupt flag before returning or
     * rethrowing, so callers still see the interrupt.
     */
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        Object result;
        boolean interrupted = false;
        while (true) {
            try {
                result = future.get();
                break;
            } catch (InterruptedException interruptedException) {
                interrupted = true;
            } catch (Throwable th) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw th;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /**
     * A null value maps to the shared FutureValue.EMPTY instead of a new instance.
     */
    public static FutureValue immediateFuture(Object value) {
        if (value == null) {
            return FutureValue.EMPTY;
        }
        return new FutureValue(value, 0);
    }

    /**
     * A future that is already done is returned as is; only a pending one is wrapped.
     */
    public static CallManager wrapIfPending(CallManager future) {
        future.getClass();
        return future.isDone() ? future : app.location.filter.LocationFilter.runWithCallback(new app.callback.SwitchCallbackAdapter(future, 26));
    }

    /**
     * All three objects are null-checked first, so nothing is registered if any is null; with
     * shouldBind a TaskDispatcher over the future is also added as the holder's cancellation
     * listener on the direct executor.
     */
    public static void bindCallback(boolean shouldBind, CallManager future, adapters.ArchiveCoroutine holder, executors.CallbackExecutor executor) {
        future.getClass();
        holder.getClass();
        executor.getClass();
        addCallback(future, new app.db.contactgroup.TrackingParticipantHolder(holder), executor);
        if (shouldBind) {
            holder.addCancellationListener(new app.task.TaskDispatcher(future, 17), executor6.SensorAvailability.directExecutor());
        }
    }

    public static AbstractVoipCall successfulAsList(List list) {
        return new AbstractVoipCall(new ArrayList(list), false, executor6.SensorAvailability.directExecutor());
    }

    /**
     * The output is registered as a listener on the input and returned at once, before the input
     * has finished.
     */
    public static AddressWidget transform(CallManager future, AbiMatcher function, Executor executor) {
        AddressWidget output = new AddressWidget(function, future);
        future.addListener(output, executor);
        return output;
    }
}
