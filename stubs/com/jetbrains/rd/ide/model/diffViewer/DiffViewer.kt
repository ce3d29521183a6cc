// Stand-in for the protocol model: com.jetbrains.rd.ide.model.diffViewer (the client's diff viewers and their state).
package com.jetbrains.rd.ide.model.diffViewer

import com.jetbrains.rd.util.reactive.OptProperty

data class OneSideState(val caretOffset: Int)

data class TwoSideState(val side: Int, val caretOffset: Int)

class OneSideDiffViewerModel {
  val state = OptProperty<OneSideState>()
}

class TwoSideDiffViewerModel {
  val state = OptProperty<TwoSideState>()
}

/** A diff chain the client shows: the request shown, and its viewer. */
class DiffChainModel {
  val index = OptProperty<Int>()
  val viewer = OptProperty<Any>()
}
