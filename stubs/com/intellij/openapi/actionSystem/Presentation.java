// Stand-in for the host platform: com.intellij.openapi.actionSystem.
package com.intellij.openapi.actionSystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;

/** How an action shows: text, description, icons, visibility and enablement, with change events. */
public class Presentation implements Cloneable {
  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
  private final Map<Object, Object> clientProperties = new HashMap<>();
  private String text;
  private String description;
  private Icon icon;
  private Icon hoveredIcon;
  private boolean visible = true;
  private boolean enabled = true;

  public String getText() { return text; }

  /**
   * Stores text as given; the host's setText reads an underscore or ampersand as a mnemonic marker
   * and drops it from the text.
   */
  public void setText(String text) { changes.firePropertyChange("text", this.text, this.text = text); }

  public String getDescription() { return description; }

  public void setDescription(String description) { changes.firePropertyChange("description", this.description, this.description = description); }

  public Icon getIcon() { return icon; }

  public void setIcon(Icon icon) { changes.firePropertyChange("icon", this.icon, this.icon = icon); }

  public Icon getHoveredIcon() { return hoveredIcon; }

  public void setHoveredIcon(Icon icon) { changes.firePropertyChange("hoveredIcon", this.hoveredIcon, this.hoveredIcon = icon); }

  public boolean isVisible() { return visible; }

  public void setVisible(boolean visible) { changes.firePropertyChange("visible", this.visible, this.visible = visible); }

  public boolean isEnabled() { return enabled; }

  public void setEnabled(boolean enabled) { changes.firePropertyChange("enabled", this.enabled, this.enabled = enabled); }

  public boolean isEnabledAndVisible() { return enabled && visible; }

  public void setEnabledAndVisible(boolean value) {
    setEnabled(value);
    setVisible(value);
  }

  public Object getClientProperty(Object key) { return clientProperties.get(key); }

  public void putClientProperty(Object key, Object value) {
    Object old = clientProperties.put(key, value);
    changes.firePropertyChange(String.valueOf(key), old, value);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) { changes.addPropertyChangeListener(listener); }

  public void removePropertyChangeListener(PropertyChangeListener listener) { changes.removePropertyChangeListener(listener); }

  /** Takes the other's text, description, icons, visibility, enablement and client properties, telling the listeners of each change. */
  public void copyFrom(Presentation other) {
    setText(other.text);
    setDescription(other.description);
    setIcon(other.icon);
    setHoveredIcon(other.hoveredIcon);
    setVisible(other.visible);
    setEnabled(other.enabled);
    other.clientProperties.forEach(this::putClientProperty);
  }

  @Override
  public Presentation clone() {
    Presentation copy = new Presentation();
    copy.text = text;
    copy.description = description;
    copy.icon = icon;
    copy.hoveredIcon = hoveredIcon;
    copy.visible = visible;
    copy.enabled = enabled;
    copy.clientProperties.putAll(clientProperties);
    return copy;
  }
}
