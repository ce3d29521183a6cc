/*
 * Extension point for building action timestamp sets, either from a data context or from a
 * timestamp set model.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionTimestampSetModel

interface BackendActionTimestampProvider {
    companion object {
        val EP = ExtensionPointName<BackendActionTimestampProvider>("")
    }
    
    /**
     * Both overloads return an ActionTimestampSet, each built from a different source.
     */
    fun createSet(dataContext: DataContext): ActionTimestampSet
    fun createSet(setModel: ActionTimestampSetModel): ActionTimestampSet
}
