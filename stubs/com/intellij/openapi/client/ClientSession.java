// Stand-in for the host platform: com.intellij.openapi.client.
package com.intellij.openapi.client;

import com.intellij.codeWithMe.ClientId;
import com.intellij.openapi.components.ComponentManager;

/** A client's session with the host: the local user's, or a remote client's. */
public interface ClientSession extends ComponentManager {
  ClientId getClientId();

  ClientKind getKind();

  default boolean isLocal() { return getKind() == ClientKind.LOCAL; }

  default boolean isRemote() { return getKind() != ClientKind.LOCAL; }

  /** The user who owns the host. */
  default boolean isOwner() { return isLocal(); }

  default boolean isGuest() { return !isOwner(); }

  /** A remote client that controls the host, as its owner's own client does. */
  default boolean isController() { return false; }

  /** The name the client goes by. */
  default String getName() { return getClientId().getValue(); }
}
