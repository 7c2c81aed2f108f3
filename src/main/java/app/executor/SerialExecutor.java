/*
 * A queue and a single active slot, both guarded by the instance lock, decide when the next
 * wrapped task is handed to the underlying executor.
 */
package app.executor;

import app.tasks.PostedTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs submitted tasks one after another on the wrapped executor. */
public final class SerialExecutor implements Executor {
  public final Executor executor;
  public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

  public Runnable active;

  public SerialExecutor(Executor executor) {
    this.executor = executor;
  }

  @Override
  public synchronized void execute(Runnable r) {
    tasks.offer(new PostedTask(this, r, false, 23));
    // A new submission starts work only when nothing is active; otherwise it waits in the queue.
    if (active == null) {
      scheduleNext();
    }
  }

  public synchronized void scheduleNext() {
    if ((active = tasks.poll()) != null) {
      executor.execute(active);
    }
  }
}
