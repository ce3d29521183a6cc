/*
 * Runs the supplied check on demand and publishes the outcome reactively: validated drops to false
 * while validate() runs and becomes true once validationResult holds the new result.
 */
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.rd.util.reactive.Property

internal open class ValidationRule(validationCheck: () -> ValidationCheckResult, private var firstValueCheck: Boolean) {
  /**
   * One shared instance with its icon cleared, reused for every passing check.
   */
  private val passedValidationResult = ValidationResult().apply { icon.value = null }
  val validationResult: Property<ValidationResult> = Property(passedValidationResult)
  val validated: Property<Boolean> = Property(false)
  private var myValidate: () -> Unit = { getResult(validationCheck) }
  var isGuarded = false
    private set

  fun validate() {
    validated.value = false
    myValidate()
  }

  private fun getResult(validate: () -> ValidationCheckResult) {
    if (firstValueCheck) {
      val (message, icon, state) = validate()

      // Only the message decides success: blank text reuses the passed result, while other text
      // carries the returned state and icon.
      val result = if (message.isBlank()) passedValidationResult else {
        ValidationResult(state, message).apply {
          this.icon.value = icon
        }
      }
      validationResult.value = result
    }
    else {
      // Without firstValueCheck the first run only resets to the passed result
      validationResult.value = passedValidationResult
      firstValueCheck = true
    }
    validated.value = true
  }
}
