package com.jetbrains.rd.lang

import com.intellij.lang.Language
import com.jetbrains.rd.ide.model.RdLanguage

/** Maps the backend's languages to the frontend's and back. */
interface ProtocolLanguageManager {
  fun toRdLanguage(language: Language): RdLanguage?
  fun toIdeaLanguage(rdLanguage: RdLanguage): Language?

  /** Maps the languages to each other; a default association replaces an earlier one, another one only fills a gap. */
  fun addAssociation(backendLanguageId: String, frontendLanguageId: String, isDefault: Boolean)
}
