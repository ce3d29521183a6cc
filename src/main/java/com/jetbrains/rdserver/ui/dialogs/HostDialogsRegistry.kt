/*
 * Decides how an IntelliJ DialogWrapper is presented on a remote-development backend. show turns
 * the peer's content into a BeDialog model through DialogConverter. A modal dialog on a
 * non-controller session goes to tryProcessModalDialog, which asks BackendFeelLuckyUiHelper
 * whether to cancel it, accept it silently, refuse it or show it. Any other dialog's model is
 * published in the protocol's activeDialogs, and show pumps the IDE event queue until that model
 * stops being visible. beModalDialogs pairs the first and second show requests that share one
 * dialog id.
 */
package com.jetbrains.rdserver.ui.dialogs

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.DialogWrapperPeer
import com.intellij.openapi.util.ClassExtension
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.ide.model.uiautomation.uIAutomationInteractionModel
import com.jetbrains.rd.ide.model.DialogComponentId
import com.jetbrains.rd.ide.model.RdModalDialogStep
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.requests.BackendPatchEngine
import com.jetbrains.rdserver.ui.BackendNotificationsHost
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper
import com.jetbrains.rdserver.ui.feelLuckUi.ModalDialogSilentOption
import com.jetbrains.rdserver.ui.modalDialogs.DialogConverter
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent

/**
 * Singleton registry: the constructor is private and the companion holds the only instance;
 * per-dialog-class actions are resolved through the ClassExtension point named here.
 */
class HostDialogsRegistry private constructor() : ClassExtension<RdModalDialogAction<out DialogWrapper>>("com.jetbrains.rdserver.modalDialogAction") {
  companion object {
    val LOG: Logger = Logger.getInstance(HostDialogsRegistry::class.java)

    private val instance = HostDialogsRegistry()

    /**
     * Gets converter for specified [clazz] class.
     */
    fun <T: DialogWrapper> getModalDialogConverter(clazz: Class<T>): RdModalDialogAction<T> {
      val forClass = getInstance().forClass(clazz)
      // The cast is unchecked on the generic argument, so only a null or non-RdModalDialogAction
      // result raises the RuntimeException.
      return forClass as? RdModalDialogAction<T> ?: throw RuntimeException("Cannot get a dialog converter for class $clazz")
    }

    fun getInstance(): HostDialogsRegistry = instance
  }

  /**
   * Keyed by the dialog's controlId; an entry lives from the first tryShowModal request for that
   * id until the second request or the end of the first request's lifetime.
   */
  private val beModalDialogs: MutableMap<String, BeDialog> = CollectionFactory.createSmallMemoryFootprintMap()

  /**
   * The renderer which intercepts a wrapper rendering and makes it possible to decide whether we should show a dialog on a frontend or
   * process it in some exact way. Notice that a null result is a valid [CompletableFuture] result.
   */
  fun show(
    peer: DialogWrapperPeer,
    dialogWrapper: DialogWrapper,
    session: RemoteProjectSession
  ): CompletableFuture<*>? {
    // if there is no content
    val contentPane = peer.contentPane ?: return CompletableFuture.completedFuture(null)

    // Lifetime bound to the dialog's disposable.
    val nestedLifetime = dialogWrapper.disposable.defineNestedLifetime()
    // Handed to the converter and completed with null by the visibility watcher below; show
    // returns it only once it is done.
    val promise = CompletableFuture<Any>()
    val dialogModel = DialogConverter().tryGetDialogModel(peer, dialogWrapper, contentPane as? JComponent, nestedLifetime, promise)

    // A modal dialog on a session that is not the controller is processed on the backend.
    val shouldRunLocally = peer.isModal && !session.isController

    // tryProcessModalDialog returns an already completed future in every branch, so this path
    // never blocks in the pump loop below.
    if (shouldRunLocally) {
      return dialogWrapper.tryProcessModalDialog(session, nestedLifetime, LOG, dialogModel)
    }

    if (dialogModel == null) {
      BackendNotificationsHost.showNotImplementedNotification(session, "Cannot hack the dialog. It can freeze the IDE.")
      return CompletableFuture.completedFuture(null)
    }

    val model = getUInteractionModel(session)
    model.activeDialogs.add(dialogModel)

    // Each change to activeDialogs re-checks this dialog; returning true stops the subscription.
    // valueOrDefault(false) treats an unset visible flag as hidden, so a model with no visibility
    // value completes the promise on the first check.
    model.activeDialogs.adviseUntil(nestedLifetime) {
      if (!dialogModel.visible.valueOrDefault(false)) {
        promise.complete(null)

        // Ending the nested lifetime also ends the subscription and anything else bound to the
        // dialog's lifetime.
        nestedLifetime.terminate(false)
        return@adviseUntil true
      }

      return@adviseUntil false
    }

    // Pump events until the dialog is done: yield for the first 100 spins, then sleep for a growing time.
    var i: Long = 0
    // flushQueue dispatches pending events on this thread so the UI stays live while show blocks.
    // Because spins = i++, spin 100 sleeps 101/100 = 1 ms and spin 199 sleeps 200/100 = 2 ms; the
    // delay keeps growing by about 1 ms every 100 spins.
    do {
      val events = IdeEventQueue.getInstance()
      events.flushQueue()

      if (promise.isDone) {
        return promise
      }

      val spins = i++
      if (spins < 100) {
        Thread.yield()
      }
      else {
        Thread.sleep(i / 100)
      }
    } while (true)
  }

