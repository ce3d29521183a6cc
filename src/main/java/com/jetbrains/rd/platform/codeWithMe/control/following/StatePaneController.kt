/*
 * Keeps a panel with a label and a resume button in step with the following state for the
 * project's lifetime. Each state change rewrites the label and resets the border. It shows the
 * button only in the two stopped states and hides the whole pane on NONE. The button resumes
 * following whichever user userForResume holds at the moment of the click.
 */
package com.jetbrains.rd.platform.codeWithMe.control.following

import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.CodeWithMePlatformBundle
import com.jetbrains.rd.platform.codeWithMe.toolbar.CodeWithMeUsersGroup
import com.jetbrains.rd.platform.codeWithMe.users.UserManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The pane that tells the local user's following state over the marked component: whom the user follows, or who follows the user,
 * with a button that resumes following the last lead once following has stopped.
 */
class StatePaneController(private val userManager: UserManager,
                          private val state: IPropertyView<State>,
                          private val borderThickness: () -> Int,
                          private val userForResume: IProperty<RdUserModel?>) {
  private val label = JLabel()
  private val resumeButton = JButton(CodeWithMePlatformBundle.message("state.resume")).apply {
    // The value is read at click time, not at build time, and a null value makes the click do
    // nothing.
    addActionListener { userForResume.value?.let { userManager.startFollowing(it) } }
  }
  val pane = JPanel(FlowLayout(FlowLayout.LEFT)).apply {
    add(label)
    add(resumeButton)
  }

  init {
    state.advise(userManager.project.lifetime) { update(it) }
  }

  private fun update(state: State) {
    // Falls back to userForResume when there is no current lead, so the stopped states can still
    // name the last lead; with neither, the name is empty.
    val lead = userManager.lead.value ?: userForResume.value
    // The states other than NONE and FOLLOWED_BY take their key from the enum name, so
    // FULL_SYNC_STOPPED reads state.full_sync_stopped, and each such state needs that key in the
    // bundle.
    label.text = when (state) {
      State.NONE -> ""
      State.FOLLOWED_BY -> CodeWithMePlatformBundle.message("state.followed.by", userManager.followers.joinToString { CodeWithMeUsersGroup.getName(it) })
      else -> CodeWithMePlatformBundle.message("state.${state.name.lowercase()}", lead?.let { CodeWithMeUsersGroup.getName(it) } ?: "")
    }
    resumeButton.isVisible = state == State.FOLLOWING_STOPPED || state == State.FULL_SYNC_STOPPED
    // borderThickness is called again on each update, so a change in its value takes effect at the
    // next state change.
    pane.border = BorderFactory.createEmptyBorder(borderThickness(), borderThickness(), borderThickness(), borderThickness())
    pane.isVisible = state != State.NONE
  }
}
