/*
 * Immutable holder for a single int index fixed at construction.
 */
package app.coroutines3;

public final class IndexHolder {

    public final int index;

    public IndexHolder(int value) {
        this.index = value;
    }

}
