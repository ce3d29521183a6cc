// Stand-in for the protocol model: com.jetbrains.ide.model.uiautomation (controls a client draws for the host).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdRichText
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import java.util.EnumSet

enum class ControlVisibility { Visible, Hidden, Collapsed }
enum class ValidationStates { validationPassed, validationWarning, validationError }
enum class ValidationStyle { Inline, Tooltip, Border, InnerBorder }
enum class UpdateSourceTrigger { TextChanged, LostFocus }
enum class BeFontStyle { DEFAULT, MONOSPACE, BOLD, ITALIC }
enum class BeFontSize { DEFAULT, SMALL, LARGE }
enum class BeCommonBehavior { RESET_VALUE, BROWSE }
enum class BeSizingType { Fit, Fill }
enum class GridOrientation { Horizontal, Vertical }
enum class BeMarginType { Default, None, Small, Large }
enum class BeAlignment { Default, JustifiedDefault, Left, Right, Top, Bottom, Center, Stretch }
enum class BePosition { TOP, BOTTOM, RIGHT, LEFT }
enum class DialogResult { NONE, OK, CANCEL, CLOSE }
enum class DialogModality { MODAL, MODELESS }
enum class DialogLayoutPersistenceMode { NONE, SIZE_AND_POSITION }
enum class BeNotificationClose { CLOSE, NONE }
enum class BeNotificationType { DEFAULT, ERROR, SUCCESS, INFO, WARNING, IDE_BACKGROUND }
enum class BeProgressColor { Default, Red, Yellow, Green }
enum class BeScrollSettings { NONE, AUTOSCROLL_TO_SELECTION, AUTOSCROLL_TO_END }
enum class BeCursor { DEFAULT, HAND, TEXT }
enum class BeSpeedSearch { DISABLED, ENABLED_HIGHLIGHT, ENABLED_FILTER_AUTO }
enum class BeHintDisplayFlags {
  HideByEscape, HideByAnyKey, HideByLookupItemChange, HideByTextChange, HideByOtherHint, HideByScrolling, HideIfOutOfEditor,
  UpdateByScrolling, HideByMouseover, DontConsumeEscape, HideByCaretMove
}

/** Insets around a control. */
data class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** How a control takes its room. */
data class BeSize(val unit: BeSizingType)

/** A control the client draws: each of its properties is shared with the client. */
abstract class BeControl : RdBindableBase() {
  val controlId: IProperty<String> = Property("")
  val uniqueId: IOptProperty<Int> = OptProperty()
  val enabled: IProperty<Boolean> = Property(true)
  val visible: IOptProperty<ControlVisibility> = OptProperty(ControlVisibility.Visible)
  val tooltip: IProperty<String?> = Property(null)
  val margin: IProperty<BeMargin?> = Property(null)
  val handledByParent: IProperty<Boolean> = Property(true)
  val focusable: IOptProperty<Boolean> = OptProperty()
  /** The id of the data that the control shows, for a control without an id of its own. */
  val dataId: IOptProperty<Any> = OptProperty()
}

class ValidationResult(state: ValidationStates = ValidationStates.validationPassed, message: String? = null) {
  val state: ValidationStates = state
  val message: String? = message
  val icon: IProperty<IconModel?> = Property(null)
}

abstract class BeControlWithValidation : BeControl() {
  val validationResult: IProperty<ValidationResult> = Property(ValidationResult())
  val validationStyle: IProperty<ValidationStyle> = Property(ValidationStyle.Tooltip)
  val revalidate = Signal<Unit>()
}

class BeCompletionItem(val text: String)

class BeTextSettings {
  val fontStyle: IProperty<BeFontStyle> = Property(BeFontStyle.DEFAULT)
  val fontSize: IProperty<BeFontSize> = Property(BeFontSize.DEFAULT)
}

abstract class BeControlWithEditableText : BeControlWithValidation() {
  val text: IProperty<String> = Property("")
  val placeholder: IProperty<String?> = Property(null)
  val textSettings = BeTextSettings()
}

class BeTextBoxSettings(val trigger: UpdateSourceTrigger) {
  val caret: IProperty<Int> = Property(0)
  val selectionLength: IProperty<Int> = Property(0)
  val readonly: IProperty<Boolean> = Property(false)
  val useCamelHumps: IProperty<Boolean> = Property(false)
  val textSettings = BeTextSettings()
}

class BeTextBox(val settings: BeTextBoxSettings) : BeControlWithEditableText() {
  val completionItems: IProperty<List<BeCompletionItem>> = Property(emptyList())
  val rightActions: IProperty<List<BeControl>> = Property(emptyList())
}

class BeExpandableTextBox : BeControlWithEditableText()

class BeSpinner(val min: Int, val max: Int) : BeControlWithValidation() {
  val value: IProperty<Int> = Property(0)
}

/** A text a label or rich text shows; it may name the control it labels and carry a mnemonic. */
abstract class BeAbstractText : BeControl() {
  val shortcutIndex: IProperty<Int> = Property(-1)
  val target: IProperty<String> = Property("")
  val textSettings = BeTextSettings()
  val icon: IProperty<IconModel?> = Property(null)
}

