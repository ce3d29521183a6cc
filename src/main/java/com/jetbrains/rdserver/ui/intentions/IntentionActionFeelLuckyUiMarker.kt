package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo

/** Names the interaction of running an intention from a client's Alt+Enter menu. */
object IntentionActionFeelLuckyUiMarker {
  fun createToken(action: IntentionAction): String = "intention:" + IntentionActionDelegate.unwrap(action).javaClass.name
}

/** The preview as a client shows it; null when there is none. */
internal fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = (this as? IntentionPreviewInfo.Html)?.let { RdIntentionPreviewInfo(it.content) }
