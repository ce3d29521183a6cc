// Stand-in for the host platform: com.intellij.openapi.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
