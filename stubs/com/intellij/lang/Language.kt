// Stand-in for the host platform: com.intellij.lang.
package com.intellij.lang

import java.util.concurrent.CopyOnWriteArrayList

/** A language the host knows, registered by its id when made. */
open class Language(val id: String) {
  init {
    registered.add(this)
  }

  override fun toString(): String = "Language: $id"

  companion object {
    private val registered = CopyOnWriteArrayList<Language>()

    @JvmStatic fun getRegisteredLanguages(): Collection<Language> = registered.toList()
    @JvmStatic fun findLanguageByID(id: String?): Language? = registered.firstOrNull { it.id == id }
  }
}
