// Stand-in for the host platform: com.intellij.pom.Navigatable.
package com.intellij.pom

/** Something the user can go to. */
interface Navigatable {
  fun canNavigate(): Boolean
  fun navigate(requestFocus: Boolean)
}
