// Stand-in for the host platform: com.intellij.openapi.fileEditor.impl (the editors, split into windows of tabs).
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.ui.tabs.impl.JBEditorTabs
import com.intellij.ui.tabs.impl.JBTabsImpl

/** A window of editor tabs. */
class EditorWindow(val editors: MutableList<FileEditor> = mutableListOf()) {
  val tabbedPane = EditorTabbedContainer()
  var selectedEditor: FileEditor? = null
}

class EditorTabbedContainer {
  val tabs: JBTabsImpl = JBEditorTabs()
}

/** The editor windows; the current one is where editors open. */
class EditorsSplitters {
  val windows = mutableListOf<EditorWindow>()
  var currentWindow: EditorWindow? = null
}

/** The editors of the project, as the windows of its splitters hold them; the stand-in opens no files itself. */
open class FileEditorManagerImpl : FileEditorManager() {
  val splitters = EditorsSplitters()
  override val selectedEditor: FileEditor? get() = splitters.currentWindow?.selectedEditor
  override val allEditors: Array<FileEditor> get() = splitters.windows.flatMap { it.editors }.toTypedArray()
}

object EditorHistoryManager {
  /** Marks a file that the editor history keeps although it is no local file. */
  interface IncludeInEditorHistoryFile
}
