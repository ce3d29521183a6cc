// Stand-in for the host platform: com.intellij.ui.content (listeners, the factory and the plain tab set).
package com.intellij.ui.content

import java.util.EventListener
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JTabbedPane

class ContentManagerEvent(val content: Content, val index: Int)

interface ContentManagerListener : EventListener {
  fun contentAdded(event: ContentManagerEvent) {}
  fun contentRemoved(event: ContentManagerEvent) {}
  fun selectionChanged(event: ContentManagerEvent) {}
}

open class ContentManagerAdapter : ContentManagerListener

/** The tabs of a tool window as a Swing tabbed pane; listeners hear each tab added, removed or selected. */
open class ContentManagerImpl : ContentManager {
  private val tabs = JTabbedPane()
  private val contents = mutableListOf<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()

  override fun addContent(content: Content) {
    contents.add(content)
    tabs.addTab(content.displayName, content.icon, content.component)
    listeners.forEach { it.contentAdded(ContentManagerEvent(content, contents.size - 1)) }
  }

  /**
   * The dispose flag is ignored and a removed content is never disposed, unlike the platform,
   * which disposes it when the flag is true.
   */
  override fun removeContent(content: Content, dispose: Boolean): Boolean {
    val index = contents.indexOf(content)
    if (index < 0) return false
    contents.removeAt(index)
    tabs.removeTabAt(index)
    listeners.forEach { it.contentRemoved(ContentManagerEvent(content, index)) }
    return true
  }

  /**
   * requestFocus is ignored, unlike the platform, which focuses the tab when it is true.
   */
  override fun setSelectedContent(content: Content, requestFocus: Boolean) {
    val index = contents.indexOf(content)
    if (index < 0) return
    tabs.selectedIndex = index
    listeners.forEach { it.selectionChanged(ContentManagerEvent(content, index)) }
  }

  override fun getSelectedContent(): Content? = contents.getOrNull(tabs.selectedIndex)
  override fun getContents(): Array<Content> = contents.toTypedArray()
  override fun addContentManagerListener(listener: ContentManagerListener) {
    listeners.add(listener)
  }

  override fun getComponent(): JComponent = tabs
}

open class ContentFactory {
  fun createContent(component: JComponent?, displayName: String, isLockable: Boolean): Content = Content(component, displayName)

  companion object {
    private val instance = ContentFactory()
    @JvmStatic fun getInstance(): ContentFactory = instance
  }
}
