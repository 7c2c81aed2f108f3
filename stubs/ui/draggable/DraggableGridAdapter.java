package ui.draggable;

/**
 * Stand-in for the adapter interface of the DynamicGrid drag-and-drop grid library
 * (org.askerov.dynamicgrid DynamicGridAdapterInterface), which no registry serves;
 * StableIdListAdapter is that library's adapter base. Nothing in the project calls its members.
 */
public interface DraggableGridAdapter {
}
