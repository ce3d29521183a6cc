// Stand-in for the protocol model: com.jetbrains.rd.ide.model.
package com.jetbrains.rd.ide.model

/** The name a tool window tab shows to clients. */
data class RdContentTabName(val name: String)

/** Where a delegated action goes in a client's action group. */
data class AddToGroupRuleModel(val groupId: String, val anchor: String?, val relativeToActionId: String?)

/** An icon as the protocol carries it: by its name in the host's icon set. */
data class IconModel(val name: String)

/** Text in parts, each with its own colour and style. */
data class RdRichText(val parts: List<Part>) {
  data class Part(val text: String, val foreground: Int?, val fontStyle: Int)
}

/** Where a model popup shows. */
class BePopupPositionFocusContext
class BePopupPositionActiveWindowContext
class BePopupPositionComponentContext(val componentId: String)
class BePopupPositionMousePositionContext
data class BePopupPositionScreenPointContext(val x: Int, val y: Int)
class BePopupPositionDataContextContext

/** The id of a control in the UI hierarchy. */
data class UIElementId(val id: String)

enum class ColorId { Success, Error, Warning }

/** A colour of the current theme. */
data class ThemeColorId(val id: ColorId)
