/*
 * Publishes project-view context data for a client session's current selection into a DataSink.
 * The two local readers, psiItems and nodes, fetch the selection's nodes from the session on every
 * call. They return null instead of an empty list, so each key gets null when nothing applicable
 * is selected. The copy, cut, paste and delete providers are set only when the session has file
 * write access; otherwise those keys get null. Most keys are lazy, so the selection is resolved
 * only when a consumer asks for that key.
 */
package com.jetbrains.rdserver.projectView.providers

import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.impl.ModuleGroup
import com.intellij.ide.projectView.impl.moduleContext
import com.intellij.ide.projectView.impl.moduleContexts
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.DataSnapshot
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.util.PsiUtilCore
import com.jetbrains.rdserver.actions.BackendActionDataProvider
import com.jetbrains.rdserver.actions.BackendDataKeys
import com.jetbrains.rdserver.permissions.ClientPermissionManager
import com.jetbrains.rdserver.projectView.BackendIdeView
import javax.swing.JPanel

internal class BackendProjectViewDataProvider : BackendActionDataProvider {

    override fun dataSnapshot(sink: DataSink, snapshot: DataSnapshot) {
        // Without a project session or a selection, nothing is put into the sink.
        val session = snapshot[BackendDataKeys.PROJECT_SESSION] ?: return
        val selection = snapshot[BackendDataKeys.PROJECT_VIEW_SELECTION] ?: return

        // Turns each project-view node into a file system item through findPsiFileSystemItem and
        // drops nodes that have none; an empty result becomes null.
        fun psiItems() = selection.getNodes(session)
            .filterIsInstance<ProjectViewNode<*>>()
            .mapNotNull { it.findPsiFileSystemItem() }
            .takeIf { it.isNotEmpty() }

        fun nodes() = selection.getNodes(session)
            .filterIsInstance<ProjectViewNode<*>>()
            .takeIf { it.isNotEmpty() }

        val project = session.project

        // The delegator's copy, cut and paste providers get their elements from
        // getSelectedElements, which is overridden here to read the current selection.
        val delegator = object : CopyPasteDelegator(project, JPanel()) {
            override fun getSelectedElements(dataContext: DataContext): Array<PsiFileSystemItem> {
                val psiItems = psiItems() ?: return emptyArray()
                return psiItems.toTypedArray()
            }
        }

        sink.set(LangDataKeys.IDE_VIEW, BackendIdeView(::psiItems))

        // withCheckingPermissions calls its getter at once, so write access is checked when the
        // snapshot is built, not when the action later runs.
        sink.set(PlatformDataKeys.COPY_PROVIDER, withCheckingPermissions(session) { delegator.copyProvider })
        sink.set(PlatformDataKeys.CUT_PROVIDER, withCheckingPermissions(session) { delegator.cutProvider })
        sink.set(PlatformDataKeys.PASTE_PROVIDER, withCheckingPermissions(session) { delegator.pasteProvider })
        sink.set(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, withCheckingPermissions(session) { BackendProjectViewDeleteElementProvider })

        sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) { nodes()?.toTypedArray() }
        sink.lazy(PlatformDataKeys.VIRTUAL_FILE_ARRAY) { psiItems()?.map { it.virtualFile }?.toTypedArray() }
        sink.lazy(CommonDataKeys.VIRTUAL_FILE) { psiItems()?.firstOrNull()?.virtualFile }
        sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
            nodes()?.mapNotNull { it.value as? PsiElement }?.toTypedArray()
        }
        // Takes the first node whose value is a PsiElement itself, without resolving it to a
        // containing file.
        sink.lazy(LangDataKeys.PSI_ELEMENT) { nodes()?.mapNotNull { it.value as? PsiElement }?.firstOrNull() }
        sink.lazy(LangDataKeys.PASTE_TARGET_PSI_ELEMENT) {
            // a selected directory wins, else the directory of the first selected file
            psiItems()?.filterIsInstance<PsiDirectory>()?.firstOrNull()
            ?: psiItems()?.firstNotNullOfOrNull { (it as? PsiFile)?.containingDirectory }
        }
        // Two selected files in one module give that module, while files spread over two modules
        // give two distinct entries, so singleOrNull yields null.
        sink.lazy(PlatformCoreDataKeys.MODULE) {
            psiItems()
                ?.mapNotNull { ModuleUtilCore.findModuleForPsiElement(it) }
                ?.distinct()
                ?.singleOrNull()
        }
        // A module context is given only when exactly one node is selected.
        sink.lazy(LangDataKeys.MODULE_CONTEXT) {
            nodes()?.singleOrNull()?.let { single ->
                moduleContext(session.project, single.value)
            }
        }
        sink.lazy(LangDataKeys.MODULE_CONTEXT_ARRAY) {
            // With no nodes selected, an empty array is passed to moduleContexts.
            moduleContexts(session.project, nodes()?.mapNotNull { it.value }?.toTypedArray<Any>() ?: emptyArray()).toTypedArray()
        }
        sink.lazy(ModuleGroup.ARRAY_DATA_KEY) {
            nodes()?.mapNotNull { it.value as? ModuleGroup }?.toTypedArray()
        }
    }

    /**
     * The getter runs only when the session's permission manager reports file write access;
     * otherwise it is never invoked and null is returned.
     */
    private fun <T> withCheckingPermissions(session: ClientProjectSession, getter: () -> T): T? {
        val permissionManager = ClientPermissionManager.getInstance(session)

        return if (permissionManager.hasFileWriteAccess()) {
            getter()
        }
        else {
            null
        }
    }

    /**
     * Tries in order: the value as a file system item, then the value's containing file, then the
     * node's virtual file resolved against its project. A node that matches none of these yields
     * null.
     */
    private fun AbstractTreeNode<*>.findPsiFileSystemItem():PsiFileSystemItem? {
        (value as? PsiFileSystemItem)?.let { return it }
        (value as? PsiElement)?.let { return it.containingFile }
        val virtualFile = (this as? ProjectViewNode<*>)?.virtualFile ?: return null
        return PsiUtilCore.findFileSystemItem((this as? ProjectViewNode<*>)?.project, virtualFile)
    }
}
