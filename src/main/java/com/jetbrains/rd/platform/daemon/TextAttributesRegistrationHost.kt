/*
 * Turns a model highlight info type into a HighlightSeverity, looking up its severity id in
 * several places in turn.
 */
package com.jetbrains.rd.platform.daemon

import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.SeverityRegistrar
import com.intellij.lang.annotation.HighlightSeverity
import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType

/**
 * Checks the global severity registrar first, then the internal table; an unknown id gets a new
 * severity ranked one below INFORMATION.
 */
fun getSeverity(info: IdeaHighlightInfoType): HighlightSeverity =
    SeverityRegistrar.getSeverityRegistrar(null).getSeverity(info.severityId) ?:
    IJ_INTERNAL_SEVERITIES[info.severityId] ?:
    HighlightSeverity(info.severityId, HighlightSeverity.INFORMATION.myVal - 1)

/**
 * Internal severities keyed by name, for ids the registrar lacks.
 */
private val IJ_INTERNAL_SEVERITIES: Map<String, HighlightSeverity> = listOf(
    HighlightInfoType.SYMBOL_TYPE_SEVERITY,
    HighlightInfoType.INJECTED_FRAGMENT_SYNTAX_SEVERITY,
    HighlightInfoType.INJECTED_FRAGMENT_SEVERITY,
    HighlightInfoType.ELEMENT_UNDER_CARET_SEVERITY,
    HighlightInfoType.HIGHLIGHTED_REFERENCE_SEVERITY,
).associateBy { it.name }
