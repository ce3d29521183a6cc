package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel

import kotlin.DeprecationLevel

val UserManager.host: RdUserModel?
  get() {
    for (listElement in users) {
      if (listElement.isHost) {
        return listElement
      }
    }
    return null
  }

val UserManager.isInFullSync: kotlin.Boolean
  get() {
    return users.any { isFullSyncWith(it) }
  }

val RdUserModel.isMe: kotlin.Boolean
  get() {
    return clientId == ClientId.localId
  }

val RdUserModel.isHost: kotlin.Boolean
  get() {
    return clientId == ClientId.defaultLocalId
  }

val RdUserModel.clientId: ClientId
  get() {
    return ClientId(this.clientIdValue)
  }

@Deprecated("Use ClientSessionsManager.forEachGuestAppSession {}, or ClientSessionsManager.forEachGuestProjectSession(project) {}", level = DeprecationLevel.ERROR)
fun broadcastToAllGuests(project: Project, actionBlock: () -> kotlin.Unit) {
  UserManager.getInstance(project).users
          .forEach {
            // Run the action under each user's client id, logging any failure
            ClientId.withClientId(it.clientId) {
              runCatching(actionBlock).getOrLogException(Logger.getInstance(UserManager::class.java))
            }
          }
}
