// Stand-in for the host platform: com.intellij.openapi.fileEditor.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

interface FileEditor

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
