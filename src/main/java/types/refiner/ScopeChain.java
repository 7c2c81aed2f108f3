/*
 * Immutable linked chain where each node pairs a MediaUri with its parent node.
 */
package types.refiner;

import typesystem.MediaUri;

public final class ScopeChain {
    public final MediaUri file;
    public final ScopeChain parent;

    public ScopeChain(MediaUri uri, ScopeChain scopeChain) {
        this.file = uri;
        this.parent = scopeChain;
    }
}
