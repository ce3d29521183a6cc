/*
 * Exposes the wrapper's lookup-element conversion as a plain function that returns a promise of
 * protocol completion items.
 */
package com.jetbrains.rd.ide.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.rd.ide.model.CompletionItem
import org.jetbrains.concurrency.Promise

private class LookupElementsMapper(private val wrapper: LookupModelWrapper) :
  (List<LookupElement>) -> Promise<List<CompletionItem>> {
  /**
   * The wrapper does the mapping, and the wrapper's promise is returned as is.
   */
  override fun invoke(items: List<LookupElement>) = wrapper.lookupElementToProtocol(items)
}
