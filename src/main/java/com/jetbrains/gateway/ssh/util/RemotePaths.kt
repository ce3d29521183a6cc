package com.jetbrains.gateway.ssh.util

import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.SshConnectionService
import com.jetbrains.gateway.GatewayBundle
import com.jetbrains.gateway.ssh.FileSystemItem
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import kotlinx.coroutines.runBlocking

/** A path on the remote host, written the host's way. */
data class RemotePath(val rawValue: String)

fun HighLevelHostAccessor.makeRemotePath(path: String): RemotePath =
  RemotePath(if (systemSettings.isWindows) path.replace('/', '\\') else path.replace('\\', '/'))

/** A checked path: the error, or the path as the host resolves it. */
data class PathValidationResult(val errorMessage: String?, val pathOrNull: RemotePath?)

private suspend fun expandHome(path: String, accessor: HighLevelHostAccessor): String =
  if (path == "~" || path.startsWith("~/")) accessor.getHomeDir() + path.removePrefix("~") else path

/** The path resolved on the host, when it exists there. */
suspend fun resolvePath(path: String, accessor: HighLevelHostAccessor): PathValidationResult {
  val canonical = accessor.canonicalPath(expandHome(path, accessor))
    ?: return PathValidationResult(GatewayBundle.message("ssh.path.not.found", path), null)
  return PathValidationResult(null, accessor.makeRemotePath(canonical))
}

/** A path is valid when it is given and exists on the host. */
suspend fun validateRemotePath(path: String, accessor: HighLevelHostAccessor): PathValidationResult =
  if (path.isBlank()) PathValidationResult(GatewayBundle.message("ssh.path.empty"), null) else resolvePath(path.trim(), accessor)

/** The entries under [basePath] down to [depth] levels, of the [kind] asked for, but for those whose names match [excluded]. */
suspend fun listFilesAndDirsOnRemote(basePath: String, excluded: String, depth: Int, kind: FileSystemItem, accessor: HighLevelHostAccessor): List<String> {
  val skip = Regex(excluded)
  val result = mutableListOf<String>()
  suspend fun walk(dir: String, level: Int) {
    for (name in accessor.listDirectory(dir).orEmpty().sorted()) {
      if (skip.matches(name)) continue
      val path = dir.trimEnd('/') + "/" + name
      val isDirectory = accessor.isDirectory(path)
      if (kind == FileSystemItem.Any || isDirectory) result += path
      if (isDirectory && level < depth) walk(path, level + 1)
    }
  }
  walk(expandHome(basePath, accessor), 1)
  return result
}

/** Where an IDE is installed on the host, under the user's home. */
data class IdeInstallDir(val path: RemotePath) {
  companion object {
    private const val DEFAULT_DIR = ".remote-dev/dist"

    fun create(remotePath: RemotePath, home: String): IdeInstallDir = IdeInstallDir(remotePath)
    fun getDefault(home: String): IdeInstallDir = IdeInstallDir(RemotePath("$home/$DEFAULT_DIR"))
  }
}

/**
 * Completes remote paths: the folder of the typed prefix is resolved and listed on the host once, and its entries that begin with
 * the prefix are offered.
 */
class SimpleRemoteFSTreeCache(private val lister: suspend (String, Boolean) -> List<String>?, private val foldersOnly: Boolean,
                              private val resolver: suspend (String) -> String) : TextFieldWithAutoCompletionListProvider<String>() {
  private val listings = java.util.concurrent.ConcurrentHashMap<String, List<String>>()

  override fun getItems(prefix: String): Collection<String> {
    val folder = prefix.substringBeforeLast('/', "")
    val entries = listings.getOrPut(folder) {
      runBlocking {
        // The host lists the resolved folder; its entries are offered as the folder was typed: "~/src/app" for "~/src/"
        val resolved = resolver(folder.ifEmpty { "/" })
        lister(resolved, foldersOnly).orEmpty().map { folder + it.removePrefix(resolved.trimEnd('/')) }
      }
    }
    return entries.filter { it.startsWith(prefix) }
  }
}

/** How a connection check went. */
data class SshConnectStatus(val isSucceeded: Boolean, val errorMessage: String?)

object SshConnectionCheckUtil {
  /** Connects to the host with the credentials and closes the connection again. */
  suspend fun checkConnectionAndAuthenticate(credentials: RemoteCredentials): SshConnectStatus = checkConnectionAndAuthenticateNoProgress(credentials)

  suspend fun checkConnectionAndAuthenticateNoProgress(credentials: RemoteCredentials): SshConnectStatus =
    try {
      SshConnectionService.getInstance().connect(credentials).close()
      SshConnectStatus(true, null)
    }
    catch (e: java.io.IOException) {
      SshConnectStatus(false, e.message)
    }
}
