package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.client.ClientAppSession

/** Where a host component is being converted for a client. */
enum class BeConversionContext { POPUP, TREE_GRID, SCROLL_PANE, LUX }

/**
 * How a host component and its client model follow each other: whether the component's changes go to the model
 * ([componentChangeTrack]) and the model's to the component ([modelChangeTrack]), with what runs around the latter.
 */
class TrackOptions(val session: ClientAppSession?, val componentChangeTrack: Boolean = true, context: BeConversionContext? = null) {
  var conversionContext: BeConversionContext? = context
  var modelChangeTrack: Boolean = true
  var beforeModelChange: (() -> Unit)? = null
  var afterModelChange: (() -> Unit)? = null
  var modelChangeComponentProvider: (() -> Any?)? = null

  companion object {
    private val default = TrackOptions(null)

    fun getInstance(): TrackOptions = default

    /** A copy of [options] for [session], or for the same session when it is null. */
    fun copy(options: TrackOptions, session: ClientAppSession?): TrackOptions =
      TrackOptions(session ?: options.session, options.componentChangeTrack, options.conversionContext).also {
        it.modelChangeTrack = options.modelChangeTrack
        it.beforeModelChange = options.beforeModelChange
        it.afterModelChange = options.afterModelChange
        it.modelChangeComponentProvider = options.modelChangeComponentProvider
      }

    /** Present, so that a link converted for a client is clicked where the client shows it. */
    fun optionFlags(): IntArray? = IntArray(0)
  }
}
