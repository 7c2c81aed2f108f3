/*
 * Declares two callbacks: one taking a logged pair, one signalling a failure.
 */
package app.contact.tasks;

import android.util.Pair;

public interface FqdnEventListener
{
    void onLog(Pair<?, ?> pair);
    void onFailure();
}
