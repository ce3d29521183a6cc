// Stand-in for the host platform: com.intellij.openapi.components.
package com.intellij.openapi.components;

import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

/** Something that holds services and a message bus: the application or a project. */
public interface ComponentManager extends UserDataHolder {
  <T> T getService(Class<T> serviceClass);

  MessageBus getMessageBus();

  boolean isDisposed();
}
