package com.jetbrains.rdserver.ui.modalDialogs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.DialogWrapperPeer
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import kotlin.jvm.internal.Ref

/** Makes the model a client shows a host dialog with, and ties it to the dialog for [lifetime]. */
class DialogConverter {
  /**
   * The dialog's content over a line for its errors, with an id of its own: the dialog class's name and a number. The result
   * the client sets closes the dialog; when [lifetime] ends, the model hides and [promise] completes. Null for a dialog without
   * content.
   */
  fun tryGetDialogModel(peer: DialogWrapperPeer, dialogWrapper: DialogWrapper, contentPane: JComponent?, lifetime: Lifetime,
                        promise: CompletableFuture<Any>): BeDialog? {
    contentPane ?: return null
    val dialog = Ref.ObjectRef<BeDialog>()
    val content = DialogConverterTryGetDialogModelDialogContent1(contentPane.toBeModel(TrackOptions.getInstance(), lifetime), BeLabel(""))
    dialog.element = BeDialog(verticalGrid(init = content), dialogWrapper.title)
    dialog.element.controlId.set("${dialogWrapper.javaClass.name}#${nextId.incrementAndGet()}")
    dialog.element.visible.set(true)
    val onResult = DialogConverterTryGetDialogModel3(dialog, dialogWrapper)
    dialog.element.result.advise(lifetime) { ApplicationManager.getApplication().invokeLater { onResult(it) } }
    lifetime.onTermination {
      dialog.element.visible.set(false)
      promise.complete(null)
    }
    return dialog.element
  }

  companion object {
    private val nextId = AtomicInteger()

    /** Carries the result the client gave [old], the model it was first asked to show, over to [new]. */
    fun applyModel(new: BeDialog, old: BeDialog) {
      old.result.valueOrNull?.let { new.result.set(it) }
    }
  }
}
