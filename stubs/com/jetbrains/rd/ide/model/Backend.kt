// Stand-in for the protocol model: com.jetbrains.rd.ide.model (the host side's documents, requests, actions and markup).
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

/** A piece of a document's model that a provider adds for the client. */
open class DocumentExtension

/** A document that the host's patch engine keeps in sync. */
class PatchEngineDocumentModel(val documentProviderDtoList: List<DocumentExtension>, val writeThreadOnly: Boolean) : RdDocumentModel()

/** The documents shared with a client. */
class DocumentsOperationModel {
  val documents = ViewableMap<RdDocumentId, RdDocumentModel>()
}

/** A client's solution: the models of its project. */
class Solution {
  val documentsOperationModel = DocumentsOperationModel()
  /** The tool windows the host shows the client, by id. */
  val toolWindows = ViewableMap<String, com.jetbrains.ide.model.uiautomation.BeToolWindow>()
  /** The client's Alt+Enter requests in its editors. */
  val altEnter = Signal<com.jetbrains.ide.model.popups.RdAltEnterRequest>()
}

/** A highlighter of a document as the client sees it. */
class HighlighterModel(val start: Int, val end: Int)

/** A piece of a highlighter's model that a provider adds for the client. */
open class HighlighterExtension

/** An action as the client registers it. */
data class ActionRegistrationModel(val id: String, val text: String?, val description: String?)

/** The client's actions: the host registers them by firing [registerActions]. */
class AsyncActionsModel {
  val registerActions = Signal<List<ActionRegistrationModel>>()
}

/** The timestamps of the data an action was updated with. */
class ActionTimestampSetModel(val timestamps: Map<String, Long>)

/** A document change set that a request produced. */
class RdPatch(val changes: List<RdDocumentChangeBase>)

/** A request's answer. */
abstract class RdResponse(val requestId: Int)

class RdFailureResponse(val message: String, requestId: Int) : RdResponse(requestId)

class RdPatchResponse(val patch: RdPatch, requestId: Int) : RdResponse(requestId)

/** Asks the host to run an editor action in one of the client's editors. */
class RdCallEditorActionRequest(val id: Int, val actionId: String, val editorId: TextControlId)

/** Asks the host to run an action. */
class RdCallActionRequest(val id: Int, val actionId: String, val isInsideCommand: Boolean)
