package app.mybusiness2;


/**
 * Keeps the template list fragment it was created for; declares no methods of its own. It is the
 * fragment's "all favorites removed" listener (FavoriteItemClickListener reads it), not a template
 * click listener.
 */
public final class FavoriteSourceListener {
    public final TemplateListFragment $source;

    public FavoriteSourceListener(TemplateListFragment templateListFragment) {
        this.$source = templateListFragment;
    }
}
