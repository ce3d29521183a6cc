// Stand-in for the protocol model: com.jetbrains.rd.ide.model (colours, the client's colour choosers, deferred icons).
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.ViewableMap

/** A colour as the protocol carries it. */
abstract class AbstractColor

data class RgbaColor(val r: Int, val g: Int, val b: Int, val a: Int) : AbstractColor()

/** A colour chooser a client shows for the host: the colour its user picks, and the one it closes with. */
class ColorChooserSession(val initialColor: AbstractColor?) {
  val colorChanged = com.jetbrains.rd.util.reactive.Signal<AbstractColor?>()
  val closed = com.jetbrains.rd.util.reactive.Signal<AbstractColor?>()
}

class ColorChooserModel {
  val colorChooserSessions = ViewableList<ColorChooserSession>()
}

val com.jetbrains.rd.framework.IProtocol.colorChooserModel: ColorChooserModel get() = getOrCreateExtension("colorChooserModel") { ColorChooserModel() }

/** An icon computed later: the model it ended with, or none. */
data class DeferredIconResult(val icon: IconModel?)

class DeferredIconsModel {
  val deferredIcons = ViewableMap<Int, DeferredIconResult>()
}

/** A rectangle on a client's screen. */
data class RectangleModel(val x: Int, val y: Int, val width: Int, val height: Int)

/** A query of a page's script, which the host's handlers answer. */
data class RdCefQuery(val queryId: Long, val request: String, val persistent: Boolean, val frame: RdCefFrame)

/** A query's answer: its result, or a failure. */
abstract class RdCefQueryResponse

data class RdCefQuerySuccess(val response: String) : RdCefQueryResponse()

data class RdCefQueryFailure(val errorCode: Int, val errorMessage: String?) : RdCefQueryResponse()
