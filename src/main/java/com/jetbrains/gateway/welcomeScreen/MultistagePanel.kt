package com.jetbrains.gateway.welcomeScreen

import javax.swing.JComponent

/** A stage of a wizard that works on a shared context. */
interface MultistagePanel<T> {
  fun init(context: T, canGoBackAndForthConsumer: (Boolean, Boolean) -> Unit)
  fun getComponent(context: T): JComponent
  fun shouldSkip(context: T, isForward: Boolean): Boolean
  fun onEnter(context: T, isForward: Boolean)

  /** Whether the wizard may move on; a false keeps it on this stage. */
  suspend fun onGoingToLeave(context: T, isForward: Boolean): Boolean
  fun provideParentContainer(parent: MultistagePanelContainer<out T>)
  fun forwardButtonText(): String
}

/** The wizard that shows the stages and its buttons. */
interface MultistagePanelContainer<T> {
  fun updateButtonsText()
}
