// Stand-in for the host platform: com.intellij.openapi.actionSystem.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginXml
import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.event.InputEvent
import java.util.concurrent.ConcurrentHashMap
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

enum class ActionUpdateThread { EDT, BGT }

/** A typed key of the data that the context of an action offers. */
class DataKey<T> private constructor(val name: String) {
  fun getData(context: DataContext): T? = context.getData(this)
  fun `is`(dataId: String): Boolean = name == dataId

  override fun toString(): String = name

  companion object {
    private val keys = ConcurrentHashMap<String, DataKey<*>>()

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> create(name: String): DataKey<T> = keys.getOrPut(name) { DataKey<T>(name) } as DataKey<T>
  }
}

interface DataContext {
  fun <T> getData(key: DataKey<T>): T?

  companion object {
    @JvmField val EMPTY_CONTEXT: DataContext = MapDataContext(emptyMap())
  }
}

/** A data context from a map of values. */
class MapDataContext(private val values: Map<DataKey<*>, Any?>) : DataContext {
  @Suppress("UNCHECKED_CAST")
  override fun <T> getData(key: DataKey<T>): T? = values[key] as T?
}

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
  @JvmField val EDITOR: DataKey<com.intellij.openapi.editor.Editor> = DataKey.create("editor")
  @JvmField val VIRTUAL_FILE: DataKey<com.intellij.openapi.vfs.VirtualFile> = DataKey.create("virtualFile")
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<com.intellij.openapi.vfs.VirtualFile>> = DataKey.create("virtualFileArray")
  @JvmField val NAVIGATABLE_ARRAY: DataKey<Array<com.intellij.pom.Navigatable>> = DataKey.create("navigatableArray")
}

object LangDataKeys {
  @JvmField val IDE_VIEW: DataKey<com.intellij.ide.IdeView> = DataKey.create("IDEView")
  @JvmField val PSI_ELEMENT: DataKey<com.intellij.psi.PsiElement> = DataKey.create("psi.Element")
  @JvmField val PSI_ELEMENT_ARRAY: DataKey<Array<com.intellij.psi.PsiElement>> = DataKey.create("psi.Element.array")
  @JvmField val PASTE_TARGET_PSI_ELEMENT: DataKey<com.intellij.psi.PsiElement> = DataKey.create("psi.pasteTargetElement")
  @JvmField val MODULE_CONTEXT: DataKey<com.intellij.openapi.module.Module> = DataKey.create("context.Module")
  @JvmField val MODULE_CONTEXT_ARRAY: DataKey<Array<com.intellij.openapi.module.Module>> = DataKey.create("context.Module.Array")
}

object PlatformCoreDataKeys {
  @JvmField val CONTEXT_COMPONENT: DataKey<Component> = DataKey.create("contextComponent")
  @JvmField val SELECTED_ITEM: DataKey<Any> = DataKey.create("selectedItem")
  @JvmField val SELECTED_ITEMS: DataKey<Array<*>> = DataKey.create("selectedItems")
  @JvmField val MODULE: DataKey<com.intellij.openapi.module.Module> = DataKey.create("module")
}

/** The clipboard's work on a selection, as a component offers it. */
interface CopyProvider {
  fun performCopy(dataContext: DataContext)
  fun isCopyEnabled(dataContext: DataContext): Boolean
  fun isCopyVisible(dataContext: DataContext): Boolean = true
}

interface CutProvider {
  fun performCut(dataContext: DataContext)
  fun isCutEnabled(dataContext: DataContext): Boolean
  fun isCutVisible(dataContext: DataContext): Boolean = true
}

interface PasteProvider {
  fun performPaste(dataContext: DataContext)
  fun isPastePossible(dataContext: DataContext): Boolean
  fun isPasteEnabled(dataContext: DataContext): Boolean
}

interface DeleteProvider {
  fun deleteElement(dataContext: DataContext)
  fun canDeleteElement(dataContext: DataContext): Boolean
}

object PlatformDataKeys {
  @JvmField val COPY_PROVIDER: DataKey<CopyProvider> = DataKey.create("copyProvider")
  @JvmField val CUT_PROVIDER: DataKey<CutProvider> = DataKey.create("cutProvider")
  @JvmField val PASTE_PROVIDER: DataKey<PasteProvider> = DataKey.create("pasteProvider")
  @JvmField val DELETE_ELEMENT_PROVIDER: DataKey<DeleteProvider> = DataKey.create("deleteElementProvider")
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<com.intellij.openapi.vfs.VirtualFile>> = CommonDataKeys.VIRTUAL_FILE_ARRAY
}

/** Collects the data that a component offers to the actions in its context. */
interface DataSink {
  operator fun <T> set(key: DataKey<T>, data: T?)

  /** Offers data that is computed only when it is asked for. */
  fun <T> lazy(key: DataKey<T>, data: () -> T?)
}

/** The data already collected, which providers compute theirs from. */
interface DataSnapshot {
  operator fun <T> get(key: DataKey<T>): T?
}

/** Keystrokes that an action is bound to. */
interface ShortcutSet {
  val keyStrokes: Array<out javax.swing.KeyStroke>
}

class CustomShortcutSet(vararg override val keyStrokes: javax.swing.KeyStroke) : ShortcutSet

