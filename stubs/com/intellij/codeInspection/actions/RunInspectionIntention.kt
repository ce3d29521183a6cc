// Stand-in for the host platform: com.intellij.codeInspection.actions.RunInspectionIntention.
package com.intellij.codeInspection.actions

import com.intellij.codeInsight.intention.IntentionAction

/** The action that runs one inspection over a scope of the project; running inspections is the host's and not rebuilt here. */
abstract class RunInspectionIntention : IntentionAction
