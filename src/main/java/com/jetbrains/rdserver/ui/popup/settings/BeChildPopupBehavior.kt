package com.jetbrains.rdserver.ui.popup.settings

/** When a menu line with a next step shows it: on a click of the line's arrow button, or as soon as the line is selected. */
enum class BeChildPopupBehavior { ShowOnButtonClick, ShowOnSelection }
