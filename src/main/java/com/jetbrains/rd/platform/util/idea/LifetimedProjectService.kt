/*
 * Gives a project-scoped Disposable a Lifetime: the definition created with each instance is
 * exposed to subclasses, and dispose terminates it, ending whatever was bound to that lifetime.
 * componentLifetime returns the same lifetime.
 */
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.jetbrains.annotations.ApiStatus

@Suppress("UnstableApiUsage")
@Deprecated("use LifetimedService", ReplaceWith("LifetimedService()"))
open class LifetimedProjectService(val project: Project) : Disposable {
    private val lifetimeDefinition: LifetimeDefinition = LifetimeDefinition()

    /**
     * Read through a getter, so every access yields the lifetime of the one definition held by
     * this instance.
     */
    protected val projectServiceLifetime: Lifetime
        get() = lifetimeDefinition.lifetime

    @Deprecated("Use projectServiceLifetime", ReplaceWith("projectServiceLifetime"))
    @get:ApiStatus.ScheduledForRemoval
    val componentLifetime: Lifetime
        get() = projectServiceLifetime

    override fun dispose() {
        lifetimeDefinition.terminate()
    }
}
