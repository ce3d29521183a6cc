/*
 * Maps each MatchCase constant to a fixed integer through an exhaustive when.
 */
package com.jetbrains.rdserver.codeInsight

import com.jetbrains.rd.ide.model.MatchCase

private fun MatchCase.toBackendValue() = when (this) {
    MatchCase.NONE -> 2
    MatchCase.ALL -> 1
    MatchCase.FIRST_LETTER -> 3
}
