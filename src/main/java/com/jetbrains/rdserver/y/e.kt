package com.jetbrains.rdserver.y

import com.intellij.openapi.project.Project
import com.jetbrains.rdserver.links.LinkPublisher

/** The links of one project, published through the host's [LinkPublisher]. */
class e private constructor() {
  fun G(httpLink: String, gatewayLink: String) = LinkPublisher.getInstance().publishLinks(httpLink, gatewayLink)

  object O {
    fun G(project: Project): e = e()
  }
}
