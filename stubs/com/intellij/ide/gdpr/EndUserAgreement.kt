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
