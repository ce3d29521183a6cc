package com.jetbrains.rdserver.clipboard

import com.jetbrains.rd.ide.model.RemoteFileAddress
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException

/** The flavor of a list of files on either side of the split IDE. */
val remoteFileListDataFlavor: DataFlavor = DataFlavor(List::class.java, "Remote file list")

/** Files of one side, as the clipboard of the other side carries them. */
class RemoteFileListTransferable(private val files: List<RemoteFileAddress>) : Transferable {
  override fun getTransferDataFlavors(): Array<DataFlavor> = arrayOf(remoteFileListDataFlavor)
  override fun isDataFlavorSupported(flavor: DataFlavor): Boolean = flavor == remoteFileListDataFlavor

  override fun getTransferData(flavor: DataFlavor): Any =
    if (isDataFlavorSupported(flavor)) files else throw UnsupportedFlavorException(flavor)
}

/** Offers the flavors of each part; a flavor comes from the first part that has it. */
class CompoundTransferable(private vararg val parts: Transferable) : Transferable {
  override fun getTransferDataFlavors(): Array<DataFlavor> = parts.flatMap { it.transferDataFlavors.asList() }.distinct().toTypedArray()
  override fun isDataFlavorSupported(flavor: DataFlavor): Boolean = parts.any { it.isDataFlavorSupported(flavor) }

  override fun getTransferData(flavor: DataFlavor): Any =
    parts.firstOrNull { it.isDataFlavorSupported(flavor) }?.getTransferData(flavor) ?: throw UnsupportedFlavorException(flavor)
}
