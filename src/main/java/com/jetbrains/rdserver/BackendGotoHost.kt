package com.jetbrains.rdserver

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.jetbrains.codeWithMe.model.SearchEverywhereModel

/** Serves a client's search everywhere in a project. */
@Service
class BackendGotoHost {
  /** Tells the client which contributors it may search with. */
  fun updateContributors(model: SearchEverywhereModel) {
    model.contributors.set(SearchEverywhereContributorFactory.EP_NAME.extensionList.map { it.javaClass.name })
  }

  companion object {
    fun getInstance(session: ClientProjectSession): BackendGotoHost = session.getService(BackendGotoHost::class.java)
  }
}
