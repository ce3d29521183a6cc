// Stand-in for the host platform: com.intellij.model.Pointer.
package com.intellij.model

/** Points at an object across changes of the model; dereferencing gives it back, or null when it is gone. */
interface Pointer<out T> {
  fun dereference(): T?
}