class BeLabel(text: String, val wordWrap: Boolean = false) : BeAbstractText() {
  constructor(wordWrap: Boolean) : this("", wordWrap)

  val text: IProperty<String> = Property(text)
}

class BeRichText(text: RdRichText) : BeAbstractText() {
  val text: IProperty<RdRichText> = Property(text)
}

class BeIcon(icon: IconModel?) : BeControl() {
  val icon: IProperty<IconModel?> = Property(icon)
}

abstract class BeAbstractButton : BeControl() {
  /** Fired when the client's user clicks the button. */
  val click = Signal<Unit>()
}

enum class BeButtonStyle { DEFAULT, ICON }

/** What a button shows besides its text. */
class BeButtonContent {
  val icon: IProperty<IconModel?> = Property(null)
}

class BeButton(text: String) : BeAbstractButton() {
  val text: IProperty<String> = Property(text)
  val predefinedBehavior: IProperty<BeCommonBehavior?> = Property(null)
  var style: BeButtonStyle = BeButtonStyle.DEFAULT
  val content = BeButtonContent()
  /** What the button does: its click. */
  val action: BeAbstractButton get() = this
}

/** A menu of lines, of which [visibleRowsCount] show at once. */
class BeListMenu : BeControl() {
  val menuItems = ViewableList<BeTreeGridLine>()
  val visibleRowsCount: IProperty<Int> = Property(0)
}

class BeLink(text: String, val url: String?) : BeAbstractButton() {
  val text: IProperty<String> = Property(text)
  /** Where the client shows the link on its screen, as it tells. */
  val clientBounds: IProperty<com.jetbrains.rd.ide.model.RectangleModel?> = Property(null)
}

/** A control whose validation result is a property of its own. */
abstract class BeControlWithValidationOnProperty : BeControlWithValidation()

/** A drop-down of items, one of them selected. */
open class BeComboBox : BeControlWithValidationOnProperty() {
  val values = com.jetbrains.rd.util.reactive.ViewableList<BeControl>()
  val selectedIndex: IProperty<Int> = Property(-1)
}

/** A drop-down whose selected item is edited in [editor]. */
class BeEditorComboBox(val editor: BeControl) : BeComboBox()

class BeGridElement(val content: BeControl, val size: BeSize = BeSize(BeSizingType.Fit), val alignment: BeAlignment = BeAlignment.Default)

class BeGrid(val orientation: GridOrientation, val intercellSpacing: BeMarginType = BeMarginType.Default) : BeControl() {
  val items: IOptProperty<List<BeGridElement>> = OptProperty(emptyList())
}

class BeSpanColumn(val size: BeSize)
class BeSpanColumnElement(val content: BeGridElement, val columnSpan: Int = 1, val rowSpan: Int = 1)
class BeSpanRowElement(val size: BeSize) {
  val content: IOptProperty<List<BeSpanColumnElement>> = OptProperty()
}

class BeSpanGrid(val columns: List<BeSpanColumn>, val intercellSpacing: BeMarginType = BeMarginType.Default) : BeControl() {
  val items: IOptProperty<List<BeSpanRowElement>> = OptProperty()
}

/** Reactions a control reports to the host. */
abstract class BeActionListener
class BeEmptyData
data class BePositionData(val x: Int, val y: Int)

class BeMouseListener : BeActionListener() {
  val reaction = Signal<BeEmptyData>()
}

class BePopupListener : BeActionListener() {
  val reaction = Signal<BePositionData>()
}

class BeTreeGridLine : BeControl() {
  val signal = Signal<Unit>()
  val isSelected: IProperty<Boolean> = Property(false)
  val isExpanded: IProperty<Boolean> = Property(false)
  /** What the line shows, cell by cell. */
  val cells = com.jetbrains.rd.util.reactive.ViewableList<BeControl>()
  val children = com.jetbrains.rd.util.reactive.ViewableList<BeTreeGridLine>()
}

/** How a tree grid scrolls. */
class BeTreeGridConfiguration {
  val autoScroll: IProperty<BeScrollSettings> = Property(BeScrollSettings.NONE)
  val speedSearch: IProperty<BeSpeedSearch> = Property(BeSpeedSearch.DISABLED)
  val infiniteCycleScroll: IProperty<Boolean> = Property(false)
  val selectOnMouseOver: IProperty<Boolean> = Property(false)
}

/** A list or tree of lines under a root that is not shown. */
class BeTreeGrid : BeControl() {
  val fakeRoot = BeTreeGridLine()
  val configuration = BeTreeGridConfiguration()
  /** Fired when the client's user clicks a line. */
  val mouseClicked = Signal<Unit>()
}

abstract class BeBorder
class BeEmptyBorder : BeBorder()
class BeTitledBorder(val title: String, val indent: Int, val margin: BeMargin) : BeBorder()

