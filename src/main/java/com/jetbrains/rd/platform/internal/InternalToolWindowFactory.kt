/*
 * Builds an internal-mode-only tool window whose first tab is a dashboard of buttons, grouped into
 * titled panels by builder category, with one button per widget builder registered in
 * InternalTools, including builders added later while the project lifetime lives. Pressing a
 * button builds the widget under a nested lifetime, wraps it in a closable tab with its own
 * toolbar, and disables the button until that tab is removed. Removing the tab terminates the
 * nested lifetime and re-enables the button, and ending the project lifetime closes any tabs still
 * open. Tab and toolbar names come from a companion decoder that unpacks a string table once, at
 * class initialization, and caches each decoded value by slot.
 */
package com.jetbrains.rd.platform.internal

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.intellij.ui.content.ContentFactory
import com.intellij.ui.content.ContentManagerAdapter
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.util.ContentsUtil
import com.jetbrains.rd.platform.internal.widgets.InternalWidgetBuilder
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.FlowLayout
import java.util.HashMap
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JPanel

class InternalToolWindowFactory : ToolWindowFactory, DumbAware {
  /**
   * The factory applies only when the application runs in internal mode, so other sessions get no
   * such tool window.
   */
  override fun isApplicable(project: Project): Boolean = ApplicationManager.getApplication().isInternal

  override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    // The project lifetime scopes both the subscription to newly added builders and every tab
    // opened from the dashboard.
    val lifetime = project.lifetime

    val internalTools = InternalTools.getInstance(project)

