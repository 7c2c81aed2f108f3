package app.mybusiness.listeners;

/**
 * Immutable pair of ints, both fixed at construction.
 */
public final class FlatItem {

    public final int first;
    public final int second;

    public FlatItem(int first, int second) {
        this.first = first;
        this.second = second;
    }


}
