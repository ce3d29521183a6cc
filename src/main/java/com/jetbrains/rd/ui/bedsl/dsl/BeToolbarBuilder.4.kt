/*
 * Builds toolbar contents: table edit handlers that add, clone, move or remove the selected
 * element of a TreeGridActionData collection, plus action buttons. Each handler reads and clears
 * the selection, finds the selected index, changes the collection, then selects the affected
 * element. initOnClick picks a handler for a table action and wraps it so focus returns to the
 * table afterwards. A companion object holds one nullable string shared by all instances.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import com.intellij.openapi.actionSystem.AnAction
import com.jetbrains.ide.model.uiautomation.BeToolbar
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.jvm.internal.Ref

class BeToolbarBuilder
{
	companion object
	{
		// Single value for the whole process, read and written only through the static accessors
		// below.
		private var p: String? = null
		
		@JvmStatic
		fun setP(s: String?) { p = s; }
		
		@JvmStatic
		fun getP(): String? = p
		
		private fun unwrap(e: RuntimeException): RuntimeException
		{
			return e
		}
	}

	//region Table.addAction
	private fun <T> onCreate(data: TreeGridActionData<T>, getNewElement: (selectedIndex: Int) -> T?)
	{
		val selectItem = data.selectedElement.value
		data.selectedElement.value = null
		val selectedIndex = data.collection.indexOf(selectItem)
		// With no selection, indexOf usually yields -1, which is passed to getNewElement; the new
		// item is always appended at the end, and a null result leaves nothing selected.
		val newItem = getNewElement(selectedIndex) ?: return
		data.collection.add(newItem)
		data.selectedElement.value = newItem
	}

	private fun <T> onCopy(data: TreeGridActionData<T>, getNewElement: (selectedIndex: Int) -> T?)
	{
		val selectItem = data.selectedElement.value
		data.selectedElement.value = null
		val selectedIndex = data.collection.indexOf(selectItem)
		// Cloning needs a selected element; the clone goes directly after it, e.g. selected index
		// 2 puts the clone at 3.
		if (selectedIndex < 0) return
		val clone = getNewElement(selectedIndex) ?: return
		data.collection.add(selectedIndex + 1, clone)
		data.selectedElement.value = clone
	}

	private fun <T> onMove(data: TreeGridActionData<T>, movePosition: Int, onExecute: (selectedIndex: Int) -> Unit = {})
	{
		val removingItem = data.selectedElement.value ?: return
		data.selectedElement.value = null
		val selectedIndex = data.collection.indexOf(removingItem)
		val positionValue = selectedIndex + movePosition
		// Bounds check: moving index 0 up gives -1, and moving the last element down gives size,
		// so neither moves.
		if (positionValue < 0) return
		if (positionValue >= data.collection.size) return
		onExecute(selectedIndex)
		data.collection.remove(removingItem)
		// Reinserting at the shifted index swaps neighbours, e.g. index 1 moved down in a list of
		// three lands at 2.
		data.collection.add(selectedIndex + movePosition, removingItem)
		data.selectedElement.value = removingItem
	}

	private fun <T> onRemove(data: TreeGridActionData<T>, onExecute: (selectedIndex: Int) -> Unit = {})
	{
		val removingItem = data.selectedElement.value
		data.selectedElement.value = null
		val selectedIndex = data.collection.indexOf(removingItem)
		if (selectedIndex < 0) return
		onExecute(selectedIndex)
		data.collection.remove(removingItem)
		// Select the element that took the removed one's place, or the last one if none did
		data.selectedElement.value = if (data.collection.size > selectedIndex) data.collection[selectedIndex] else data.collection.lastOrNull()
	}

	private fun <T> initOnClick(data: TreeGridActionData<T>, action: BeTableAddAction, getNewElement: (selectedIndex: Int) -> T?): () -> Unit
	{
		// Starts as a no-op, so an action matched by neither branch only refocuses the table.
		val onClick = Ref.ObjectRef<() -> Unit>().apply { element = {} }
		when
		{
			// ADD uses onCreate, which appends; ADD_AFTER_SELECTED inserts after the selection, or appends without one.
			action == BeTableAddAction.ADD -> onClick.element = { onCreate(data, getNewElement) }
			action == BeTableAddAction.ADD_AFTER_SELECTED -> onClick.element = { if (data.collection.indexOf(data.selectedElement.value) >= 0) onCopy(data, getNewElement) else onCreate(data, getNewElement) }
			action == BeTableAddAction.CLONE -> onClick.element = { onCopy(data, getNewElement) }
		}
		return {
			onClick.element()
			data.table.requestFocus()
		}
	}

	private fun <T> initOnClick(data: TreeGridActionData<T>, action: BeTableAction, onExecute: (selectedIndex: Int) -> Unit): () -> Unit
	{
		val onClick = Ref.ObjectRef<() -> Unit>().apply { element = {} }
		when
		{
			action == BeTableAction.REMOVE -> onClick.element = { onRemove(data, onExecute) }
			// MOVE_UP shifts by -1, MOVE_DOWN by +1.
			action == BeTableAction.MOVE_UP || action == BeTableAction.MOVE_DOWN -> onClick.element = { onMove(data, if (action == BeTableAction.MOVE_UP) -1 else 1, onExecute) }
		}
		return {
			onClick.element()
			data.table.requestFocus()
		}
	}
	//endregion

	//region ActionButton
	fun actionButton(action: AnAction, lifetime: Lifetime): BeToolbar
	{
		// Builds the button with the top-level bedsl helper and passes it to addItem.
		return addItem(com.jetbrains.rd.ui.bedsl.actionButton(action, lifetime))
	}

	fun actionButton(actionId: String, lifetime: Lifetime): BeToolbar
	{
		return addItem(com.jetbrains.rd.ui.bedsl.actionButton(actionId, lifetime))
	}
	//endregion
}
