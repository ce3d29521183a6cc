/*
 * Applies the completion item selected in the text box's list, not the passed argument, then moves
 * the caret to the end and sets showNextResults false.
 */
package com.jetbrains.rd.ui.bindable.views.customControls

import com.jetbrains.ide.model.uiautomation.BeCompletionItem

private class TextBoxControlJbShowPopup2(
  val textBox: TextBoxControlJb
) : kotlin.Function1<com.jetbrains.ide.model.uiautomation.BeCompletionItem, kotlin.Unit> {

  override fun invoke(it: BeCompletionItem): Unit {
        // If there is no list or no selection, this yields null.
        val selectedValue = this.textBox.myJList?.selectedValue as BeCompletionItem?
        val textToSubstitute = selectedValue?.translatedText
        if (textToSubstitute != null) {
          this.textBox.text = textToSubstitute
        }
        else {
          this.textBox.text = this.textBox.text
        }

        this.textBox.caretPosition = this.textBox.text.length
        this.textBox.showNextResults = false
      }
}
