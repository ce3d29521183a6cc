package com.jetbrains.util.beans;

/** Marks a property whose value is masked in a description. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.METHOD)
public @interface Marker {
}
