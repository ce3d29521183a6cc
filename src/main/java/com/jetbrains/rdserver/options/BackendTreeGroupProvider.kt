package com.jetbrains.rdserver.options

import com.intellij.openapi.options.Configurable

/** The settings pages that a settings session's tree offers, looked up by id. */
internal class BackendTreeGroupProvider(private val storage: BackendConfigurablesStorage) {
  fun find(id: String): Configurable? = storage.getConfigurable(id)
}
