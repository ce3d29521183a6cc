/*
 * Contributes no extra action ids or group hints to backend action delegation for any session, and
 * only blocks the two terminal actions below.
 */
package com.jetbrains.rdserver.terminal

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.AddToGroupRuleModel
import com.jetbrains.rdserver.actions.BackendDelegatingActionIdsProvider

internal class BackendTerminalActionIdsProvider : BackendDelegatingActionIdsProvider {
  override fun getActionIds(session: ClientAppSession): Collection<String> = emptyList()

  override fun getHintParentGroupIds(session: ClientAppSession): Map<String, Collection<AddToGroupRuleModel>> = emptyMap()

  /**
   * Ids are matched as exact strings, and the result does not depend on the session.
   */
  override fun isBlackListed(actionId: String, session: ClientAppSession): Boolean = when (actionId) {
    "Terminal.NewTab", "TerminalNewPredefinedSession" -> true
    else -> false
  }
}