enum class BeSizeLimit { MIN, MAX, PREFERRED }

/** A control held to a size: its least, most or preferred width and height; null leaves that side free. */
class BeSizedControl(val content: BeControl, val limit: BeSizeLimit, val width: Int?, val height: Int?) : BeControl()
class BeBorderModifier(val border: BeBorder)
class BeCursorModifier(val cursor: BeCursor)

/** A control with style modifiers around its content. */
class BeStyleControl(val content: BeControl) : BeControl() {
  val border: IProperty<BeBorderModifier?> = Property(null)
  val cursor: IOptProperty<BeCursorModifier> = OptProperty()
}

class BeHintComponentContext(val position: BePosition?, val flags: EnumSet<BeHintDisplayFlags>, val timeout: Int)

/** A hint shown in an editor: its content, where and how it shows, and a signal that hides it. */
class BeHint(val content: BeControl, val context: Any?) {
  val onHidden = Signal<Unit>()
}

class BePopupSettings {
  var isFocused: Boolean = true
  var isMovable: Boolean = true
  var isResizable: Boolean = false
  var cancelOnClickOutside: Boolean = true
  var cancelOnOtherWindowOpen: Boolean = true
  var cancelKeyEnabled: Boolean = true
  var ignoreHeaderSizeInPositioning: Boolean = false
  var cancelOnWindowDeactivation: Boolean = true
  var layoutPersistenceMode: DialogLayoutPersistenceMode = DialogLayoutPersistenceMode.NONE
  var modality: DialogModality = DialogModality.MODELESS
  var adText: String? = null
}

/** A popup the client shows: its content and result; closing it is CLOSE, anything else that ends it is CANCEL. */
abstract class BeAbstractPopup : BeControl() {
  abstract val content: BeControl
  val result: IOptProperty<DialogResult> = OptProperty()
  /** Fired when the client's user accepts what the popup shows. */
  val accept = Signal<Unit>()
}

class BePopup(override val content: BeControl, val leftTitleToolbar: BeControl, val title: BeAbstractText? = null) : BeAbstractPopup() {
  val settings = BePopupSettings()
  /** Where the popup shows: one of the BePopupPosition contexts. */
  val context: IOptProperty<Any> = OptProperty()
}

class BeNotification(val presentation: BeControl, val toolbar: BeControl, val type: BeNotificationType,
                     val closeAction: BeNotificationClose, val hasBorder: Boolean) : BeControl() {
  val links: IProperty<BeControl?> = Property(null)
}

abstract class AbstractProgress
class IndefiniteProgress : AbstractProgress()
class CancelableProgress : AbstractProgress()
class DefiniteProgress(val taskName: BeControl?, val stepName: BeControl?) : AbstractProgress() {
  val fraction: IProperty<Double> = Property(0.0)
}

class TaskProgressModel(val header: IProperty<String>?, val description: IProperty<String>?) {
  val progress: IProperty<Double> = Property(0.0)
}

class TaskProgress(val taskModel: TaskProgressModel) : AbstractProgress()

class BeProgress : BeControl() {
  val color: IProperty<BeProgressColor> = Property(BeProgressColor.Default)
  val progress: IOptProperty<AbstractProgress> = OptProperty()
}

class BeTab(val tabName: BeAbstractText, val content: BeControl)

class BeTabbedControl : BeControl() {
  val tabs: ViewableList<BeTab> = ViewableList()
  val selectedIndex: IOptProperty<Int> = OptProperty()
}

enum class BeToolWindowState { Hidden, Visible, Active }

/** A tool window as a client shows it: where, its title, whether its contents close, and its state. */
class BeToolWindow(val position: BePosition, val title: BeLabel, val canCloseContents: Boolean = true, val sideTool: Boolean = false) {
  val state = com.jetbrains.rd.util.reactive.OptProperty<BeToolWindowState>()
}

/** A control with behaviour added by the host: shortcuts the client reports, and double clicks. */
class BeBehaviorControl(val content: BeControl) : BeControl() {
  val shortcuts = com.jetbrains.rd.util.reactive.ViewableList<javax.swing.KeyStroke>()
  val shortcut = Signal<javax.swing.KeyStroke>()
  val doubleClick = Signal<Unit>()
}

/** A host dialog as a client shows it: its id, whether it shows, and how the client ended it. */
class BeDialog(val content: BeControl, val title: String?) : RdBindableBase() {
  val controlId: IProperty<String> = Property("")
  val visible: IOptProperty<Boolean> = OptProperty()
  val result = OptProperty<DialogResult>()
}

/** The dialogs a client shows for the host: those it shows as they are, and the modal ones it replaces. */
class UIAutomationInteractionModel {
  val activeDialogs = ViewableList<BeDialog>()
  val modalCWMDialogs = ViewableList<BeDialog>()
}

val com.jetbrains.rd.framework.IProtocol.uIAutomationInteractionModel: UIAutomationInteractionModel
  get() = getOrCreateExtension("uIAutomationInteractionModel") { UIAutomationInteractionModel() }
