/*
 * Builds navigation targets that reopen a diff editor at the same chain position and caret, and
 * gets a diff request chain from the supported kinds of diff virtual file. For a remote editor,
 * the position and state are read from the handler's shared chain model. For a local editor, they
 * are read from the change processor and its active text viewer. Also shortens diff tab titles.
 */
package com.jetbrains.rdserver.vcs

import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.chains.SimpleDiffRequestChain
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.editor.DiffEditorViewerFileEditor
import com.intellij.diff.editor.DiffViewerVirtualFile
import com.intellij.diff.editor.DiffVirtualFileWithProducers
import com.intellij.diff.editor.SimpleDiffVirtualFile
import com.intellij.diff.tools.util.side.OnesideTextDiffViewer
import com.intellij.diff.tools.util.side.TwosideTextDiffViewer
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorNavigatable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vcs.changes.ChainBackedDiffPreviewProvider
import com.intellij.openapi.vcs.changes.ChangeViewDiffRequestProcessor
import com.intellij.openapi.vcs.changes.PreviewDiffVirtualFile
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.diffViewer.OneSideDiffViewerModel
import com.jetbrains.rd.ide.model.diffViewer.OneSideState
import com.jetbrains.rd.ide.model.diffViewer.TwoSideDiffViewerModel
import com.jetbrains.rd.ide.model.diffViewer.TwoSideState

fun createDiffNavigatable(
    project: Project,
    file: DiffViewerVirtualFile,
    editor: FileEditor,
): FileEditorNavigatable? {
    if (editor is DiffRequestRemoteEditor) {
        // Returns null as soon as the handler, the chain model, its index or its viewer has no
        // value yet.
        val handler = editor.handler ?: return null
        val chainModel = handler.chainModel ?: return null
        val chain = chainModel.index.valueOrNull ?: return null
        val viewer = chainModel.viewer.valueOrNull ?: return null
        val state = when (viewer) {
            is OneSideDiffViewerModel -> viewer.state.valueOrNull
            is TwoSideDiffViewerModel -> viewer.state.valueOrNull
            else -> null
        }
        return BackendDiffFileEditorNavigatable(project, file, chain, state)
    }

    if (editor is DiffEditorViewerFileEditor) {
        val diffViewer = editor.editorViewer as? ChangeViewDiffRequestProcessor ?: return null
        // Gives -1 when the current change is not among the iterated changes, for example when
        // there is no current change.
        val chainIndex = diffViewer.iterateAllChanges().indexOf(diffViewer.currentChange)
        // Without an active viewer there is no navigatable. A viewer that is not text-based gives
        // null settings.
        val settings = when (val viewer = diffViewer.activeViewer ?: return null) {
            is OnesideTextDiffViewer -> {
                OneSideState(
                    viewer.editor.caretModel.offset,
                )
            }
            is TwosideTextDiffViewer -> {
                // Records which side has focus along with that side's caret offset, so both can be
                // restored.
                TwoSideState(
                    viewer.currentSide.index,
                    viewer.currentEditor.caretModel.offset,
                )
            }
            else -> null
        }
        return BackendDiffFileEditorNavigatable(project, file, chainIndex, settings)
    }

    return null
}

internal fun canExtractRequestChain(file: VirtualFile): Boolean {
    return file is SimpleDiffVirtualFile || file is ChainDiffVirtualFile || file is PreviewDiffVirtualFile
}

internal fun extractRequestChain(file: VirtualFile): DiffRequestChain? {
    return when (file) {
        is SimpleDiffVirtualFile -> SimpleDiffRequestChain(file.request)
        is ChainDiffVirtualFile -> file.chain
        is DiffVirtualFileWithProducers -> {
            // A null producer list yields no chain.
            val producers = file.collectDiffProducers(false) ?: return null
            SimpleDiffRequestChain.fromProducers(producers)
        }
        is PreviewDiffVirtualFile -> (file.provider as? ChainBackedDiffPreviewProvider)?.createDiffRequestChain()
        else -> null
    }
}

// Long names are cut at the first space if it comes early enough, otherwise shortened with an ellipsis.
fun getDiffEditorTabName(tabName: String): String {
    val maxTabNameLength = 30
    // A name of exactly 30 characters is still shortened.
    if (tabName.length < maxTabNameLength) return tabName

    val whitespaceIndex = tabName.indexOf(' ')
    // Index 0 is excluded so the result is never empty. For "Refactor parser to support nested
    // blocks" (40 chars), the first space is at 8, giving "Refactor". With no space before 30, the
    // name is shortened to 30 characters with an ellipsis.
    return if (whitespaceIndex in 1.rangeUntil(maxTabNameLength)) {
        tabName.substring(0, whitespaceIndex)
    } else {
        StringUtil.shortenTextWithEllipsis(tabName, maxTabNameLength, 0)
    }
}
