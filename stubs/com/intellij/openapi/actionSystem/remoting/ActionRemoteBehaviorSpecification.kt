// Stand-in for the host platform: com.intellij.openapi.actionSystem.remoting.
package com.intellij.openapi.actionSystem.remoting

/** Where an action runs in a remote session. */
interface ActionRemoteBehaviorSpecification {
  /** The action runs on the client's side. */
  interface Frontend : ActionRemoteBehaviorSpecification
}
