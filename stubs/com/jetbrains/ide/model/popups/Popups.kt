// Stand-in for the protocol model: com.jetbrains.ide.model.popups (the menus a client shows for the host).
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdRichText
import com.jetbrains.rd.util.reactive.Property

enum class RdPopupMenuItemKind { ErrorFix, InspectionFix, Intention, Gutter, Notification, Other }

enum class RdPopupMenuItemPriority { TOP, HIGH, NORMAL, LOW, BOTTOM }

data class RdCustomizableIntentionActionProperties(val isShowIcon: Boolean, val isSelectable: Boolean, val isShowSubmenu: Boolean,
                                                   val tooltipText: String?)

/** Shows a popup where the client shows popups by default. */
class RdDefaultPopupWindowContext

/** The preview of a menu item, as HTML. */
data class RdIntentionPreviewInfo(val html: String)

/** A menu item: its id, icons, text and shortcut, the action it stands for, its state, submenu items, kind and priority. */
data class RdPopupMenuModelItem(
  val id: Int, val icon: IconModel?, val secondaryIcon: IconModel?, val text: RdRichText, val shortcut: RdRichText?,
  val actionId: String?, val description: String?, val tooltip: String?, val isSeparator: Boolean, val isEnabled: Boolean,
  val hasSubmenu: Boolean, val isChecked: Boolean, val children: List<RdPopupMenuModelItem>, val kind: RdPopupMenuItemKind,
  val priority: RdPopupMenuItemPriority?, val customizableProperties: RdCustomizableIntentionActionProperties?,
)

/** The items of a menu, with the selected one and the first shown. */
data class RdPopupMenuModelItems(val items: List<RdPopupMenuModelItem>, val selectedIndex: Int, val firstVisibleIndex: Int)

/** A menu whose items the client runs by id. */
abstract class RdPopupMenuModelBase {
  val items = Property<RdPopupMenuModelItems?>(null)
  val executeItem = RdCall<Int, Boolean>()
  val isPrepared = Property(false)
}

/** The client's request to open an item's submenu, which the host answers in [submenu]. */
class RdExpandSubmenuRequest(val expandedItem: Int) {
  val submenu = Property<RdPopupSubmenuModel?>(null)
}

class RdPopupSubmenuModel(val title: String?, val isSpeedSearchEnabled: Boolean, val closeOnExecute: Boolean) : RdPopupMenuModelBase()

class RdPopupMenuModel(
  val headerItems: List<RdPopupMenuModelItem>, val context: RdDefaultPopupWindowContext, val title: String?,
  val isSpeedSearchEnabled: Boolean, val closeOnExecute: Boolean,
) : RdPopupMenuModelBase() {
  val previewItem = RdCall<Int, RdIntentionPreviewInfo?>()
  val expandSubmenu = Property<RdExpandSubmenuRequest?>(null)
}

/** A client's Alt+Enter in its editor [textControlId], which the host answers with the menu in [menu]. */
class RdAltEnterRequest(val textControlId: com.jetbrains.rd.ide.model.TextControlId) {
  val menu = Property<RdPopupMenuModel?>(null)
}
