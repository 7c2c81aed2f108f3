/*
 * Calls asString on the FieldSignature once, in the constructor, and getName returns that stored
 * string on every call.
 */
package app.runtime;

import app.config2.FieldSignature;

public final class NameCacheOne extends ClipboardHelper {
    public final FieldSignature source;
    public final String name;

    public NameCacheOne(FieldSignature source) {
        this.source = source;
        this.name = source.asString();
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
