package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeAbstractText
import com.jetbrains.ide.model.uiautomation.BeBorder
import com.jetbrains.ide.model.uiautomation.BeBorderModifier
import com.jetbrains.ide.model.uiautomation.BeCursor
import com.jetbrains.ide.model.uiautomation.BeCursorModifier
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithEditableText
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeGridElement
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeRichText
import com.jetbrains.ide.model.uiautomation.BeSize
import com.jetbrains.ide.model.uiautomation.BeSizeLimit
import com.jetbrains.ide.model.uiautomation.BeSizedControl
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeStyleControl
import com.jetbrains.ide.model.uiautomation.BeTextSettings
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.ide.model.RdRichText
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationRule
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.Icon

/** Gives a new control its id; an empty id leaves the one it has. */
fun BeControl.beInit(id: String) {
  if (id.isNotEmpty()) controlId.set(id)
}

fun label(text: String, id: String = ""): BeLabel = BeLabel(text).apply { beInit(id) }

fun String.label(): BeLabel = label(this)

/** An icon that shows what [icon] holds. */
fun icon(lifetime: Lifetime, icon: IPropertyView<Icon?>): BeIcon = BeIcon(null).apply {
  icon.advise(lifetime) { this.icon.set(it?.toModel()) }
}

fun richText(text: RdRichText): BeRichText = BeRichText(text)

/** Adds the columns of a horizontal grid, left to right. */
class HorizontalGridBuilder {
  internal val elements = mutableListOf<BeGridElement>()

  fun column(sizingType: BeSizingType = BeSizingType.Fit, content: () -> BeControl) {
    elements.add(BeGridElement(content(), BeSize(sizingType)))
  }
}

fun horizontalGrid(init: HorizontalGridBuilder.() -> Unit): BeGrid =
  BeGrid(GridOrientation.Horizontal).apply { items.set(HorizontalGridBuilder().apply(init).elements) }

/** Adds the rows of a vertical grid, top to bottom. */
class VerticalGridBuilder {
  internal val elements = mutableListOf<BeGridElement>()

  fun row(sizingType: BeSizingType = BeSizingType.Fit, content: () -> BeControl) {
    elements.add(BeGridElement(content(), BeSize(sizingType)))
  }
}

fun verticalGrid(id: String = "", init: VerticalGridBuilder.() -> Unit): BeGrid =
  BeGrid(GridOrientation.Vertical).apply { items.set(VerticalGridBuilder().apply(init).elements); beInit(id) }

/** Makes [control] the grid's only element. */
fun BeGrid.setElement(control: BeControl) = items.set(listOf(BeGridElement(control)))

/** The text that a label or rich text shows. */
val BeAbstractText.text: String
  get() = when (this) {
    is BeLabel -> text.value
    is BeRichText -> text.value.parts.joinToString("") { it.text }
    else -> ""
  }

fun BeAbstractText.tryGetSettings(): BeTextSettings? = textSettings

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin.set(margin) }

fun <T : BeControl> T.withMargin(margins: (BeMarginsBuilder) -> BeMargin): T = withMargin(margins(BeMarginsBuilder()))

fun <T : BeControl> T.withMargin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): T =
  withMargin(BeMargin(left, top, right, bottom))

/** Checks the text on each change after the first with [validator] and shows what it finds on the control. */
fun <T : BeControlWithEditableText> T.withValidationRule(lifetime: Lifetime, validator: (String) -> ValidationCheckResult): T = apply {
  val rule = ValidationRule({ validator(text.value) }, false)
  rule.validationResult.advise(lifetime) { validationResult.set(it) }
  text.advise(lifetime) { rule.validate() }
}

/** A drop-down of [values] showing [selected]; choosing an item calls [onSelected]; [presentation] shows an item. */
fun <T> combobox(lifetime: Lifetime, values: List<T>, selected: T, id: String, onSelected: (T) -> Unit, presentation: (T) -> BeControl): BeComboBox =
  BeComboBox().apply {
    beInit(id)
    this.values.addAll(values.map(presentation))
    selectedIndex.set(values.indexOf(selected))
    selectedIndex.change.advise(lifetime) { index -> values.getOrNull(index)?.let(onSelected) }
  }

/** The control drawn inside [border]. */
fun BeControl.withBorder(border: BeBorder): BeControl = BeStyleControl(this).apply { this.border.set(BeBorderModifier(border)) }

fun BeControl.withCursor(cursor: BeCursor): BeControl = BeStyleControl(this).apply { this.cursor.set(BeCursorModifier(cursor)) }

@JvmName("borderAround")
fun withBorder(control: BeControl, border: BeBorder): BeControl = control.withBorder(border)

/** The control held to at least this size. */
fun BeControl.withMinSize(minWidth: Int? = null, minHeight: Int? = null): BeControl = BeSizedControl(this, BeSizeLimit.MIN, minWidth, minHeight)

/** The control held to at most this size. */
fun BeControl.withMaxSize(maxWidth: Int? = null, maxHeight: Int? = null): BeControl = BeSizedControl(this, BeSizeLimit.MAX, maxWidth, maxHeight)

/** The control at this size where it has room. */
fun BeControl.withPreferredSize(width: Int? = null, height: Int? = null): BeControl =
  BeSizedControl(this, BeSizeLimit.PREFERRED, width, height)
