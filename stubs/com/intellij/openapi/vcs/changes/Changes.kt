// Stand-in for the host platform: com.intellij.openapi.vcs.changes (changes, changelists and the manager that sorts changes into them).
package com.intellij.openapi.vcs.changes

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.impl.ActiveChangeListTracker
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A change of a file: its path before, its path after, and the file if it exists. */
class Change(val beforePath: FilePath?, val afterPath: FilePath?, val virtualFile: VirtualFile? = null) {
  enum class Type { MODIFICATION, NEW, DELETED, MOVED }

  val type: Type
    get() = when {
      beforePath == null -> Type.NEW
      afterPath == null -> Type.DELETED
      beforePath != afterPath -> Type.MOVED
      else -> Type.MODIFICATION
    }
}

object ChangesUtil {
  @JvmStatic fun getBeforePath(change: Change): FilePath? = change.beforePath
  @JvmStatic fun getAfterPath(change: Change): FilePath? = change.afterPath
}

/** The folders whose changes are being looked for, each with all it holds. */
class VcsDirtyScope(private val roots: Set<FilePath>) {
  fun belongsTo(path: FilePath): Boolean = roots.any { path.path == it.path || path.path.startsWith(it.path + "/") }
}

/** A named list of changes. */
class LocalChangeList(val id: String, val name: String) {
  val changes: MutableList<Change> = CopyOnWriteArrayList()
}

/** Finds or creates changelists while changes are being sorted. */
interface ChangeListManagerGate {
  fun findOrCreateList(name: String, comment: String?): LocalChangeList
}

/** Names the changelist that a change goes to; the manager asks each one while it sorts changes. */
interface ChangeListChangeAssigner {
  fun beforeChangesProcessing(dirtyScope: VcsDirtyScope?)
  fun markChangesProcessed(dirtyScope: VcsDirtyScope?)
  fun getChangeListIdFor(change: Change, gate: ChangeListManagerGate): String?
}

/**
 * Keeps a project's changelists. [processChanges] sorts the changes found in a scope: each goes to the list that an
 * assigner registered under com.intellij.vcs.changeListChangeAssigner names, else to the active list.
 */
@com.intellij.openapi.components.Service
class ChangeListManager(private val project: Project) : ChangeListManagerGate {
  private val lists = CopyOnWriteArrayList(listOf(LocalChangeList("default", "Changes")))
  private val fileLists = ConcurrentHashMap<String, LocalChangeList>()
  @Volatile private var assigners: List<ChangeListChangeAssigner>? = null

  /** Creates the assigners once; they may ask for this manager while they are made. */
  private fun startAssigners() {
    if (assigners != null) return
    assigners = emptyList()
    assigners = PluginXml.extensions("com.intellij.vcs.changeListChangeAssigner")
      .map { PluginXml.instantiate(PluginXml.loadClass(it.getAttribute("implementation")), project) as ChangeListChangeAssigner }
  }

  @Volatile var changeListsEnabled: Boolean = true

  fun areChangeListsEnabled(): Boolean = changeListsEnabled
  val changeLists: List<LocalChangeList> get() = lists

  fun findChangeList(name: String): LocalChangeList? = lists.firstOrNull { it.name == name }

  fun addChangeList(name: String, comment: String?): LocalChangeList = synchronized(lists) {
    findChangeList(name) ?: LocalChangeList(java.util.UUID.randomUUID().toString(), name).also { lists.add(it) }
  }

  override fun findOrCreateList(name: String, comment: String?): LocalChangeList = addChangeList(name, comment)

  fun getChangeList(file: VirtualFile): LocalChangeList? = fileLists[file.path]

  fun processChanges(changes: List<Change>, scope: VcsDirtyScope?) {
    val assigners = assigners.orEmpty()
    assigners.forEach { it.beforeChangesProcessing(scope) }
    val active = ActiveChangeListTracker.getInstance(project).getActiveChangeListId()
    for (change in changes) {
      val id = assigners.firstNotNullOfOrNull { it.getChangeListIdFor(change, this) } ?: active
      val list = lists.firstOrNull { it.id == id } ?: lists.first()
      list.changes.add(change)
      (change.afterPath ?: change.beforePath)?.let { fileLists[it.path] = list }
    }
    assigners.forEach { it.markChangesProcessed(scope) }
  }

  companion object {
    @JvmStatic fun getInstance(project: Project): ChangeListManager = project.getService(ChangeListManager::class.java).apply { startAssigners() }
  }
}

/** Makes the diff chain of a preview. */
interface ChainBackedDiffPreviewProvider {
  fun createDiffRequestChain(): com.intellij.diff.chains.DiffRequestChain?
}

/** A diff preview opened as a file, made by its provider. */
class PreviewDiffVirtualFile(val provider: Any) : com.intellij.diff.editor.DiffViewerVirtualFile("Preview")

/** Shows the diffs of changes one at a time: the changes, the one shown, and its viewer. */
class ChangeViewDiffRequestProcessor(private val changes: List<Any>, var currentChange: Any?, var activeViewer: Any?) {
  fun iterateAllChanges(): List<Any> = changes
}
