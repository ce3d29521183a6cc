package com.jetbrains.thinclient.projectView.dnd

import com.jetbrains.codeWithMe.model.AbstractRdProjectViewDndAction
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import java.awt.datatransfer.Transferable

/** What a drag in the project view carries: nodes of the view, or files from the client's file system. */
sealed class ThinClientDndAttachedObject {
  class ProjectViewItems(val name: String?, val ids: List<String>) : ThinClientDndAttachedObject()
  class LocalFiles(val filesTransferable: Transferable?) : ThinClientDndAttachedObject()
}

/** Asks the backend to carry out a drag and drop of the pane. */
internal fun scheduleRunDndActionOnBackend(action: AbstractRdProjectViewDndAction, pane: ThinClientProjectViewPane) =
  pane.binding.model.runDndAction.fire(action)
