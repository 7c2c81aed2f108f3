/*
 * Holds one constant set of two kotlin.internal annotation names, NoInfer and Exact, built with
 * ArrayUtils.setOf.
 */
package app.rendering;

import app.util6.ArrayUtils;

import names.FqName;

import java.util.Set;

public abstract class TypeAnnotations {
    public static final Set TYPE_ANNOTATIONS = ArrayUtils.setOf(new FqName[]{
            new FqName("kotlin.internal.NoInfer"),
            new FqName("kotlin.internal.Exact")
    });
}
