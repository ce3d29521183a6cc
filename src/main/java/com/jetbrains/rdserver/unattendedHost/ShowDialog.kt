/*
 * Maps a requested dialog name to an IDE settings page or action and reports the result as a
 * CliResult. Every name it compares against, every action id and every message key comes from
 * StringTable.decode at call time, with stringKey passed as the third argument of each lookup.
 * Three of the five named branches pass a decoded id to invokeAction. The other two open the
 * settings dialog or the plugins page on the default project. An unmatched name, including null,
 * shows an error dialog and returns exit code 1 with the same message.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application

internal suspend fun ShowDialogStarter.showDialog(requestedDialog: String?): CliResult {
  // Key shared by all string lookups below.
  val stringKey = 94559640999326L
  // Branches are tried in order, each comparing requestedDialog by equality with a freshly decoded
  // string; decode never returns null, so a null request always falls through to else.
  when (requestedDialog) {
    StringTable.decode(-1640996400 - 20754, -1640996400 - 9218, stringKey.toInt()) -> {
      val project = application.serviceAsync<ProjectManager>().defaultProject
      val showSettings = ShowSettingsUtil.getInstance()
      // The configurable groups for the default project are spread into the vararg, so the dialog
      // opens with all of them rather than a single page.
      showSettings.showSettingsDialog(project, *ShowSettingsUtilImpl.getConfigurableGroups(project, true))
      return CliResult.OK
    }

    StringTable.decode(-1640996400 - 20753, 1640996400 + 5133, stringKey.toInt()) -> {
      val defaultProject = application.serviceAsync<ProjectManager>().defaultProject
      val configurable = PluginManagerConfigurable()
      // disposeUIResources runs in finally, so the configurable's UI is released even when
      // editConfigurable throws.
      try {
        ShowSettingsUtil.getInstance().editConfigurable(defaultProject, configurable)
      }
      finally {
        configurable.disposeUIResources()
      }
      return CliResult.OK
    }

    StringTable.decode(-1640996400 - 20756, -1640996400 - 22252, stringKey.toInt()) -> {
      invokeAction(StringTable.decode(-1640996400 - 20759, -1640996400 - 13564, stringKey.toInt()))
      return CliResult.OK
    }

    StringTable.decode(-1640996400 - 20755, -1640996400 - 22029, stringKey.toInt()) -> {
      invokeAction(StringTable.decode(-1640996400 - 20762, 1640996400 + 1360, stringKey.toInt()))
      return CliResult.OK
    }

    StringTable.decode(-1640996400 - 20758, -1640996400 - 14725, stringKey.toInt()) -> {
      invokeAction(StringTable.decode(-1640996400 - 20761, -1640996400 - -3583, stringKey.toInt()))
      return CliResult.OK
    }

    else -> {
      // A null request is replaced by a decoded fallback, so the message always receives an
      // argument.
      val message = CodeWithMeUnattendedHostBundle.message(StringTable.decode(-1640996400 - 20764, -1640996400 - 16954, stringKey.toInt()),
                                                           requestedDialog ?: StringTable.decode(-1640996400 - 20763, 1640996400 + 19177, stringKey.toInt()))
      Messages.showErrorDialog(message, CommonBundle.message(StringTable.decode(-1640996400 - 20766, -1640996400 - 4504, stringKey.toInt())))
      // The caller gets both a non-zero code and the same text shown in the dialog.
      return CliResult(1, message)
    }
  }
}
