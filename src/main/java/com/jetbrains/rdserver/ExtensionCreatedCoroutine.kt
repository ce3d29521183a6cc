package com.jetbrains.rdserver

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.codeWithMe.model.SearchEverywhereModel
import kotlinx.coroutines.CoroutineScope

// Updates the session's search-everywhere contributors for the model once an extension has been created.
internal class ExtensionCreatedCoroutine(private val session: ClientProjectSession, private val model: SearchEverywhereModel) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    BackendGotoHost.getInstance(session).updateContributors(model)
  }
}
