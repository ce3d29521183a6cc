package com.jetbrains.rdserver.ui.dialogs

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rd.util.lifetime.Lifetime

/** What the host does for a client with a dialog of type [T] before it is accepted without showing. */
interface RdModalDialogAction<T : DialogWrapper> {
  fun execute(lifetime: Lifetime, session: ClientProjectSession, dialog: T)
}
