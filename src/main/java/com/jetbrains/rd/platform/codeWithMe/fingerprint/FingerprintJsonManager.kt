package com.jetbrains.rd.platform.codeWithMe.fingerprint

import com.intellij.openapi.application.PathManager
import com.jetbrains.rd.platform.util.SecureRandomString
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path

/** Names a session, so that the host and a client can tell which logs belong to the same session. */
@Serializable
data class Fingerprint(val fingerprint: String)

/** Keeps the fingerprints of the sessions in a JSON file beside the logs. */
class FingerprintJsonManager {
  /** The fingerprint file of this process's sessions. */
  fun getProjectFingerprintFilePath(): Path = PathManager.getLogDir().resolve(SESSIONS_JSON)

  /** The fingerprints in [path]; with [createIfAbsent], a missing file is made with a new fingerprint. */
  fun getFingerprints(path: Path, createIfAbsent: Boolean): List<Fingerprint> {
    if (!Files.exists(path)) {
      if (!createIfAbsent) return emptyList()
      val created = listOf(Fingerprint(SecureRandomString.generate()))
      Files.createDirectories(path.parent)
      Files.writeString(path, Json.encodeToString(serializer, created))
      return created
    }
    return Json.decodeFromString(serializer, Files.readString(path))
  }

  companion object {
    const val SESSIONS_JSON: String = "sessions.json"
    private val serializer = ListSerializer(Fingerprint.serializer())
  }
}
