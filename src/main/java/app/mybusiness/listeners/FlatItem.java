/*
 * Immutable pair of a data index and a view type.
 */
package app.mybusiness.listeners;

public final class FlatItem {

    public final int dataIndex;
    public final int viewType;

    public FlatItem(int first, int second) {
        this.dataIndex = first;
        this.viewType = second;
    }


}
