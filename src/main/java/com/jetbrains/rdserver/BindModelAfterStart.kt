/*
 * Extension on BackendFileStructureHost that only delegates to bindWithModel.
 */
package com.jetbrains.rdserver

internal fun BackendFileStructureHost.bindModelAfterStart() {
  bindWithModel()
}
