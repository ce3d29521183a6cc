// Stand-in for the host platform: org.cef.network.CefPostData, the body of a request in parts.
package org.cef.network;

import java.util.ArrayList;
import java.util.List;

public class CefPostData {
  private final List<byte[]> elements = new ArrayList<>();

  public void addElement(byte[] bytes) { elements.add(bytes); }

  public List<byte[]> getElements() { return elements; }
}
