/*
 * Pairs each preset of a guest's file, terminal and run access with the title and icon that show
 * it. FullAccess alone has the warning icon, and Custom leaves all three levels null.
 */
package com.jetbrains.rd.platform.codeWithMe.permissions

import com.intellij.icons.AllIcons
import javax.swing.Icon

/** The named sets of a guest's permissions; Custom is any other set. */
enum class PermissionsMode(val fileAccess: FileAccess?, val terminalAccess: TerminalAccessLevel?, val runAccess: RunAccess?,
                           val title: String, val icon: Icon) {
  ReadOnly(FileAccess.ReadOnly, TerminalAccessLevel.Disabled, RunAccess.Disabled, "Read-only", AllIcons.General.InspectionsOK),
  /**
   * Editing files still leaves the guest read-only in terminals and unable to run anything.
   */
  EditFiles(FileAccess.FullAccess, TerminalAccessLevel.ReadOnly, RunAccess.Disabled, "Edit files", AllIcons.General.InspectionsOK),
  FullAccess(FileAccess.FullAccess, TerminalAccessLevel.FullAccess, RunAccess.FullAccess, "Full access", AllIcons.General.Warning),
  Custom(null, null, null, "Custom", AllIcons.General.InspectionsOK)
}
