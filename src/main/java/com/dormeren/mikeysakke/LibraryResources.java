package com.dormeren.mikeysakke;

/**
 * Holder class with a private constructor, so no instance can be created.
 */
public final class LibraryResources {
    // Not meant to be instantiated
    private LibraryResources() {
    }
}
