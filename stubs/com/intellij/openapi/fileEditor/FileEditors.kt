// Stand-in for the host platform: com.intellij.openapi.fileEditor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

interface FileEditor

/** Opens a file in an editor and restores a state in it. */
interface FileEditorNavigatable {
  fun navigate(requestFocus: Boolean)
}

interface TextEditor : FileEditor {
  val editor: Editor
}

/** The editors open in a project. */
abstract class FileEditorManager {
  abstract val selectedEditor: FileEditor?
  abstract val allEditors: Array<FileEditor>

  companion object {
    @JvmStatic fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}

/** The documents of files, loaded once and kept while they are in use: each file keeps its document only weakly. */
object FileDocumentManager {
  private val documents = HashMap<com.intellij.openapi.vfs.VirtualFile, java.lang.ref.WeakReference<com.intellij.openapi.editor.Document>>()

  @JvmStatic fun getInstance(): FileDocumentManager = this

  fun getCachedDocument(file: com.intellij.openapi.vfs.VirtualFile): com.intellij.openapi.editor.Document? = synchronized(documents) { documents[file]?.get() }

  /** The file that [document] was loaded from, if any. */
  fun getFile(document: com.intellij.openapi.editor.Document): com.intellij.openapi.vfs.VirtualFile? =
    synchronized(documents) { documents.entries.firstOrNull { it.value.get() === document }?.key }

  /** The document of [file], loaded from its content the first time and again once the last one is no longer in use. */
  fun getDocument(file: com.intellij.openapi.vfs.VirtualFile): com.intellij.openapi.editor.Document = synchronized(documents) {
    documents.values.removeIf { it.get() == null }
    documents[file]?.get() ?: com.intellij.openapi.editor.impl.DocumentImpl(String(file.contentsToByteArray())).also {
      documents[file] = java.lang.ref.WeakReference(it)
    }
  }
}

/** Where to open a file: the stand-in opens it in an editor of the project's current editor window. */
class OpenFileDescriptor(val project: Project, val file: com.intellij.openapi.vfs.VirtualFile) {
  fun navigate(requestFocus: Boolean) {
    val manager = FileEditorManager.getInstance(project) as? com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl ?: return
    val window = manager.splitters.currentWindow ?: com.intellij.openapi.fileEditor.impl.EditorWindow().also {
      manager.splitters.windows.add(it)
      manager.splitters.currentWindow = it
    }
    val editor = object : TextEditor {
      override val editor = com.intellij.openapi.editor.impl.EditorImpl(project, FileDocumentManager.getDocument(file))
    }
    window.editors.add(editor)
    window.selectedEditor = editor
  }
}
