/*
 * Listens for property changes on one action and pushes a freshly built registration model for
 * that action to the async actions model.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.rd.ide.model.AsyncActionsModel
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class ActionChangeListener(private val host: BackendActionsRegistrationHost,
                           private val action: AnAction,
                           private val options: BackendActionConverter.Options,
                           private val actionsModel: AsyncActionsModel
) : PropertyChangeListener {
    // Re-registers the action whenever one of its properties changes
    override fun propertyChange(evt: PropertyChangeEvent) {
        val actionModel = host.converter.createModel(action, options)
        // If the converter returns null for this action and its options, no registration event
        // fires for that change.
        if (actionModel != null) {
            actionsModel.registerActions.fire(arrayListOf(actionModel))
        }
    }
}
