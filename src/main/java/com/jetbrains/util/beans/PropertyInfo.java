/*
 * Holds one bean property as four public final fields, each set once by the constructor from its
 * matching argument.
 */
package com.jetbrains.util.beans;

/** A bean property: its name, type and accessors. */
public final class PropertyInfo {
  public final String name;
  public final Class type;
  public final java.lang.reflect.Method getter;
  public final java.lang.reflect.Method setter;

  public PropertyInfo(String name, Class type, java.lang.reflect.Method getter, long key, java.lang.reflect.Method setter) {
    this.name = name;
    this.type = type;
    this.getter = getter;
    this.setter = setter;
  }
}
