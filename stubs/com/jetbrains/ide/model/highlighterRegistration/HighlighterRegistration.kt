// Stand-in for the protocol model: com.jetbrains.ide.model.highlighterRegistration.
package com.jetbrains.ide.model.highlighterRegistration

/** A kind of highlighting the backend registers, with the id of its severity. */
data class IdeaHighlightInfoType(val severityId: String)
