// Stand-in for the host platform: com.intellij.openapi.client.
package com.intellij.openapi.client;

import java.util.List;

public interface ClientAppSession extends ClientSession {
  List<ClientProjectSession> getProjectSessions();
}
