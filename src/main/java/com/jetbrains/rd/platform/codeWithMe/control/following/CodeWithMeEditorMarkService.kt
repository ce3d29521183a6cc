/*
 * Tracks the follow state of a co-editing session and keeps one Swing component marked: a tool
 * window or an editor tab area, either the local user's own or the one showing the lead's
 * position. Changes to users, the lead and followers run checkState, which derives a State and
 * sets active. While active is true, a 300 ms timer re-runs checkMarkedComponent, which prefers a
 * tool window decorator over an editor container. The state property and the user to resume are
 * shared with StatePaneController. A stopped state survives follower changes and is cleared only
 * when the lead changes.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.toolWindow.InternalDecoratorImpl
import com.intellij.ui.ComponentUtil
import com.intellij.ui.tabs.impl.JBEditorTabs
import com.intellij.ui.tabs.impl.JBTabsImpl
import com.intellij.util.ui.JBUI
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.editors.CodeWithMeEditorService
import com.jetbrains.rd.platform.codeWithMe.users.UserFocusManager
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import java.awt.Component
import javax.swing.JComponent
import javax.swing.Timer

class CodeWithMeEditorMarkService(project: Project) {

    companion object {
        fun getInstance(project: Project): CodeWithMeEditorMarkService = project.service<CodeWithMeEditorMarkService>()
    }

    private val userFocusManager = UserFocusManager.getInstance(project)
    private val toolWindowManager = ToolWindowManager.getInstance(project)
    private val userManager = UserManager.getInstance(project)
    private val editorService = CodeWithMeEditorService.getInstance(project)
    private val fileEditorManager = FileEditorManager.getInstance(project) as FileEditorManagerImpl

    /**
     * Handed to StatePaneController as a shared property, and rewritten here by checkState.
     */
    private val state: Property<State> = Property(State.NONE)
    /**
     * True whenever state is not NONE; it starts and stops the marking timer.
     */
    private val active = Property(false)

    private var activeComponentUpdater: Timer? = null
    private val markedComponent = Property<JComponent?>(null)
    private val statePaneController: StatePaneController

    init {
        // Becomes true once at least one user is present; every subscription below lives only
        // while it stays true.
        val activeProperty = Property(false)
        val lifetime = project.lifetime
        userManager.users.advise(lifetime) {
            activeProperty.set(userManager.users.size > 0)
        }
        val userForResume = Property<RdUserModel?>(null)

        // The lambda reports the border thickness of the current editor tabs, or one scaled pixel
        // when the tabbed pane is not a JBTabsImpl.
        statePaneController = StatePaneController(userManager, state, {
            (fileEditorManager.splitters.currentWindow?.tabbedPane?.tabs as? JBTabsImpl)?.borderThickness
                ?: JBUI.scale(1)
        }, userForResume)

        activeProperty.view(lifetime) { lf, isActive ->
            if (!isActive) return@view
            // Follower changes re-derive the state but leave a stopped state in place.
            userManager.followers.advise(lf) {
                checkState()
            }
            val lifetimes = SequentialLifetimes(lf)
            // A lead change advances the sequential lifetime, remembers a non-null new lead for
            // resuming, and clears any stopped state.
            userManager.lead.adviseWithPrev(lf) { _, newLead ->
                lifetimes.next()
                if (newLead != null)
                    userForResume.set(newLead)
                checkState(true)
            }
            active.view(lf) { valueLifetime, value ->
                if (value) {
                    checkMarkedComponent()
                    // The Swing timer fires on the event dispatch thread every 300 ms; it stops
                    // when this value's lifetime ends, and the false branch also stops it.
                    activeComponentUpdater = Timer(300) { checkMarkedComponent() }.also { it.start(); valueLifetime.onTermination(it::stop) }
                } else {
                    activeComponentUpdater?.stop()
                    activeComponentUpdater = null
                    markedComponent.set(null)
                }
            }
        }
    }

    private fun checkMarkedComponent() {
        val toolWindow = getToolWindowComponent()
        // The editor is consulted only when no tool window qualifies.
        val new = toolWindow ?: getEditorComponent()
        markedComponent.set(new)
    }

    private fun getEditorComponent(): JComponent? {
        val selected = fileEditorManager.selectedEditor
        val selectedEditor = if (selected is TextEditor) selected.editor else null
        // In FOLLOWED_BY or a stopped state, the selected text editor is used as is; otherwise it
        // must show the lead's position. If the selected editor is not a TextEditor, the result is
        // null and no other editor is searched.
        val editor = if (isSelectedEditorActive())
            selectedEditor
        else selectedEditor?.let {
            if (editorService.isLeadEditor(it))
                it
            else {
                // Fall back to any open editor that shows the lead's position
                fileEditorManager.allEditors.filterIsInstance<TextEditor>().map { it.editor }
                    .firstOrNull { editorService.isLeadEditor(it) }
            }
        }
        // The parent of the JBEditorTabs that encloses the editor's scroll pane is marked, so the
        // mark covers the tab container rather than the bare editor.
        return ((editor as? EditorEx)?.let {
            ComponentUtil.getParentOfType(
                JBEditorTabs::class.java,
                it.scrollPane as Component
            )
        })?.parent as? JComponent
    }

    private fun isSelectedEditorActive(): Boolean {
        return when (state.value) {
            State.FOLLOWED_BY,
            State.FOLLOWING_STOPPED,
            State.FULL_SYNC_STOPPED -> true
            else -> false
        }
    }

    private fun getToolWindowComponent(): JComponent? {
        // Local states use the user's own active tool window, following states use the lead's, and
        // NONE yields null.
        val toolWindowId = when (state.value) {
            State.FOLLOWED_BY,
            State.FOLLOWING_STOPPED,
            State.FULL_SYNC_STOPPED -> userFocusManager.currentActiveToolWindowId
            State.FULL_SYNC,
            State.FOLLOWING -> userFocusManager.leadActiveToolWindowId
            else -> null
        } ?: return null

        val toolWindow = toolWindowManager.getToolWindow(toolWindowId) ?: return null
        // A hidden tool window is shown when following, or activated under full sync, inside
        // autoOpen; it is still returned in the same call.
        if (!toolWindow.isVisible) {
            if (state.value == State.FOLLOWING)
                CodeWithMeToolWindowCookie.autoOpen { toolWindow.show() }
            if (state.value == State.FULL_SYNC)
                CodeWithMeToolWindowCookie.autoOpen { toolWindow.activate(null) }
        }

        // Null when the parent of the content is not the internal decorator.
        return toolWindow.component.parent as? InternalDecoratorImpl
    }

    private fun checkState(clear: Boolean = false) {
        // Stopped states are kept unless the caller asks to clear them
        if ((state.value == State.FOLLOWING_STOPPED || state.value == State.FULL_SYNC_STOPPED) && !clear)
            return

        val hasUsers = userManager.users.size > 0
        val lead = if (hasUsers)
            userManager.lead.value
        else null
        // Example: with users present, a null lead and one follower, this gives FOLLOWED_BY; with
        // no followers it gives NONE; with a lead in full sync it gives FULL_SYNC.
        val newState = when {
            !hasUsers -> State.NONE
            lead == null -> if (userManager.followers.isEmpty()) State.NONE else State.FOLLOWED_BY
            userManager.isFullSyncWith(lead) -> State.FULL_SYNC
            else -> State.FOLLOWING
        }

        state.set(newState)
        // NONE turns active off, which stops the timer and clears the marked component.
        active.set(state.value != State.NONE)
    }

}
