package com.jetbrains.rdserver.ui.converters

/** How a host component is tracked while a client shows it. Its flag getter gives the value that the ordinary path reads. */
class TrackOptions {
  companion object {
    fun optionFlags(): IntArray? = null
  }
}
