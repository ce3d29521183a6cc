/*
 * Assigns version-control changes made by remote clients to a change list of that client. The
 * document and file-system listeners record the paths of version-controlled files that a non-local
 * client edits, renames, deletes, moves, creates or copies, keyed by the current ClientId, in a
 * pending set. When change processing starts, beforeChangesProcessing moves that set into an
 * active set. getChangeListIdFor looks each change up there, or in a client id stored on new
 * files, and asks BackendChangeListManager for that client's list. markChangesProcessed then
 * empties the active set.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.changes.Change
import com.intellij.openapi.vcs.changes.ChangeListChangeAssigner
import com.intellij.openapi.vcs.changes.ChangeListManager
import com.intellij.openapi.vcs.changes.ChangeListManagerGate
import com.intellij.openapi.vcs.changes.ChangesUtil
import com.intellij.openapi.vcs.changes.VcsDirtyScope
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.containers.MultiMap
import com.intellij.vcsUtil.VcsUtil
import com.jetbrains.rd.platform.util.userData
import com.jetbrains.rdserver.unattendedHost.isController

class BackendChangeListChangeAssigner(val project: Project) : ChangeListChangeAssigner {
    private val changeListManager: ChangeListManager = ChangeListManager.getInstance(project)
    private val vcsManager = ProjectLevelVcsManager.getInstance(project)

    // Files modified by clients, collected until the next changes processing starts
    private val pendingFilesToMove = MultiMap.createSet<ClientId, FilePath>()
    // Files assigned to client change lists during the current processing
    private val activeFilesToMove = MultiMap.createSet<ClientId, FilePath>()

    companion object {
        // Client id stored in the file's user data by handleNewFile. getClientIdFor reads it for
        // NEW changes and then clears it.
        private var VirtualFile.vcsClientId: ClientId? by userData()
    }

    init {
        // Both listeners are registered with the project as parent disposable, so they stop when
        // the project is disposed.
        EditorFactory.getInstance().eventMulticaster.addDocumentListener(MyDocumentListener(), project)
        ApplicationManager.getApplication().messageBus.connect(project).subscribe(VirtualFileManager.VFS_CHANGES, MyVirtualFileListener())
    }

    override fun beforeChangesProcessing(dirtyScope: VcsDirtyScope?) {
        // The lock guards pendingFilesToMove against the listeners, which add to it at any time;
        // activeFilesToMove is used without the lock.
        synchronized(pendingFilesToMove) {
            // Relies on the previous markChangesProcessed having cleared the active set; this
            // check runs only when JVM assertions are enabled.
            assert(activeFilesToMove.isEmpty)
            activeFilesToMove.putAllValues(pendingFilesToMove)
            pendingFilesToMove.clear()
        }
    }

    override fun markChangesProcessed(dirtyScope: VcsDirtyScope?) {
        // With no scope, every active path is dropped and none goes back to pending.
        if (dirtyScope == null) {
            activeFilesToMove.clear()
            return
        }

        // files outside of the processed scope stay pending for the next processing
        val processedChanges = MultiMap.createSet<ClientId, FilePath>()
        // Example: client A has /p/a.txt and /q/b.txt, and the scope covers /p; /q/b.txt returns
        // to pending, /p/a.txt is dropped.
        for ((clientId, changes) in activeFilesToMove.entrySet()) {
            processedChanges.putValues(
                clientId,
                changes.filterNot { dirtyScope.belongsTo(it) })
        }
        activeFilesToMove.clear()

        synchronized(pendingFilesToMove) {
            pendingFilesToMove.putAllValues(processedChanges)
        }
    }

    override fun getChangeListIdFor(change: Change, gate: ChangeListManagerGate): String? {
        val clientId = getClientIdFor(change) ?: return null
        // Changes by the controller, unmatched changes, and a null from createChangeListFor all
        // return null, so the change gets no list from this assigner.
        if (clientId.isController) return null
        val changeList = BackendChangeListManager.getInstance(project)
            .createChangeListFor(clientId, gate) ?: return null

        return changeList.id
    }

    private fun getClientIdFor(change: Change) : ClientId?  {
        // The first client whose set holds the before or after path wins, so for a rename either
        // the old or the new path matches. If two clients touched the same path, entrySet order
        // decides.
        activeFilesToMove.entrySet().forEach { (clientId, changes) ->
            val beforePath = ChangesUtil.getBeforePath(change)
            val afterPath = ChangesUtil.getAfterPath(change)

            if (beforePath != null && changes.contains(beforePath)) return clientId
            if (afterPath != null && changes.contains(afterPath)) return clientId
        }

        // Fallback for new files whose path was not matched. The stored id is cleared after one
        // use, so later changes to the same file do not reuse it.
        if (change.type == Change.Type.NEW) {
            val virtualFile = change.virtualFile
            val wasModifiedByClient = virtualFile?.vcsClientId

            if (wasModifiedByClient != null) {
                virtualFile.vcsClientId = null // clear

                return wasModifiedByClient
            }
        }

        return null
    }

    /**
     * ClientId.current is the client whose action raised the event; files with no VCS are never
     * recorded.
     */
    private fun markClientModifiedFile(filePath: FilePath) {
        // skip files not under version control
        vcsManager.getVcsFor(filePath) ?: return

        synchronized(pendingFilesToMove) {
            pendingFilesToMove.putValue(ClientId.current, filePath)
        }
    }

    private inner class MyDocumentListener : DocumentListener {
        override fun documentChanged(event: DocumentEvent) {
            // Edits off the dispatch thread or made under the local id are ignored.
            if (!ApplicationManager.getApplication().isDispatchThread
                || ClientId.isCurrentlyUnderLocalId) return
            if (!changeListManager.areChangeListsEnabled()) return

            val document = event.document
            val file = FileDocumentManager.getInstance().getFile(document) ?: return

            // Only files not yet in any change list are recorded, so a file already in a list
            // stays there.
            if (changeListManager.getChangeList(file) == null) {
                markClientModifiedFile(VcsUtil.getFilePath(file))
            }
        }
    }

    private inner class MyVirtualFileListener : BulkFileListener {
        /**
         * Runs before the file system applies the events. It records renamed, deleted, moved and
         * content-changed files while they still have their old state.
         */
        override fun before(events: List<VFileEvent>) {
            if (ClientId.isCurrentlyUnderLocalId) return
            if (!changeListManager.areChangeListsEnabled()) return

            for (event in events) {
                // Files outside the local file system are skipped; an event with no file still
                // goes through.
                if (event.file?.isInLocalFileSystem == false) continue

                when (event) {
                    is VFilePropertyChangeEvent -> {
                        if (!event.isRename) {

                            continue
                        }
                        handleModifiedFile(event.path)
                    }
                    is VFileDeleteEvent -> handleModifiedFile(event.path)
                    is VFileMoveEvent -> handleModifiedFile(event.path)
                    is VFileContentChangeEvent -> {
                        handleModifiedFile(event.path)
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Runs after the events are applied and records the resulting files of renames, creations,
         * moves and copies.
         */
        override fun after(events: List<VFileEvent>) {
            if (ClientId.isCurrentlyUnderLocalId) return
            if (!changeListManager.areChangeListsEnabled()) return

            for (event in events) {
                if (event.file?.isInLocalFileSystem == false) continue

                when (event) {
                    is VFilePropertyChangeEvent -> {
                        if (!event.isRename) {
                            continue
                        }
                        handleNewFile(event.file, event.path)
                    }
                    is VFileCreateEvent -> handleNewFile(event.file, event.path)
                    is VFileMoveEvent -> handleNewFile(event.file, event.path)
                    is VFileCopyEvent -> handleNewFile(event.findCreatedFile(), event.path)
                    else -> {
                    }
                }
            }
        }

        private fun handleModifiedFile(path: String) {
            markClientModifiedFile(VcsUtil.getFilePath(path))
        }

        private fun handleNewFile(file: VirtualFile?, path: String) {
            // Records the path and also stamps the file, so a NEW change can be matched by
            // getClientIdFor even if its path is not in the active set.
            markClientModifiedFile(VcsUtil.getFilePath(path))

            if (file != null) {
                file.vcsClientId = ClientId.current
            }
        }
    }
}
