package com.jetbrains.rdserver

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.collectLatest

internal suspend fun BackendFileStructureHost.handleSelectedEditor(editor: SelectedEditor?) {
  try {
    if (editor == null) {
      val model = emptyStructureModel()
      sendStructureModelToFrontend(model)
    } else {
      val data = buildStructureViewData(editor)
      // rebuild and resend the structure model on every refresh, dropping any unfinished one
      refreshFlow.collectLatest {
        sendViewDataStructure(data)
      }
    }
  } catch (e: CancellationException) {
    throw e
  } catch (e: Throwable) {
    BackendFileStructureHost.LOG.error(e)
  }
}
