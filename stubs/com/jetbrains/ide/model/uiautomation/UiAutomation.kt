// Stand-in for the protocol model: com.jetbrains.ide.model.uiautomation (controls a client draws for the host).
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RdRichText
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList

enum class ControlVisibility { Visible, Hidden, Collapsed }
enum class ValidationStates { validationPassed, validationWarning, validationError }
enum class ValidationStyle { Inline, Tooltip }
enum class UpdateSourceTrigger { TextChanged, LostFocus }
enum class BeFontStyle { DEFAULT, MONOSPACE, BOLD, ITALIC }
enum class BeFontSize { DEFAULT, SMALL, LARGE }
enum class BeCommonBehavior { RESET_VALUE, BROWSE }
enum class BeSizingType { Fit, Fill }
enum class GridOrientation { Horizontal, Vertical }
enum class BeMarginType { Default, Custom }

/** Insets around a control. */
data class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

/** A control the client draws: each of its properties is shared with the client. */
abstract class BeControl {
  val id = Property("")
  val enabled: IProperty<Boolean> = Property(true)
  val visible: IProperty<ControlVisibility> = Property(ControlVisibility.Visible)
  val tooltip: IProperty<String?> = Property(null)
  val margin: IProperty<BeMargin?> = Property(null)
  val handledByParent: IProperty<Boolean> = Property(true)
}

class ValidationResult(state: ValidationStates = ValidationStates.validationPassed, message: String? = null) {
  val state: ValidationStates = state
  val message: String? = message
  val icon: IProperty<IconModel?> = Property(null)
}

abstract class BeControlWithValidation : BeControl() {
  val validationResult: IProperty<ValidationResult> = Property(ValidationResult())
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

class BeLabel(text: String) : BeControl() {
  val text: IProperty<String> = Property(text)
}

class BeRichText(text: RdRichText) : BeControl() {
  val text: IProperty<RdRichText> = Property(text)
}

class BeIcon(icon: IconModel?) : BeControl() {
  val icon: IProperty<IconModel?> = Property(icon)
}

abstract class BeAbstractButton : BeControl() {
  /** Fired when the client's user clicks the button. */
  val click = Signal<Unit>()
}

class BeButton(text: String) : BeAbstractButton() {
  val text: IProperty<String> = Property(text)
  val predefinedBehavior: IProperty<BeCommonBehavior?> = Property(null)
}

class BeLink(text: String, val url: String?) : BeAbstractButton() {
  val text: IProperty<String> = Property(text)
}

class BeGridElement(val content: BeControl, val sizingType: BeSizingType = BeSizingType.Fit)

class BeGrid(val orientation: GridOrientation) : BeControl() {
  val items: ViewableList<BeGridElement> = ViewableList()
}
