// Stand-in for the host platform: com.intellij.ide.actions.searcheverywhere, the contributors of search everywhere.
package com.intellij.ide.actions.searcheverywhere

/** Makes a search-everywhere contributor; plugins register factories under com.intellij.searchEverywhereContributor. */
interface SearchEverywhereContributorFactory {
  companion object {
    @JvmField val EP_NAME = com.intellij.openapi.extensions.ExtensionPointName<SearchEverywhereContributorFactory>("com.intellij.searchEverywhereContributor")
  }
}
