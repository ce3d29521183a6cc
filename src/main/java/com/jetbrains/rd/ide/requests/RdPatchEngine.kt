package com.jetbrains.rd.ide.requests

import com.jetbrains.rd.ide.model.RdDocumentChangeBase
import com.jetbrains.rd.ide.model.RdDocumentVersion

/** Sends the changes of shared documents to the other side, each tagged with the versions it goes from and to. */
interface RdPatchEngine {
  fun sendDocumentChange(change: RdDocumentChangeBase, previousVersion: RdDocumentVersion, version: RdDocumentVersion)
}
