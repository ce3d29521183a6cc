// Stand-in for the host platform: com.intellij.openapi.vfs.VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A file of a file system that the host knows. */
public abstract class VirtualFile extends UserDataHolderBase {
  public static final String PROP_NAME = "name";

  public abstract String getName();

  public abstract VirtualFileSystem getFileSystem();

  public abstract String getPath();

  public boolean isInLocalFileSystem() { return "file".equals(getFileSystem().getProtocol()); }

  public abstract String getUrl();

  public String getPresentableUrl() { return getPath(); }

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract long getLength();

  public abstract boolean isWritable();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract long getModificationStamp();

  public abstract long getTimeStamp();

  public abstract void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable);

  /**
   * Renaming does nothing in this stub, unlike the platform, where the file system renames the
   * file and reports the change.
   */
  public void rename(Object requestor, String newName) throws IOException {}

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException;

  /**
   * Both overloads drop the content in this stub; the platform writes these bytes into the file.
   */
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {}

  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {}
}
