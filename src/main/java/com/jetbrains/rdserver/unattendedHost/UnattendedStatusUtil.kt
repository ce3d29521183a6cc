/*
 * Collects the host's process id and its open projects into a status and writes that status as
 * JSON with a Jackson generator.
 */
package com.jetbrains.rdserver.unattendedHost

import com.fasterxml.jackson.core.JsonFactory
import com.intellij.openapi.project.Project
import java.io.StringWriter

class ProjectStatus(val projectName: String, val projectPath: String?, var dateLastOpened: Long? = null)

/** What the host tells the client launcher about itself: its process and its open projects. */
class ApplicationStatus(val appPid: Long, val projects: List<ProjectStatus>?) {
  fun toJson(): String {
    val out = StringWriter()
    // out is read only after use closes the generator, and closing it flushes the JSON into the
    // writer.
    JsonFactory().createGenerator(out).use { json ->
      json.writeStartObject()
      json.writeNumberField("appPid", appPid)
      json.writeArrayFieldStart("projects")
      // A null list gives an empty array, and a project without dateLastOpened gets no such field,
      // e.g. {"appPid":42,"projects":[{"projectName":"demo","projectPath":"/p"}]}.
      for (project in projects.orEmpty()) {
        json.writeStartObject()
        json.writeStringField("projectName", project.projectName)
        json.writeStringField("projectPath", project.projectPath)
        project.dateLastOpened?.let { json.writeNumberField("dateLastOpened", it) }
        json.writeEndObject()
      }
      json.writeEndArray()
      json.writeEndObject()
    }
    return out.toString()
  }
}

object UnattendedStatusUtil {
  /**
   * dateLastOpened is left null here, so this status never carries it.
   */
  fun getStatus(projects: Array<Project>): ApplicationStatus =
    ApplicationStatus(ProcessHandle.current().pid(), projects.map { ProjectStatus(it.name, it.basePath) })
}
