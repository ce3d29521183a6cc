// Stand-in for the host platform: org.cef.callback.CefCallback (the embedded browser).
package org.cef.callback;

/** Tells the browser that an asynchronous step of a request may go on, or that the request is cancelled. */
public interface CefCallback {
  void Continue();

  void cancel();
}
