/*
 * Matches a class name only when it exactly equals one of the names given at construction.
 */
package com.dormeren.smartms.lib.template.serialization;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class FullClassNameMatcher implements ClassNameMatcher {

    private final Set<String> classesSet;

    public FullClassNameMatcher(String... acceptedClasses) {
        // The names are copied into a read-only set, so what matches is fixed after construction,
        // and duplicate names collapse to one entry.
        classesSet = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(acceptedClasses)));
    }

    @Override
    public boolean matches(String className) {
        return classesSet.contains(className); // match exactly acceptedClasses names
    }

}
