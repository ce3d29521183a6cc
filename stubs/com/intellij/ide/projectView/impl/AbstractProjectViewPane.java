// Stand-in for the host platform: com.intellij.ide.projectView.impl.AbstractProjectViewPane.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/** A view of the project view tool window: a tree of the project, with its selection and expanded paths. */
public abstract class AbstractProjectViewPane implements Disposable {
  protected final Project myProject;
  protected JTree myTree;
  private List<TreePath> expandedPaths = new ArrayList<>();

  protected AbstractProjectViewPane(Project project) { this.myProject = project; }

  public abstract String getId();

  public int getWeight() { return 0; }

  public abstract String getTitle();

  public abstract Icon getIcon();

  public abstract JComponent createComponent();

  public abstract SelectInTarget createSelectInTarget();

  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);

  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public boolean supportsManualOrder() { return false; }
  public boolean supportsAbbreviatePackageNames() { return false; }
  public boolean supportsCompactDirectories() { return false; }
  public boolean supportsFlattenModules() { return false; }
  public boolean supportsHideEmptyMiddlePackages() { return false; }
  public boolean supportsShowExcludedFiles() { return false; }
  public boolean supportsShowLibraryContents() { return false; }
  public boolean supportsShowModules() { return false; }
  public boolean supportsFoldersAlwaysOnTop() { return false; }
  public boolean supportsSortByType() { return false; }
  public boolean supportsSortByTime() { return false; }

  public JTree getTree() { return myTree; }

  /**
   * The body is empty in this stub, so calling it sets up no drag and drop, unlike the platform,
   * where it installs drag and drop support for the pane's tree.
   */
  protected void enableDnD() {}

  /** Offers the selection to the actions of the pane's context. */
  public void uiDataSnapshot(DataSink sink) {}

  protected void saveExpandedPaths() {
    expandedPaths = new ArrayList<>();
    if (myTree == null) return;
    for (int row = 0; row < myTree.getRowCount(); row++) {
      TreePath path = myTree.getPathForRow(row);
      if (myTree.isExpanded(path)) expandedPaths.add(path);
    }
  }

  protected void restoreExpandedPaths() {
    if (myTree == null) return;
    for (TreePath path : expandedPaths) myTree.expandPath(path);
  }

  /** The user objects of the selected nodes. */
  public Object[] getSelectedUserObjects() {
    if (myTree == null || myTree.getSelectionPaths() == null) return new Object[0];
    List<Object> objects = new ArrayList<>();
    for (TreePath path : myTree.getSelectionPaths()) objects.add(path.getLastPathComponent());
    return objects.toArray();
  }

  /** The selected nodes that are [type]s. */
  public <T> List<T> getSelectedNodes(Class<T> type) {
    List<T> nodes = new ArrayList<>();
    for (Object object : getSelectedUserObjects()) if (type.isInstance(object)) nodes.add(type.cast(object));
    return nodes;
  }

  @Override
  public void dispose() { myTree = null; }

  /** A pane whose selection completes later. */
  public interface ProjectViewPaneWithAsyncSelect {
    ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus);
  }
}
