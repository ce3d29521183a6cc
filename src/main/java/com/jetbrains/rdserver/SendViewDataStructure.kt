/*
 * Turns the given view data into a structure model, then sends that model to the frontend.
 */
package com.jetbrains.rdserver

internal suspend fun BackendFileStructureHost.sendViewDataStructure(viewData: StructureViewData) {
  val model = prepareStructureModel(viewData)
  sendStructureModelToFrontend(model)
}