    //Append dashboard tab
    val dashboardsTab = JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) }

    // This maps each category to its titled panel, so builders sharing a category land in the same
    // box, and boxes appear in the order their categories are first seen.
    val dashboardBoxes = HashMap<String, JPanel>()

    val default = ContentFactory.getInstance().createContent(null, decode(1318378596, -1318355087, 76142498583617L.toInt()), false)
    default.component = SimpleToolWindowPanel(false).setProvideQuickActions(true).apply {
      setContent(dashboardsTab)
    }

    toolWindow.contentManager.addContent(default)

    // This local function captures toolWindow and lifetime. The first builder of a category
    // creates and appends its box, and later ones reuse it. For example, builders in categories A,
    // B, A give two boxes, with A holding two buttons.
    fun addTabBuilder(dashboardBoxes: HashMap<String, JPanel>, dashboardsTab: JPanel, builder: InternalWidgetBuilder) {
      val dashboardsBox: JPanel = if (dashboardBoxes.containsKey(builder.category)) {
        dashboardBoxes[builder.category]!!
      }
      else {
        val newPanel = JPanel().apply {
          border = BorderFactory.createTitledBorder(builder.category)
          layout = FlowLayout(FlowLayout.LEFT)
        }

        dashboardBoxes[builder.category] = newPanel
        dashboardsTab.add(newPanel)
        newPanel
      }

      // The button itself is passed to addTab so the tab can disable it while open and re-enable
      // it on removal.
      val widgetButton = JButton(builder.title, builder.icon).apply {
        addActionListener {
          addTab(toolWindow, builder, this, lifetime)
        }
      }

      dashboardsBox.add(widgetButton)
    }

    // Existing builders are added first, then the advise call picks up later ones until the
    // project lifetime ends.
    for (builder in internalTools.tabBuilders) {
      addTabBuilder(dashboardBoxes, dashboardsTab, builder)
    }

    internalTools.tabBuilderAdded.advise(lifetime) { builder ->
      addTabBuilder(dashboardBoxes, dashboardsTab, builder)
    }
  }

  /**
   * Opens one widget tab. The button's enabled state keeps at most one open tab per button, and
   * both the removal listener and the termination hook read or reset it.
   */
  private fun addTab(toolWindow: ToolWindow, widgetBuilder: InternalWidgetBuilder, button: JButton, globalLifetime: Lifetime) {
    // Tab removal could be due to other sources.
    // New lifetime allows removing tab from anywhere and clean-up tab dependencies
    val localDefinition = globalLifetime.createNested()
    val localLifetime: Lifetime = localDefinition.lifetime

    // The widget gets the nested lifetime, so whatever it binds to that lifetime is released when
    // the tab is removed or the project lifetime ends.
    val widget = widgetBuilder.build(localLifetime)
    val instance = ContentFactory.getInstance()
    // The tab title is the category and the title joined by a decoded separator string.
    val content = instance.createContent(null, widgetBuilder.category + decode(9428584, 9405415, 27792742782536L.toInt()) + widgetBuilder.title, false)

    content.isCloseable = true
    content.setIcon(widgetBuilder.icon)

    val wrapper = SimpleToolWindowPanel(false).setProvideQuickActions(true).apply {
      setContent(widget.content)

      val actionsList = mutableListOf<AnAction>()
      actionsList.addAll(widget.toolbarActions())
      // The close action is appended after the widget's own toolbar actions, so it always comes
      // last.
      actionsList += object : AnAction(AllIcons.Actions.Close) {
        override fun actionPerformed(e: AnActionEvent) {
          ContentsUtil.closeContentTab(toolWindow.contentManager, content)
        }
      }

      val group = DefaultActionGroup(actionsList)
      val toolbar = ActionManager.getInstance().createActionToolbar(toolWindow.id + decode(9428582, -9417737, 27792742782536L.toInt()), group, false)
      setToolbar(toolbar.component)
    }

    content.component = wrapper

    toolWindow.contentManager.addContentManagerListener(object : ContentManagerAdapter() {
      override fun contentRemoved(event: ContentManagerEvent) {
        val removedContent = event.content
        // The listener matches this exact content object, so removing any other tab leaves this
        // tab's lifetime alive.
        if (removedContent == content) {
          localDefinition.terminate()
          button.isEnabled = true
        }
      }
    })

    // The button is disabled before the content is added, so a second press cannot open a
    // duplicate tab.
    button.isEnabled = false
    toolWindow.contentManager.addContent(content)
    toolWindow.contentManager.setSelectedContent(content, true)


    // A disabled button means the tab is still open, so only then is it closed. Closing it fires
    // contentRemoved, which terminates the nested lifetime.
    globalLifetime.onTermination {
      if (!button.isEnabled) {
        ContentsUtil.closeContentTab(toolWindow.contentManager, content)
      }
    }
  }

  companion object {
    // Substitution table picking the decoding shift from the first char of an encrypted string
    private val charKeys = intArrayOf(
      53, 88, 251, 172, 52, 153, 24, 6, 100, 222, 9, 231, 171, 211, 215, 73,
      200, 114, 20, 196, 37, 243, 11, 135, 50, 87, 138, 206, 28, 158, 29, 17,
      68, 89, 70, 106, 122, 209, 130, 90, 112, 92, 44, 36, 165, 46, 159, 56,
      182, 102, 128, 82, 204, 173, 177, 178, 141, 226, 85, 115, 151, 230, 207, 202,
      123, 232, 163, 221, 81, 219, 38, 103, 254, 30, 120, 205, 235, 238, 33, 136,
      220, 60, 126, 58, 188, 55, 223, 25, 164, 32, 183, 78, 84, 142, 77, 152,
      111, 246, 5, 167, 51, 150, 67, 110, 45, 3, 253, 13, 107, 198, 71, 169,
      176, 117, 189, 76, 166, 156, 210, 21, 248, 237, 118, 95, 147, 113, 154, 185,
      12, 218, 184, 143, 18, 105, 104, 94, 186, 250, 54, 224, 41, 168, 140, 214,
      131, 227, 203, 181, 97, 23, 228, 79, 234, 14, 8, 125, 101, 162, 197, 75,
      145, 240, 247, 1, 99, 180, 43, 66, 179, 174, 31, 19, 137, 193, 121, 201,
      109, 236, 229, 192, 65, 245, 0, 139, 86, 2, 42, 124, 116, 63, 96, 132,
      252, 195, 225, 39, 242, 208, 27, 190, 119, 108, 26, 134, 194, 98, 93, 144,
      34, 4, 239, 155, 175, 148, 149, 157, 61, 49, 57, 213, 216, 146, 47, 244,
      40, 80, 217, 62, 249, 170, 35, 133, 191, 59, 16, 64, 160, 69, 161, 127,
      91, 10, 7, 22, 74, 255, 83, 233, 72, 129, 199, 15, 241, 187, 48, 212
    )

    // Encrypted string constants and the cache of their decoded values
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    /**
     * Each chunk's chars are xor-ed with the block key combined with chunkKeys, cycling by index
     * mod 7. The char after a chunk gives the next chunk's length. After the first block is read,
     * a second block is read with key 53, and then the loop stops.
     */
    init {
      // Two data blocks of length-prefixed chunks, each chunk xor-ed with its block key
      val chunkKeys = intArrayOf(25, 37, 64, 20, 46, 91, 10)
      val strings = arrayOfNulls<String>(15)
      var count = 0
      var data = ""
      var length = data.length
      var chunkLength = 7
      var position = -1
      var key = 38
      var lastPass = false
      while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor chunkKeys[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        position += chunkLength
        if (position < length) {
          chunkLength = data[position].code
          continue
        }
        if (lastPass) break
        data = ""
        length = data.length
        chunkLength = 7
        position = -1
        key = 53
        lastPass = true
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(15)
    }

    private fun decode(id: Int, salt: Int, seed: Int): String {
      // The slot is the low 16 bits of id xor seed xor 0x4826 and indexes both the encrypted array
      // and the cache, so a repeated call returns the cached interned string.
      val slot = (id xor seed xor 0x4826) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the first encrypted char picks a shift from charKeys. That shift is
      // subtracted, mod 256, from the low and next bytes of salt xor seed to give the keys for
      // even and odd positions.
      val shift = charKeys[chars[0].code and 0xff]
      val mixed = salt xor seed
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // After each char, its key is rotated right by 3 within a byte and xor-ed with the
          // decoded char, so each key depends on all earlier decoded chars of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
