/*
 * Handles drops onto the thin client project view by turning what was dragged into an action that
 * runs on the backend. getSource accepts two kinds of dragged object: project view items
 * identified by ids, or a native drop that carries a file list. getTarget and getTargetOrderType
 * pick the node under the cursor and the kind of drop it allows. execute then builds one of two
 * actions: an in-tree action from the item ids, or an action from local file paths converted to
 * remote addresses. It schedules that action on the backend through the pane.
 */
package com.jetbrains.thinclient.projectView.dnd

import com.intellij.ide.dnd.DnDNativeTarget
import com.jetbrains.codeWithMe.model.DndFileFromClientFsToBackend
import com.jetbrains.codeWithMe.model.DndItemsInsideSelf
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.ide.model.RdDndTargetType
import com.jetbrains.rdclient.projectView.DnDClientTarget
import com.jetbrains.rdserver.clipboard.toRemoteFileAddress
import com.jetbrains.thinclient.projectView.ThinClientProjectViewPane
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.File
import java.io.IOException
import javax.swing.tree.TreePath

internal class ThinClientDnDTarget(private val pane: ThinClientProjectViewPane) :
    DnDClientTarget<ThinClientDndAttachedObject, ThinClientProjectViewNode>(pane) {
    override fun getSource(obj: Any): ThinClientDndAttachedObject? {
        return extractSupportedSourceOrNull(obj)
    }

    override fun getTarget(path: TreePath): ThinClientProjectViewNode? {
        // Returns null when the last path component is not a thin client project view node.
        return path.lastPathComponent as? ThinClientProjectViewNode
    }

    override fun getTargetOrderType(target: ThinClientProjectViewNode): RdDndTargetType {
        // Falls back to Default when the node has no descriptor or the descriptor has no target
        // type.
        return target.descriptor?.dndTargetType ?: RdDndTargetType.Default
    }

    override fun execute(source: ThinClientDndAttachedObject, target: ThinClientProjectViewNode, orderType: RdDndOrderType, actionType: RdDndActionType) {
        // A target node without an id cannot be addressed on the backend, so the drop is ignored.
        val targetNodeId = target.id ?: return

        when (source) {
            is ThinClientDndAttachedObject.ProjectViewItems -> {
                val dndAction =
                    DndItemsInsideSelf(
                        source.ids,
                        targetNodeId,
                        actionType,
                        orderType,
                    )
                scheduleRunDndActionOnBackend(dndAction, pane)
            }

            is ThinClientDndAttachedObject.LocalFiles -> {
                val transferable = source.filesTransferable
                val flavor = DataFlavor.javaFileListFlavor
                // Files are only read when the transferable offers them as a file list
                val filesFromTransferable = if (transferable != null && transferable.isDataFlavorSupported(flavor)) {
                    try {
                        // A result that is not a list becomes null here and ends the drop at the
                        // elvis below.
                        transferable.getTransferData(flavor) as? List<File>
                    } catch (_: UnsupportedFlavorException) {
                        // If the data cannot be read, the drop is abandoned without any notice.
                        return
                    } catch (_: IOException) {
                        return
                    }
                } else {
                    null
                } ?: return
                // Each local absolute path becomes a remote file address, so three dropped files
                // give a three-element list.
                val remoteFilesFromTransferable = filesFromTransferable.map { file ->
                    toRemoteFileAddress(file.absolutePath)
                }
                // An empty file list sends nothing to the backend.
                if (remoteFilesFromTransferable.isEmpty()) return
                val target = targetNodeId
                val dndAction = DndFileFromClientFsToBackend(
                    remoteFilesFromTransferable,
                    target,
                    actionType,
                    orderType
                )
                scheduleRunDndActionOnBackend(dndAction, pane)
            }
        }
    }

    private fun extractSupportedSourceOrNull(obj: Any): ThinClientDndAttachedObject? {
        return when (obj) {
            is ThinClientDndAttachedObject -> {
                obj
            }

            is DnDNativeTarget.EventInfo -> {
                // Native drops count only when they advertise the Java file-list flavor; any other
                // content returns null and is not accepted as a source.
                if (isFileFromLocalFileSystem(obj)) {
                    val transferable = obj.transferable
                    ThinClientDndAttachedObject.LocalFiles(transferable)
                } else {
                    null
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * Checks only the advertised flavor, not whether the files exist or can be read.
     */
    private fun isFileFromLocalFileSystem(eventInfo: DnDNativeTarget.EventInfo): Boolean =
        eventInfo.transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
}
