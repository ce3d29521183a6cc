package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.ide.model.ActionRegistrationModel

/** Registers the host's actions with a client, through its converter. */
class BackendActionsRegistrationHost(val converter: BackendActionConverter)

/** Turns an action into the model the client registers it by. */
class BackendActionConverter {
  /** How actions are converted. */
  class Options

  /** The action's model, or null for an action without an id. */
  fun createModel(action: AnAction, options: Options): ActionRegistrationModel? {
    val id = ActionManager.getInstance().getId(action) ?: return null
    val presentation = action.templatePresentation
    return ActionRegistrationModel(id, presentation.text, presentation.description)
  }
}

/** The timestamps of the data an action was updated with, by data key. */
class ActionTimestampSet(val timestamps: Map<String, Long>)

/** What checking an action's timestamps gave: whether its update still holds. */
class TimestampUpgradeResult(val isUpToDate: Boolean)

/** A point of a mouse event that a guest made. */
class GuestPoint(x: Int, y: Int) : java.awt.Point(x, y)

/** Performs the action, as the body of a command. */
class ExecuteAsCommandRunnable(private val action: AnAction, private val event: com.intellij.openapi.actionSystem.AnActionEvent) : Runnable {
  override fun run() = action.actionPerformed(event)
}
