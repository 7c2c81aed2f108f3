/*
 * Holds one raw-typed, mutable ArrayList, created empty and never replaced.
 */
package app.voip.ui;

import java.util.ArrayList;

public final class ListHolder {
           public final ArrayList items = new ArrayList<>();
        }