object CommonShortcuts {
  @JvmField val ESCAPE = CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0))
  @JvmField val ENTER = CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER, 0))
  @JvmStatic fun getMoveUp(): CustomShortcutSet = CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_UP, 0))
  @JvmStatic fun getMoveDown(): CustomShortcutSet = CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_DOWN, 0))
}

/** What an action is updated and performed for: its context, the place it shows in, and its presentation. */
open class AnActionEvent(
  @get:JvmName("inputEventProperty") val inputEvent: InputEvent?,
  val dataContext: DataContext,
  val place: String,
  val presentation: Presentation,
) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)
  fun getInputEvent(): InputEvent? = inputEvent

  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)

  companion object {
    @JvmStatic fun createFromAnAction(action: AnAction, inputEvent: InputEvent?, place: String, context: DataContext) =
      AnActionEvent(inputEvent, context, place, action.templatePresentation.clone())

    @JvmStatic fun createEvent(context: DataContext, presentation: Presentation?, place: String, uiKind: ActionUiKind, inputEvent: InputEvent?) =
      AnActionEvent(inputEvent, context, place, presentation ?: Presentation())
  }
}

abstract class ActionGroup : AnAction() {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}

/** A line between actions. */
object Separator : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup(vararg actions: AnAction) : ActionGroup() {
  private val children = actions.toMutableList()

  constructor(actions: List<AnAction>) : this(*actions.toTypedArray())

  fun add(action: AnAction) {
    children.add(action)
  }

  fun addSeparator() = add(Separator)
  fun addAll(vararg actions: AnAction) = children.addAll(actions)
  fun removeAll() = children.clear()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
  override fun actionPerformed(e: AnActionEvent) {}
}

/** Where an action shows: a toolbar, a menu, a popup. */
enum class ActionUiKind { TOOLBAR, MENU, POPUP }

interface ActionToolbar {
  val component: JComponent

  /** Updates its actions' presentations now. */
  fun updateActionsImmediately() {}

  companion object {
    @JvmField val DEFAULT_MINIMUM_BUTTON_SIZE: java.awt.Dimension = java.awt.Dimension(22, 22)

    /** The toolbar that holds [component], if any. */
    @JvmStatic fun findToolbarBy(component: java.awt.Component?): ActionToolbar? =
      generateSequence(component) { it.parent }.firstNotNullOfOrNull { (it as? JComponent)?.getClientProperty(ActionToolbar::class.java) as? ActionToolbar }
  }
}

/** Holds the actions that plugin.xml registers by id, and those registered at run time. */
open class ActionManager {
  private val actions = ConcurrentHashMap<String, AnAction>()

  /**
   * The action or group registered under [id], with the text plugin.xml gives it: a group holds its own actions and those it
   * refers to by id; one of the host's groups holds the actions and groups that add themselves to it.
   */
  fun getAction(id: String): AnAction? = actions[id] ?: PluginXml.elements("actions", "action").firstOrNull { it.getAttribute("id") == id }
    ?.let { element ->
      (PluginXml.instantiate(PluginXml.loadClass(element.getAttribute("class"))) as AnAction)
        .also { action -> element.getAttribute("text").takeIf { it.isNotEmpty() }?.let { action.templatePresentation.text = it } }
    }?.also { actions.putIfAbsent(id, it) }
    ?: PluginXml.elements("actions", "group").firstOrNull { it.getAttribute("id") == id }?.let { group ->
      DefaultActionGroup(PluginXml.children(group).filter { it.tagName != "add-to-group" }.mapNotNull {
        getAction(if (it.tagName == "reference") it.getAttribute("ref") else it.getAttribute("id"))
      })
    }?.also { actions.putIfAbsent(id, it) }
    ?: (PluginXml.elements("actions", "action") + PluginXml.elements("actions", "group"))
      .filter { PluginXml.children(it).any { child -> child.tagName == "add-to-group" && child.getAttribute("group-id") == id } }
      .takeIf { it.isNotEmpty() }?.let { added -> DefaultActionGroup(added.mapNotNull { getAction(it.getAttribute("id")) }) }
      ?.also { actions.putIfAbsent(id, it) }

  fun registerAction(id: String, action: AnAction) {
    actions[id] = action
  }

  /** The id an action was looked up or registered under, if any. */
  fun getId(action: AnAction): String? = actions.entries.firstOrNull { it.value === action }?.key

  fun replaceAction(id: String, action: AnAction) {
    actions[id] = action
  }

  /** A row (or column) of buttons, one for each action of the group, that perform their actions. */
  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = object : ActionToolbar {
    override val component: JComponent = JPanel().also { it.putClientProperty(ActionToolbar::class.java, this) }.apply {
      layout = BoxLayout(this, if (horizontal) BoxLayout.X_AXIS else BoxLayout.Y_AXIS)
      for (action in group.getChildren(null)) {
        add(JButton(action.templatePresentation.text, action.templatePresentation.icon).apply {
          addActionListener { action.actionPerformed(AnActionEvent.createFromAnAction(action, null, place, MapDataContext(emptyMap()))) }
        })
      }
    }
  }

  companion object {
    /** As the host does at start, the registered customizers adjust the actions before anything asks for one. */
    private val instance = ActionManager().also {
      kotlinx.coroutines.runBlocking { com.intellij.openapi.actionSystem.impl.ActionConfigurationCustomizer.customizeAll(it) }
    }
    @JvmStatic fun getInstance(): ActionManager = instance
  }
}
