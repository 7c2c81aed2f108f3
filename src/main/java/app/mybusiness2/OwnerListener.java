/*
 * Adapts a TemplateListFragment to OwnerCallback by holding it as owner; no methods are declared
 * here.
 */
package app.mybusiness2;

import app.mybusiness.listeners.OwnerCallback;

public final class OwnerListener implements OwnerCallback {
    public final TemplateListFragment owner;

    public OwnerListener(TemplateListFragment templateListFragment) {
        this.owner = templateListFragment;
    }
}
