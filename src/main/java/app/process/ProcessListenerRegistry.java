/*
 * A lazily created single registry whose notify methods send each process or network event to
 * every entry of the listeners set. Every notify method casts the Object-typed listeners field to
 * HashSet<OnProcessUpdateListener>, so it must hold such a set first; the int constructor provides
 * one. Most notify methods post one task per listener to TaskExecutor. The process-list and
 * ownership notifications instead call listeners directly on the calling thread.
 */
package app.process;

import android.content.Context;

import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener;
import com.dormeren.smartms.lib.core.data.item.ProcessItem;

import app.timer.TaskExecutor;

import java.util.HashSet;

/**
 * The registry of the process update listeners: getInstance gives the one instance, whose
 * listeners field holds the registered OnProcessUpdateListener set; the notify methods hand each
 * process event to every listener.
 */
public final class ProcessListenerRegistry {
  /**
   * Set by getInstance on first use and kept from then on.
   */
  public static ProcessListenerRegistry instance;
  public Object listeners;
  public Object delegate;

  public ProcessListenerRegistry(Object listeners, Object delegate) {
    this.listeners = listeners;
    this.delegate = delegate;
  }

  /**
   * The null check and the creation share the class lock, so concurrent first calls still create a
   * single instance.
   */
  public static ProcessListenerRegistry getInstance() {
    synchronized (ProcessListenerRegistry.class) {
      if (instance == null) {
        instance = new ProcessListenerRegistry(0);
      }
    }
    return instance;
  }

  /**
   * Type 0 becomes event code 1 in ProcessEventRunnable. State changes use type 2, which gives
   * code 2, and completion uses type 1, which gives code 3.
   */
  public void notifyProcessStarted(Context context, String processId, String processTypeId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessEventRunnable(listener, context, processId, processTypeId, 0));
    }
  }

  public void notifyProcessStateChanged(Context context, String processId, String processTypeId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessEventRunnable(listener, context, processId, processTypeId, 2));
    }
  }

  public void notifyProcessCompleted(Context context, String processId, String processTypeId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessEventRunnable(listener, context, processId, processTypeId, 1));
    }
  }

  /**
   * Each listener gets its own NetworkStateTask carrying both flags.
   */
  public void notifyNetworkStateChanged(boolean isConnected, boolean isReachable) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new NetworkStateTask(listener, isConnected, isReachable));
    }
  }

  /**
   * Unlike the posted notifications, this calls each listener synchronously on the caller's thread
   * and skips null entries itself.
   */
  public void notifyProcessListReceived() {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      if (listener != null) {
        listener.processListReceived();
      }
    }
  }

  public void notifyOwnedRevoked(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      if (listener != null) {
        listener.processOwnedRevoked(processId);
      }
    }
  }

  /**
   * The ProcessIdTask codes are 0 canceled, 1 aborted, 2 stopped, 3 failed, 4 paused and 5
   * resumed.
   */
  public void notifyProcessAborted(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 1));
    }
  }

  public void notifyProcessStopped(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 2));
    }
  }

  public void notifyProcessPaused(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 4));
    }
  }

  public void notifyProcessResumed(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 5));
    }
  }

  public void notifyProcessFailed(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 3));
    }
  }

  public void notifyProcessCanceled(String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessIdTask(listener, processId, 0));
    }
  }

  public void notifyProcessItemUpdated(Context context, ProcessItem processItem) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessItemTask(listener, context, processItem, 0));
    }
  }

  public void notifyProcessRemoved(Context context, String processId) {
    for (OnProcessUpdateListener listener : (HashSet<OnProcessUpdateListener>) listeners) {
      TaskExecutor.post(new ProcessEventTask(listener, context, processId, 1));
    }
  }

  /**
   * Takes delegate first. The boolean is never read and only sets this overload apart from the
   * two-Object one.
   */
  public ProcessListenerRegistry(Object delegate, Object listeners, boolean swapped) {
    this.delegate = delegate;
    this.listeners = listeners;
  }

  /**
   * Every kind gives two empty HashSets, the shape the notify methods expect.
   */
  public ProcessListenerRegistry(int kind) {
    listeners = new HashSet<>();
    delegate = new HashSet<>();
  }

  /**
   * Both fields stay null here, so listeners must be set to a HashSet before any notify method
   * runs.
   */
  public ProcessListenerRegistry() {}
}
