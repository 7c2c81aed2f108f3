package app.mybusiness2;

import app.mybusiness.listeners.TemplateClickListener;

/**
 * Keeps the template list fragment it was created for; declares no methods of its own.
 */
public final class FavoriteSourceListener implements TemplateClickListener {
    public final TemplateListFragment $source;

    public FavoriteSourceListener(TemplateListFragment templateListFragment) {
        this.$source = templateListFragment;
    }
}
