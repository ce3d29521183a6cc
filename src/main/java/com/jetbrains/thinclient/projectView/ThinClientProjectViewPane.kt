/*
 * Shows a project tree for one pane described by a binding, and handles how the user works with
 * it. Nodes come from a ThinClientTreeModel that is wrapped in an AsyncTreeModel. The Swing tree
 * reads from the async wrapper, while rebuilds and refreshes go to the raw model. Selection,
 * navigation, drag and drop, popup menus and clipboard actions are wired onto the tree when the
 * component is first created. The tree is also published through treeProperty and cleared again on
 * dispose. A companion object holds a small table of strings that are decoded lazily by index and
 * used for the tree name, the popup place and a registry key.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.dnd.DnDTarget
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath

/**
 * Implements ProjectViewPaneWithAsyncSelect, so selection is done through promises and callbacks
 * rather than synchronously. The id, weight, title and icon all come from the binding's model.
 */
@Suppress("UnstableApiUsage")
class ThinClientProjectViewPane(
  val binding: ThinClientProjectViewPaneBinding
) : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {
  /**
   * The raw model that this pane invalidates and refreshes directly; the tree itself only sees it
   * through myAsyncTreeModel.
   */
  private val myTreeModel: ThinClientTreeModel = ThinClientTreeModel(binding)
  /**
   * The async wrapper that the tree displays, with this pane passed as its parent disposable;
   * visiting loaded paths and making nodes visible both go through it.
   */
  private val myAsyncTreeModel = AsyncTreeModel(myTreeModel, true, this)

  /**
   * Created once by createComponent and returned on every later call.
   */
  private var myPanel: JComponent? = null

  val model: ThinClientTreeModel = myTreeModel

  override fun getId() = binding.model.id
  override fun getWeight() = binding.model.weight
  override fun getTitle() = binding.model.name

  override fun getIcon(): Icon {
    // Falls back to the default project tool window icon when the model has no icon, or when its
    // icon cannot be converted by fromModel.
    val icon = binding.model.icon ?: return AllIcons.Toolwindows.ToolWindowProject
    return icon.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject
  }

  /**
   * Every view option of the base pane is turned off for this pane, so none of them are offered.
   */
  override fun supportsManualOrder() = false
  override fun supportsAbbreviatePackageNames() = false
  override fun supportsCompactDirectories() = false
  override fun supportsFlattenModules() = false
  override fun supportsHideEmptyMiddlePackages() = false
  override fun supportsShowExcludedFiles() = false
  override fun supportsShowLibraryContents() = false
  override fun supportsShowModules() = false
  override fun supportsFoldersAlwaysOnTop() = false
  override fun supportsSortByType() = false
  override fun supportsSortByTime() = false

  /**
   * Builds the tree only on the first call, so listeners and actions are never installed twice.
   * Later calls return the same scroll pane after updateComponentTreeUI re-applies the current UI
   * delegates.
   */
  override fun createComponent(): JComponent {
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel)
      myTree.apply {
        // The component name is the pane id followed by a string from the companion table.
        name = id + decryptString(-227592190, -227600317, 116517940186072L.toInt())
        // With the root hidden and root handles shown, the root's children look like top-level
        // rows that can be expanded.
        isRootVisible = false
        setShowsRootHandles(true)
        TreeUtil.installActions(this)

        ToolTipManager.sharedInstance().registerComponent(this)
        object : DoubleClickListener() {
          override fun onDoubleClick(event: MouseEvent): Boolean {
            // Takes the last user object of the current selection path. It returns false when that
            // is not an AbstractTreeNode or cannot navigate, which leaves the double click
            // unconsumed.
            val node = TreeUtil.getLastUserObject(AbstractTreeNode::class.java, selectionPath) ?: return false
            if (!node.canNavigate()) return false
            node.navigate(true)
            return true
          }
        }.installOn(this)
        // initTreeHandlers and enableDnD both register against myTree, so they must run after the
        // tree has been assigned above.
        initTreeHandlers()
        enableDnD()
        TreeUIHelper.getInstance().installTreeSpeedSearch(this)

        // Publishes the live tree to observers of treeProperty; dispose sets it back to null.
        treeProperty.set(this)

        addMouseListener(object : MouseAdapter() {
          override fun mousePressed(e: MouseEvent) {
            // select the row under the cursor before a context menu is shown
            if (!SwingUtilities.isRightMouseButton(e)) return
            val clickedTree = e.component as? JTree ?: return
            val row = clickedTree.getClosestRowForLocation(e.x, e.y)
            // getClosestRowForLocation gives -1 when the tree has no rows. A row that is already
            // selected is left alone, so right-clicking inside a multi-selection keeps the whole
            // selection for the menu.
            if (row >= 0 && !clickedTree.isRowSelected(row)) {
              clickedTree.setSelectionRow(row)
            }
          }
        })
      }

      // The popup action group comes from the binding's model, and the place string comes from the
      // companion table.
      PopupHandler.installPopupMenu(
        tree,
        binding.model.popupActionGroup,
        decryptString(-227592187, -227585288, 116517940186072L.toInt())
      )
    }

    if (myPanel == null) {
      myPanel = ScrollPaneFactory.createScrollPane(myTree)
    } else {
      // On repeated calls the existing panel is kept, and only its UI delegates are refreshed.
      SwingUtilities.updateComponentTreeUI(myPanel)
    }

    return myPanel!!
  }

  /**
   * Binds Escape and Enter to the tree only; the actions are not registered globally. Both use EDT
   * for their update thread.
   */
  private fun initTreeHandlers() {
    object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun actionPerformed(e: AnActionEvent) {
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }

      override fun update(e: AnActionEvent) {
        // Escape is enabled only while the cut marker holds entries. Pressing it clears the marker
        // and rebuilds the tree, so rows no longer show as cut.
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)
    val enterHandler = object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // VIRTUAL_FILE is filled by uiDataSnapshot only when exactly one file is selected, so
        // Enter does nothing for multiple or zero files, and also for directories.
        val selectedFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        if (selectedFile.isDirectory) return

        OpenFileDescriptor(project, selectedFile).navigate(true)
      }
    }
    enterHandler.registerCustomShortcutSet(CommonShortcuts.ENTER, tree)
  }

  override fun dispose() {
    // Clears the published tree before the base class disposes, so observers never hold a disposed
    // component.
    treeProperty.set(null)
    super.dispose()
  }

  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)

    // A single ThinClientCopyPasteProvider serves all four of delete, copy, cut and paste.
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.COPY_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.CUT_PROVIDER] = ThinClientCopyPasteProvider
    sink[PlatformDataKeys.PASTE_PROVIDER] = ThinClientCopyPasteProvider

    val selectedNodes = selectedNodes
    val selectedFiles = selectedVirtualFiles

    // SELECTED_ITEM is null unless exactly one node is selected. VIRTUAL_FILE_ARRAY is null, not
    // an empty array, when no selected node has a file.
    sink[PlatformCoreDataKeys.SELECTED_ITEM] = selectedNodes.singleOrNull()
    sink[PlatformCoreDataKeys.SELECTED_ITEMS] = selectedNodes
    sink[CommonDataKeys.VIRTUAL_FILE] = selectedFiles.singleOrNull()
    sink[CommonDataKeys.VIRTUAL_FILE_ARRAY] = selectedFiles.ifEmpty { null }
  }

  /**
   * Drag and drop is set up only when three things all hold: the application is not headless, the
   * model enables it, and a registry flag whose key comes from the companion table is on. Both the
   * source and the target are registered on the same tree.
   */
  override fun enableDnD() {
    if (application.isHeadlessEnvironment) {
      return
    }

    if (!binding.model.dndEnabled) {
      return
    }

    if (Registry.`is`(decryptString(1962792161, 1962803137, 46529343498038L.toInt()))) {
      val target: DnDTarget = ThinClientDnDTarget(this)
      val source: DnDSource = ThinClientDnDSource(this)
      val manager = DnDManager.getInstance()
      manager.registerSource(source, myTree)
      manager.registerTarget(target, myTree)
    }
  }

  /**
   * Reactive holder for the current tree, set in createComponent and reset in dispose.
   */
  val treeProperty = Property<JTree?>(null)

  /**
   * One instance per pane, returned by createSelectInTarget and used as the fallback in selectCB.
   */
  val selectInTarget = ThinClientProjectViewSelectInTarget(this)

  override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget {
    return selectInTarget
  }

  /**
   * The restoreExpandedPaths flag is ignored; expanded paths are always saved and restored.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback {
    return updateFromRoot()
  }

  /**
   * Returns REJECTED before the component exists. Otherwise it saves the expanded paths,
   * invalidates the raw model and restores the paths, then returns DONE right after these calls.
   */
  fun updateFromRoot(): ActionCallback {
    if (myTree == null) {
      return ActionCallback.REJECTED
    }

    saveExpandedPaths()
    myTreeModel.invalidate()
    restoreExpandedPaths()

    return ActionCallback.DONE
  }

  fun updatePresentationsFromRoot() {
    if (myTree == null) {
      return
    }

    // Visits only nodes that are already loaded (allowLoading is false) and collects every path.
    // It then refreshes them with structure set to false, so labels and icons update without
    // loading new children.
    myTreeModel.runOrInvokeLater {
      val paths: MutableList<TreePath> = ArrayList()
      myAsyncTreeModel.accept({ path ->
                                paths.add(path)
                                TreeVisitor.Action.CONTINUE
                              }, false).onSuccess {
        myTreeModel.refresh(paths, false)
      }
    }
  }

  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    myTreeModel.runOrInvokeLater {
      // The visitor picks at most one path. A null result refreshes nothing, and structure decides
      // whether children are reloaded or only the presentation.
      myAsyncTreeModel.accept(visitor, allowLoading).onSuccess {
        if (it != null) {
          myTreeModel.refresh(listOf(it), structure)
        }
      }
    }
  }

  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {
    // Same as selectCB, with the returned callback discarded.
    selectCB(element, file, requestFocus)
  }

  override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val actionCallback = ActionCallback()
    val node = element as? ThinClientProjectViewNode
    // Only a ThinClientProjectViewNode with a non-null id is looked up by id. Any other element
    // gets a cancelled promise, which leads into the same error branch as a failed lookup.
    val promise = node?.id?.let {
      select(it.toInt(), requestFocus)
    } ?: Promises.cancelledPromise()

    promise.onSuccess {
      actionCallback.setDone()
    }.onError {
      // Fallback: tries the select-in target with the file. The callback is rejected when there is
      // no file, or when that attempt also fails.
      if (file != null) {
        selectInTarget.selectIn(myProject, file, requestFocus)
          .onSuccess { actionCallback.setDone() }
          .onError { actionCallback.setRejected() }
      } else {
        actionCallback.setRejected()
      }
    }

    return actionCallback
  }

  /**
   * Searches the tree for the node whose id matches, using ThinClientTreeVisitor over the
   * binding's model.
   */
  fun select(id: Int, requestFocus: Boolean): Promise<TreePath> =
    select(ThinClientTreeVisitor(binding.model, id), requestFocus)

  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> {
    // promiseMakeVisible expands and loads nodes until the visitor's target is reached. The path
    // is selected, and focus requested, only when a path was found.
    return TreeUtil.promiseMakeVisible(tree, visitor).onSuccess {
      if (it != null) {
        TreeUtil.selectPath(tree, it)
        if (requestFocus) {
          tree.requestFocus()
        }
      }
    }
  }

  private val selectedNodes: Array<AbstractTreeNode<*>>
    get() = super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()

  private val selectedVirtualFiles: Array<VirtualFile>
    get() = selectedNodes.mapNotNull { (it as? ThinClientProjectViewNode)?.getVirtualFile() }.toTypedArray()

  companion object {
    // Strings are kept encoded and decoded on first use.
    private val encryptedStrings: Array<String?>
    // Cache of decoded strings, the same size as the table. Each slot is filled at most once by
    // decryptString.
    private val decryptedStrings = arrayOfNulls<String>(23)

    init {
      val strings = arrayOfNulls<String>(23)
      // Fills the table in two runs. The second run starts at the slot count returned by the
      // first, so its strings follow on without overlap.
      val count = unpackStrings("", 7, 67, strings, 0)
      unpackStrings("", 4, 114, strings, count)
      encryptedStrings = strings
    }

    // Splits a packed string into length-prefixed chunks and unmasks each chunk.
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      // The slot to write next; it is returned so that a second call can continue after it.
      var count = start
      var chunkLength = firstLength
      var position = -1
      while (true) {
        // Skips the length character that comes before each chunk; for the first chunk the length
        // is given by the firstLength argument instead.
        position++
        val chars = packed.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          // The mask cycles with the character's position in the chunk, repeating every 7
          // characters, and is combined with the call's key by xor.
          val mask = when (j % 7) {
            0 -> 55
            1 -> 106
            2 -> 11
            3 -> 22
            4 -> 87
            5 -> 95
            else -> 25
          }
          chars[j] = (chars[j].code xor (key xor mask)).toChar()
        }
        // Strings are interned, so equal decoded strings share one instance.
        target[count++] = String(chars).intern()
        position += chunkLength
        if (position >= packed.length) {
          return count
        }
        // The character right after a chunk gives the length of the next chunk. The loop returns
        // once position reaches the end of the packed string.
        chunkLength = packed[position].code
      }
    }

    // Decodes the table entry selected by the seeds on first use and caches it. Later calls with
    // the same resulting index return the cached string.
    private fun decryptString(indexSeed: Int, keySeed: Int, classSeed: Int): String {
      // Keeps the low 16 bits of the three-way xor. For example, if indexSeed xor classSeed equals
      // 0x73db, the index is 2.
      val index = (indexSeed xor classSeed xor 0x73d9) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The starting offset is looked up by the low byte of the entry's first character, with
        // the else branch covering 255.
        val offset = when (chars[0].code and 0xff) {
          0 -> 66
          1 -> 15
          2 -> 246
          3 -> 106
          4 -> 196
          5 -> 103
          6 -> 85
          7 -> 50
          8 -> 239
          9 -> 199
          10 -> 25
          11 -> 232
          12 -> 253
          13 -> 11
          14 -> 53
          15 -> 102
          16 -> 35
          17 -> 254
          18 -> 118
          19 -> 240
          20 -> 149
          21 -> 59
          22 -> 141
          23 -> 45
          24 -> 84
          25 -> 146
          26 -> 77
          27 -> 171
          28 -> 248
          29 -> 92
          30 -> 242
          31 -> 80
          32 -> 110
          33 -> 223
          34 -> 225
          35 -> 159
          36 -> 42
          37 -> 231
          38 -> 220
          39 -> 91
          40 -> 74
          41 -> 126
          42 -> 167
          43 -> 108
          44 -> 244
          45 -> 68
          46 -> 56
          47 -> 194
          48 -> 14
          49 -> 204
          50 -> 183
          51 -> 19
          52 -> 151
          53 -> 148
          54 -> 166
          55 -> 52
          56 -> 99
          57 -> 216
          58 -> 184
          59 -> 7
          60 -> 177
          61 -> 209
          62 -> 169
          63 -> 157
          64 -> 176
          65 -> 226
          66 -> 213
          67 -> 154
          68 -> 211
          69 -> 69
          70 -> 100
          71 -> 227
          72 -> 206
          73 -> 181
          74 -> 54
          75 -> 250
          76 -> 58
          77 -> 170
          78 -> 6
          79 -> 101
          80 -> 90
          81 -> 29
          82 -> 200
          83 -> 4
          84 -> 188
          85 -> 143
          86 -> 180
          87 -> 123
          88 -> 72
          89 -> 156
          90 -> 27
          91 -> 137
          92 -> 255
          93 -> 12
          94 -> 32
          95 -> 205
          96 -> 121
          97 -> 203
          98 -> 179
          99 -> 119
          100 -> 201
          101 -> 39
          102 -> 245
          103 -> 229
          104 -> 234
          105 -> 187
          106 -> 61
          107 -> 131
          108 -> 252
          109 -> 182
          110 -> 95
          111 -> 163
          112 -> 233
          113 -> 47
          114 -> 22
          115 -> 218
          116 -> 133
          117 -> 241
          118 -> 172
          119 -> 219
          120 -> 155
          121 -> 128
          122 -> 23
          123 -> 57
          124 -> 136
          125 -> 111
          126 -> 132
          127 -> 161
          128 -> 125
          129 -> 107
          130 -> 236
          131 -> 2
          132 -> 175
          133 -> 24
          134 -> 18
          135 -> 150
          136 -> 189
          137 -> 152
          138 -> 190
          139 -> 88
          140 -> 114
          141 -> 21
          142 -> 251
          143 -> 62
          144 -> 105
          145 -> 97
          146 -> 208
          147 -> 64
          148 -> 193
          149 -> 16
          150 -> 162
          151 -> 140
          152 -> 115
          153 -> 89
          154 -> 221
          155 -> 147
          156 -> 36
          157 -> 186
          158 -> 222
          159 -> 70
          160 -> 40
          161 -> 109
          162 -> 117
          163 -> 174
          164 -> 9
          165 -> 202
          166 -> 214
          167 -> 71
          168 -> 112
          169 -> 20
          170 -> 33
          171 -> 65
          172 -> 127
          173 -> 17
          174 -> 8
          175 -> 38
          176 -> 78
          177 -> 160
          178 -> 63
          179 -> 79
          180 -> 238
          181 -> 228
          182 -> 210
          183 -> 34
          184 -> 28
          185 -> 145
          186 -> 230
          187 -> 139
          188 -> 26
          189 -> 122
          190 -> 43
          191 -> 192
          192 -> 3
          193 -> 235
          194 -> 94
          195 -> 158
          196 -> 185
          197 -> 30
          198 -> 130
          199 -> 37
          200 -> 5
          201 -> 215
          202 -> 135
          203 -> 51
          204 -> 144
          205 -> 86
          206 -> 212
          207 -> 124
          208 -> 76
          209 -> 138
          210 -> 46
          211 -> 164
          212 -> 48
          213 -> 247
          214 -> 197
          215 -> 153
          216 -> 10
          217 -> 113
          218 -> 13
          219 -> 249
          220 -> 41
          221 -> 55
          222 -> 0
          223 -> 116
          224 -> 191
          225 -> 207
          226 -> 83
          227 -> 142
          228 -> 96
          229 -> 243
          230 -> 44
          231 -> 120
          232 -> 168
          233 -> 173
          234 -> 67
          235 -> 81
          236 -> 87
          237 -> 129
          238 -> 1
          239 -> 60
          240 -> 82
          241 -> 98
          242 -> 224
          243 -> 49
          244 -> 104
          245 -> 178
          246 -> 165
          247 -> 93
          248 -> 198
          249 -> 134
          250 -> 73
          251 -> 75
          252 -> 217
          253 -> 31
          254 -> 237
          else -> 195
        }
        val mixed = keySeed xor classSeed
        // The even-position key is the low byte of mixed minus offset, wrapped into 0..255. For
        // example, mixed 0x1234 and offset 0x40 give 0x34 - 0x40 = -12, which becomes 244.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        // The odd-position key uses the second byte instead. With the same numbers, 0x12 - 0x40 =
        // -46, which becomes 210.
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each keep their own rolling key, so each chain depends only on
        // the characters at its own parity.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // After each character, the key is rotated right by 3 within 8 bits and then xored
            // with the decoded character. For example, a key of 1 rotates to 32 before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Interned and stored, so the decode for this index never runs again.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
