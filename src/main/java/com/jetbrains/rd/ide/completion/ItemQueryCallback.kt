/*
 * Called with a list of lookup elements, it adds them to the wrapper's lookup only while its
 * stored update number equals the wrapper's counter.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement

class ItemQueryCallback(private val update: Int, private val wrapper: LookupImplWrapper) : (List<LookupElement>) -> Unit {
    override fun invoke(items: List<LookupElement>) {
        // Results from an outdated query are dropped
        if (this.update == this.wrapper.updateCounter.get()) {
            // An empty result list skips the addItems call entirely.
            if (items.isNotEmpty()) {
                this.wrapper.lookup.addItems(items)
            }
        }
    }
}
