/*
 * Holds one Dialog in a static field shared across the whole process.
 */
package app.mybusiness.listeners;

import android.app.Dialog;

public abstract class DialogHolder {

    public static Dialog dialog;
}
