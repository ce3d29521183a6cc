package com.jetbrains.rdserver.links

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service

/** Keeps the links by which clients reach the host, once the starter has made them. */
@Service
class LinkPublisher {
  @Volatile var links: Pair<String, String>? = null
    private set

  fun publishLinks(httpLink: String, gatewayLink: String) {
    links = httpLink to gatewayLink
  }

  companion object {
    fun getInstance(): LinkPublisher = ApplicationManager.getApplication().getService(LinkPublisher::class.java)
  }
}
