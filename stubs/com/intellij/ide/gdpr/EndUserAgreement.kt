// Stand-in for the host platform: com.intellij.ide.gdpr, the user agreements and the versions the user accepted.
package com.intellij.ide.gdpr

import com.intellij.openapi.application.PathManager
import java.nio.file.Files

/** An agreement's version, major.minor; the unknown one is below every other. */
data class Version(val major: Int, val minor: Int) {
  fun isUnknown(): Boolean = major < 0
  override fun toString(): String = "$major.$minor"

  companion object {
    @JvmField val UNKNOWN = Version(-1, -1)
    @JvmStatic fun fromString(text: String?): Version =
      text?.trim()?.split('.')?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 2 }?.let { Version(it[0], it[1]) } ?: UNKNOWN
  }
}

/** Keeps each agreement's accepted version and text under the config folder. */
object EndUserAgreement {
  private fun file(name: String) = PathManager.getConfigDir().resolve("agreements").resolve(name)

  @JvmStatic fun getAcceptedVersion(agreementCode: String): Version =
    Version.fromString(file("$agreementCode.accepted").takeIf(Files::exists)?.let(Files::readString))

  @JvmStatic fun updateContent(agreementCode: String, content: String) {
    val target = file("$agreementCode.html")
    Files.createDirectories(target.parent)
    Files.writeString(target, content)
  }
}

/** A consent the user may give: its id, name and text, and whether it was accepted. */
class Consent(val id: String, val name: String, val text: String, val isAccepted: Boolean)

/** The consents the product asks for; the stand-in's product asks for none. */
object ConsentOptions {
  @JvmStatic fun getInstance(): ConsentOptions = this
  @JvmStatic fun condEAPFeedbackConsent(): java.util.function.Predicate<Consent> = java.util.function.Predicate { it.id.startsWith("eap.feedback") }

  /** The consents that the condition holds for, and whether the user must confirm them. */
  fun getConsents(condition: java.util.function.Predicate<Consent>): com.intellij.openapi.util.Pair<List<Consent>, Boolean> =
    com.intellij.openapi.util.Pair.create(emptyList<Consent>().filter { condition.test(it) }, false)
}
