package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

/** Gives the documentation at an offset of a client editor, which the backend computes; a new request ends the one before. */
@Service(Service.Level.PROJECT)
class ThinClientEditorDocumentationTargetProvider(val project: Project) {
  private val lifetimes = SequentialLifetimes(project.lifetime)

  val nextLifetime: Lifetime get() = lifetimes.next()

  fun documentationTarget(editorId: TextControlId, offset: Int): DocumentationTarget = ThinClientDocumentationTarget(this, editorId, offset)

  companion object {
    fun getInstance(project: Project): ThinClientEditorDocumentationTargetProvider = project.service()
  }
}
