package com.jetbrains.rdserver.vcs

import com.intellij.diff.editor.DiffViewerVirtualFile
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorNavigatable
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.diffViewer.DiffChainModel

/** A diff that a client shows in an editor of its own; its handler holds the client's chain model while it is bound. */
class DiffRequestRemoteEditor(val handler: Handler?) : FileEditor {
  class Handler(val chainModel: DiffChainModel?)
}

/** Opens a diff file again, at the request of the chain and in the viewer state it was left in. */
class BackendDiffFileEditorNavigatable(private val project: Project, val file: DiffViewerVirtualFile, val chainIndex: Int, val state: Any?) :
  FileEditorNavigatable {
  override fun navigate(requestFocus: Boolean) = OpenFileDescriptor(project, file).navigate(requestFocus)
}
