package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeLabel

internal class LabelTextSetter(val beLabel: BeLabel) : (String?) -> Unit {
  override fun invoke(it: String?) {
    // A null text clears the label
    beLabel.text.set(it ?: "")
  }
}
