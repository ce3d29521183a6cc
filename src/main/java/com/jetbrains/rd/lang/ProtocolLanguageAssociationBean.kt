package com.jetbrains.rd.lang

/** An association of a backend language with a frontend one, registered in plugin.xml. */
class ProtocolLanguageAssociationBean {
  var backendLanguage: String? = null
  var frontendLanguage: String? = null
  var isDefault: Boolean = false
}