  private fun DialogWrapper.tryProcessModalDialog(
    session: RemoteProjectSession,
    lifetime: Lifetime = Lifetime.Eternal,
    logger: Logger? = null,
    dialogModel: BeDialog?,
  ): CompletableFuture<*> {
    // The helper's verdict alone picks the branch; only Show and Accept use the dialog model.
    val silentOpt = BackendFeelLuckyUiHelper.getInstance(session.appSession).maySkipModalDialog(this)
    when(silentOpt) {
      ModalDialogSilentOption.Cancel -> {
        logger?.debug("Cancelling the modal dialog silently.")
        doCancelAction()
      }
      ModalDialogSilentOption.Accept -> silentAccept(logger, lifetime, session, dialogModel)
      ModalDialogSilentOption.SilentForbidden -> BackendNotificationsHost.showNotImplementedNotification(session, "Cannot hack a dialog. It can freeze the IDE.")
      // tryShowModal returns true for a null model and false otherwise; both outcomes end in the
      // same completed null future.
      ModalDialogSilentOption.Show -> if (!tryShowModal(dialogModel, session, lifetime)) return CompletableFuture.completedFuture(null)

      // it must never happen
      else -> {}

    }

    return CompletableFuture.completedFuture(null)
  }

  private fun tryShowModal(
    dialogModel: BeDialog?,
    session: RemoteProjectSession,
    lifetime: Lifetime
  ): Boolean {
    // Without a model nothing can be sent to the frontend, so only a notification is shown.
    if (dialogModel == null) {
      BackendNotificationsHost.showNotImplementedNotification(session, "Cannot replace the dialog. It can freeze the IDE.")
      return true
    }
    val controlId = dialogModel.controlId.value
    // An empty id only raises a notification; processing continues and the empty id is still used
    // as the map key.
    if (controlId.isEmpty()) {
      BackendNotificationsHost.showNotImplementedNotification(session, "Id of a dialog cannot be empty")
    }

    // The first request for a dialog id sends the step to the frontend and remembers the model.
    val dialogId = dialogModel.controlId.value
    // For two requests with the same id, the first sends RdModalDialogStep and stores its model,
    // and the second copies the stored model onto its own and removes the entry.
    if (!beModalDialogs.containsKey(dialogId)) {
      val updateRequest = RdModalDialogStep(DialogComponentId(dialogId))

      BackendPatchEngine.getInstance(session.appSession).sendUIChange(updateRequest)
      val model = getUInteractionModel(session)
      model.modalCWMDialogs.add(dialogModel)

      beModalDialogs[dialogId] = dialogModel
      // Drops the entry if the dialog's lifetime ends before a second request arrives.
      lifetime.onTermination { beModalDialogs.remove(dialogId) }

      return false
    }

    // apply the remembered model to the new one and forget it
    DialogConverter.applyModel(dialogModel, beModalDialogs[dialogId]!!)
    beModalDialogs.remove(dialogId)

    return false
  }

  private fun getUInteractionModel(session: RemoteProjectSession): UIAutomationInteractionModel =
    session.appSession.protocol.uIAutomationInteractionModel

  /**
   * Activates the default button silently, without showing the dialog.
   */
  private fun DialogWrapper.silentAccept(logger: Logger?, lifetime: Lifetime, session: RemoteProjectSession, dialogModel: BeDialog?) {
    // Throws when no action is registered for this dialog class, before the OK-enabled check runs.
    val wrapper = getModalDialogConverter(this.javaClass)
    if(!isOKActionEnabled) {
      BackendNotificationsHost.showNotImplementedNotification(session, "Cannot silently apply a dialog. It can freeze the IDE.")
      return
    }

    logger?.debug("Trying to process a modal dialog: it does not request a management of the dialog.")

    // The registered action runs first and the default button is clicked after it. If the dialog
    // still does not report OK, it is closed with exit code 1, which is
    // DialogWrapper.CANCEL_EXIT_CODE.
    wrapper.execute(lifetime, session, this)
    clickDefaultButton()
    if (isOK) return

    close(1)
  }
}
