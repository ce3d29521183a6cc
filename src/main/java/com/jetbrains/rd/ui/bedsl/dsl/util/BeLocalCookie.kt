package com.jetbrains.rd.ui.bedsl.dsl.util

/** Runs actions one at a time: an action started while another runs is dropped, so two bound properties don't loop. */
class BeLocalCookie {
  private var executing = false

  fun Execute(action: () -> Unit) {
    if (executing) return
    executing = true
    try {
      action()
    }
    finally {
      executing = false
    }
  }
}
