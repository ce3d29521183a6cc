package com.jetbrains.gateway.ssh

/** The operating system of a remote host, and how its paths are written. */
data class RemoteHostSystemSettings(val osName: String, val isWindows: Boolean)

/** A remote host, as the deploy wizard reaches its file system. */
interface HighLevelHostAccessor {
  val systemSettings: RemoteHostSystemSettings
  suspend fun getHomeDir(): String

  /** The canonical form of an absolute path, or null when nothing is there. */
  suspend fun canonicalPath(path: String): String?
  suspend fun isDirectory(path: String): Boolean

  /** The names of a folder's entries, or null when it is no folder. */
  suspend fun listDirectory(path: String): List<String>?
}

fun HighLevelHostAccessor.remoteHostSystemSettings(): RemoteHostSystemSettings = systemSettings

/** The kind of file-system entries to list. */
enum class FileSystemItem { Directory, Any }

enum class IntelliJPlatformProduct(val platformPrefix: String, val ideName: String, val productCode: String) {
  IDEA("idea", "IDEA", "IU"),
}

enum class IdeStatus { DOWNLOAD, ALREADY_INSTALLED }

/** Where a build of an IDE can be downloaded. */
data class IdeDownload(val link: String)

/** A build of an IDE the host could run: to download, or installed at [pathOnHost]. */
data class IdeWithStatus(val product: IntelliJPlatformProduct, val buildNumber: String, val status: IdeStatus, val download: IdeDownload?,
                         val pathOnHost: String?, val presentableVersion: String, val releaseDate: String?)

data class IdeInfo(val product: IntelliJPlatformProduct, val build: String)

data class InstalledIde(val product: IntelliJPlatformProduct, val build: String, val pathToIde: String)

/** What the wizard knows about the deployment so far. */
sealed class HostDeployInputs {
  /** The host's worker is deployed; the project and the IDE are still to choose. */
  class WithDeployedWorker : HostDeployInputs() {
    fun upgrade(remoteProjectPath: String, deployTarget: com.jetbrains.gateway.ssh.deploy.DeployTargetInfo): HostDeployInputs =
      FullySpecified(remoteProjectPath, deployTarget)
  }

  /** Everything to start the IDE on the host with the project. */
  data class FullySpecified(val remoteProjectPath: String, val deployTarget: com.jetbrains.gateway.ssh.deploy.DeployTargetInfo) : HostDeployInputs()
}

/** The state a deploy wizard's stages share: the host, and the deployment chosen so far. */
abstract class HostDeployContext<T> {
  var hostAccessor: HighLevelHostAccessor? = null
  var deployData: HostDeployInputs? = null
}
