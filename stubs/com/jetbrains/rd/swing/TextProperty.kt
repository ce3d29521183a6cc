// Stand-in for the rd framework: com.jetbrains.rd.swing.
package com.jetbrains.rd.swing

import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** The component's text as a property that follows each edit. */
fun JTextComponent.textProperty(): IPropertyView<String> {
  val property = Property(text)
  document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = property.set(text)
    override fun removeUpdate(e: DocumentEvent) = property.set(text)
    override fun changedUpdate(e: DocumentEvent) = property.set(text)
  })
  return property
}
