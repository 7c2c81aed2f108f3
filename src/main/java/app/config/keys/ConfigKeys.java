/*
 * Builds, once at class load, an insertion-ordered set of KeyValue entries made from six Keys
 * names, plus one separate KeyValue for the standalone name. Both are shared static constants.
 */
package app.config.keys;

import app.names.KeyValue;
import app.names.QualifiedName;
import app.registry.Keys;
import app.util6.ArrayUtils2;

import java.util.LinkedHashSet;

public abstract class ConfigKeys {
    public static final LinkedHashSet keys;
    public static final KeyValue primaryKey;

    static {
        Iterable iterable = ArrayUtils2.asList(new QualifiedName[]{Keys.FIRST_SPECIAL, Keys.SECOND_SPECIAL, Keys.THIRD_SPECIAL, Keys.FOURTH_SPECIAL, Keys.FIFTH_SPECIAL, Keys.SIXTH_SPECIAL});
        // The set keeps the order of the array above, so iteration gives the six keys in the order
        // listed.
        LinkedHashSet set = new LinkedHashSet<>();
        for (QualifiedName name : (Iterable<QualifiedName>) iterable) {
            set.add(KeyValue.of(name));
        }
        keys = set;
        primaryKey = KeyValue.of(Keys.STANDALONE);
    }
}
