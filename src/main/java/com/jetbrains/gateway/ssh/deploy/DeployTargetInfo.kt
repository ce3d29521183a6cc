/*
 * Covers three cases: a download from a URI, a copy of a local file, or an IDE already on the
 * host. The first two may carry a null install folder. Because the class is sealed, a when over it
 * covers these cases without an else branch.
 */
package com.jetbrains.gateway.ssh.deploy

import com.jetbrains.gateway.ssh.IdeInfo
import com.jetbrains.gateway.ssh.InstalledIde
import com.jetbrains.gateway.ssh.util.IdeInstallDir
import java.net.URI
import java.nio.file.Path

/** Where the IDE for the host comes from. */
sealed class DeployTargetInfo {
  data class DeployWithDownload(val uri: URI, val installDir: IdeInstallDir?, val ideInfo: IdeInfo?) : DeployTargetInfo()
  data class DeployFromLocalFile(val path: Path, val installDir: IdeInstallDir?) : DeployTargetInfo()
  data class NoDeploy(val path: String, val installedIde: InstalledIde) : DeployTargetInfo()
}
