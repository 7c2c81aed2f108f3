/*
 * Abstract base type joining Android's ListAdapter and Filterable contracts, adding no members.
 */
package app.attachment2;

import android.widget.Filterable;
import android.widget.ListAdapter;

public abstract class FilterableListAdapter implements ListAdapter, Filterable {

}
