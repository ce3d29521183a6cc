/*
 * Runs a cancellable background search that streams each found usage into an RdUsageView, skipping
 * usages of the searched targets themselves. When the search ends, it marks the view's session
 * complete and re-runnable and then notifies the optional listener.
 */
package com.jetbrains.rdserver.findUsages

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.usages.Usage
import com.intellij.usages.UsageSearcher
import com.intellij.usages.UsageTarget
import com.intellij.usages.UsageView
import com.intellij.usages.UsageViewManager
import com.intellij.usages.impl.UsageViewManagerImpl
import com.intellij.util.Processor
import com.jetbrains.rd.ide.model.RdFindUsagesSession

class SearchAndUpdateViewTask(
    private val usageSearcher: UsageSearcher,
    private val searchFor: Array<UsageTarget>,
    private val usageView: RdUsageView,
    private val listener: UsageViewManager.UsageViewStateListener?,

    project: Project,
    title: String,
) : Task.Backgroundable(project, title, true) {

    override fun run(indicator: ProgressIndicator) {
        val consumer = Processor<Usage> { usage ->
            if (UsageViewManagerImpl.isSelfUsage(usage, searchFor)) {
                // Returning true skips this self-usage but tells the searcher to keep generating.
                return@Processor true
            }

            usageView.appendUsage(usage)
            true
        }
        usageSearcher.generate(consumer)
    }

    override fun onFinished() {
        // Runs whether the search finished, was cancelled or failed, because onFinished is called
        // after run ends in any of these ways.
        usageView.usageSession.isSearchComplete.set(true)
        (usageView.usageSession as? RdFindUsagesSession)?.canReRun?.set(true)
        listener?.findingUsagesFinished(usageView as UsageView)
    }
}
