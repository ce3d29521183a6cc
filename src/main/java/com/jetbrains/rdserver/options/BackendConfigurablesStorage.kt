package com.jetbrains.rdserver.options

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.ConfigurableGroupInfo
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.rd.platform.rdProjectId

/** The host's settings pages for [project] and the IDE, by id, with the groups and infos that a client lists them by. */
internal class BackendConfigurablesStorage(project: Project?) {
  private val groups = ShowSettingsUtilImpl.getConfigurableGroups(project, true)
  private val configurables: Map<String, Configurable> =
    groups.flatMap { it.configurables }.associateBy(::idOf)

  val configurablesInfos: List<ConfigurableInfo> = configurables.map { (id, configurable) ->
    ConfigurableInfo(id, configurable.displayName, null, (configurable as? HierarchicalConfigurable)?.getParentId(), null,
                     configurable is Configurable.TopComponentProvider, (configurable as? Weighted)?.getWeight() ?: 0, project?.rdProjectId)
  }

  val groupInfos: List<ConfigurableGroupInfo> = groups.map { group ->
    ConfigurableGroupInfo(group.displayName, group.configurables.map(::idOf))
  }

  fun getConfigurable(id: String): Configurable? = configurables[id]

  /** The id a page is known by: its own, or else its display name. */
  private fun idOf(configurable: Configurable): String = (configurable as? SearchableConfigurable)?.id ?: configurable.displayName
}
