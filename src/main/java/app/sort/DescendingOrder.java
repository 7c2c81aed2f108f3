/*
 * Singleton ProgressDialogs subclass adding no members; INSTANCE is created once when the class
 * initializes.
 */
package app.sort;

import app.giphy.util.ProgressDialogs;

public final class DescendingOrder extends ProgressDialogs {
    public static final DescendingOrder INSTANCE;

    static {
        INSTANCE = new DescendingOrder();
    }
}
