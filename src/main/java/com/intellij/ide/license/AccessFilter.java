/*
 * Declares five filter checks over a name, value, owner and long key; each defaults to true, so an
 * implementation overrides only the checks it needs.
 */
package com.intellij.ide.license;

import org.jetbrains.annotations.Nullable;

interface AccessFilter {
    default boolean acceptEntry(@Nullable final String name, final String value, final long key) {
        return true;
    }
    
    default boolean acceptKey(final String name, final long key) {
        return true;
    }
    
    default boolean acceptValue(final long key, final String value) {
        return true;
    }
    
    default boolean acceptName(@Nullable final String name, final long key) {
        return true;
    }
    
    default boolean acceptOwner(@Nullable final long key, @Nullable final String owner) {
        return true;
    }
}
