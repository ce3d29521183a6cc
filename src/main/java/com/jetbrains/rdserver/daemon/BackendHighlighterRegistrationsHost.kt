package com.jetbrains.rdserver.daemon

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.jetbrains.ide.model.highlighterRegistration.TextAttributesKeyModel
import java.util.concurrent.ConcurrentHashMap

/** Registers the host's highlighting keys with the client. */
class BackendHighlighterRegistrationsHost {
  companion object {
    private val models = ConcurrentHashMap<String, TextAttributesKeyModel>()

    /** The key's model, with the models of the keys it falls back to; cached by the key's name when allowed. */
    fun getTextAttributesKeyModel(key: TextAttributesKey, allowCaching: Boolean): TextAttributesKeyModel {
      models[key.externalName]?.let { if (allowCaching) return it }
      val model = TextAttributesKeyModel(key.externalName, key.fallbackAttributeKey?.let { getTextAttributesKeyModel(it, allowCaching) })
      if (allowCaching) models[key.externalName] = model
      return model
    }
  }
}
