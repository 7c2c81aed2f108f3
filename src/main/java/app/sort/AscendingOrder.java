/*
 * Singleton ProgressDialogs subclass with no members of its own; use INSTANCE.
 */
package app.sort;

import app.giphy.util.ProgressDialogs;

public final class AscendingOrder extends ProgressDialogs {
    public static final AscendingOrder INSTANCE;

    static {
        INSTANCE = new AscendingOrder();
    }
}
