package com.jetbrains.rdserver.actions

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.AddToGroupRuleModel

/** Names host actions that clients get as their own, and those they must not get. */
interface BackendDelegatingActionIdsProvider {
  fun getActionIds(session: ClientAppSession): Collection<String>
  fun getHintParentGroupIds(session: ClientAppSession): Map<String, Collection<AddToGroupRuleModel>>
  fun isBlackListed(actionId: String, session: ClientAppSession): Boolean

  companion object {
    val EP_NAME = ExtensionPointName<BackendDelegatingActionIdsProvider>("com.jetbrains.rdserver.actions.BackendDelegatingActionIdsProvider")
  }
}
