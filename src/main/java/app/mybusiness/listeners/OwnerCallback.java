package app.mybusiness.listeners;

/**
 * The "all favorites removed" listener of a favorite process view
 * (MyBusinessFavoriteProcessViewKt.allFavoriteRemovedListener): the template list fragment sets an
 * app.mybusiness2.OwnerListener holding itself, and FavoriteItemClickListener hides the fragment's
 * favorites section through it once the last favorite is gone. It declares no members: the
 * listener is read for the fragment it holds.
 */
public interface OwnerCallback {
}
