/*
 * Holds a fixed list of registration models and, when invoked, fires the whole list in one
 * registerActions event.
 */
package com.jetbrains.rdserver.actions

import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.AsyncActionsModel

class ActionRegistrationSender(private val actionsModel: AsyncActionsModel, private val models: List<ActionRegistrationModel>) {
    suspend operator fun invoke() {
        actionsModel.registerActions.fire(models)
    }
}
