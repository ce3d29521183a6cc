/*
 * Represents one remote file on the thin client as a parentless, non-directory VirtualFile whose
 * name, path, length, writability, validity, file type and content all come from an
 * RdFileProperties snapshot pushed in through updateProperties. Readers that arrive before the
 * first snapshot spin-wait for it with a timeout, then log an error or throw. Replacing a snapshot
 * whose name or writability changed publishes VFS property-change events around the swap inside a
 * write action on the UI thread. Log and event texts come from a packed string table in the
 * companion, unpacked once at class load and decoded lazily with caching.
 */
package com.jetbrains.thinclient.fs

import com.intellij.ide.actions.SplitAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.impl.EditorHistoryManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileWithAssignedFileType
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.codeWithMe.model.RdFileProperties
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.vfs.IProtocolVirtualFile
import com.jetbrains.rd.lang.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.SpinWait
import java.io.InputStream
import java.io.OutputStream
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * The snapshot may be null at construction; getters that need it then wait in tryGetProperties
 * until updateProperties supplies one.
 */
internal class ThinClientVirtualFile(
  private val vfs: ThinClientVirtualFileSystem,
  override val fileId: RdFileId,
  @Volatile private var fileProperties: RdFileProperties? = null,
) :
  VirtualFile(), IProtocolVirtualFile, EditorHistoryManager.IncludeInEditorHistoryFile,
  VirtualFileWithAssignedFileType {
  /**
   * Keeps the file valid until the first properties update; after that isValid follows the
   * snapshot.
   */
  @Volatile
  private var initialIsValid: Boolean = true

  /**
   * Content from the constructor's snapshot, if any; contentsToByteArray clears it on first use so
   * later reads fall through to other sources.
   */
  @Volatile
  private var initialContent: AtomicReference<ByteArray?> = AtomicReference(fileProperties?.content)

  private fun tryGetProperties(timeout: Long = TIMEOUT): RdFileProperties? {
    // Returns at once if a snapshot is already set; with Lifetime.Eternal only the timeout can end
    // the wait.
    SpinWait.spinUntil(Lifetime.Eternal, Duration.ofMillis(timeout)) { fileProperties != null }
    val properties = fileProperties
    // A timeout is logged as an error but still yields null, leaving the fallback to the caller.
    if (properties == null) {
      val seed = 84901621118264L.toInt()
      LOG.error(decryptString(-1292350200 - 27593, 1292350200 + 29792, seed) + timeout +
                decryptString(-1292350200 - 27600, -1292350200 - 31749, seed) + fileId)
    }
    return properties
  }

  private fun getProperties(): RdFileProperties {
    val seed = 853821870193L.toInt()
    // Unlike tryGetProperties, a timeout here becomes a RuntimeException, so every getter built on
    // this can block up to TIMEOUT (3000 ms) and then throw.
    return tryGetProperties(TIMEOUT)
           ?: throw RuntimeException(decryptString(-876596160 - 45008, -876596160 - 25496, seed) + fileId)
  }

  private fun internalUpdateProperties(properties: RdFileProperties?) {
    val seed = 109850793775639L.toInt()
    LOG.trace {
      decryptString(-1584767370 + 26527, -1584767370 + 24324, seed) + fileId +
      decryptString(-1584767370 + 26526, 1584767370 - 20481, seed) + properties +
      decryptString(-1584767370 + 26533, 1584767370 - 26247, seed) + fileProperties
    }
    fileProperties = properties
    // takeIf keeps only true: a forbidden split stores true, while false or a null snapshot stores
    // null and clears the flag.
    putUserData(SplitAction.FORBID_TAB_SPLIT, properties?.isSplitForbidden?.takeIf { it })
    // From the first update on, validity comes from the snapshot, so passing null makes the file
    // invalid.
    initialIsValid = false
  }

  @Synchronized
  internal fun updateProperties(properties: RdFileProperties?) {
    // The method is synchronized, so concurrent updates are serialized and the event diff and the
    // swap see the same old snapshot.
    val publisher = application.messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
    val events = collectPropertyChangeEvents(properties)
    // With nothing to announce, including the first snapshot or a null one, the swap happens on
    // the calling thread without a write action.
    if (events.isEmpty()) {
      internalUpdateProperties(properties)
      return
    }
    val seed = 61476215290917L.toInt()
    LOG.trace {
      decryptString(-1946651640 + 46115, 1946651640 - 57385, seed) + fileId +
      decryptString(-1946651640 + 46114, -1946651640 + 38707, seed) + properties
    }
    // Write actions need the UI thread; this runs inline when already there, otherwise it blocks
    // the caller, still holding this object's monitor, until the UI thread finishes.
    UIUtil.invokeAndWaitIfNeeded(Runnable {
      val lambdaSeed = 108619644515953L.toInt()
      LOG.trace {
        decryptString(-78379860 - 8789, -78379860 - 22399, lambdaSeed) + fileId +
        decryptString(-78379860 - 8790, 78379860 + 17231, lambdaSeed) + properties
      }
      // Property change events are published around the update inside a write action.
      application.runWriteAction {
        // Listeners see the old values in before and the new ones in after; swapping outside this
        // bracket would break that ordering.
        publisher.before(events)
        internalUpdateProperties(properties)
        publisher.after(events)
      }
    })
  }

  private fun collectPropertyChangeEvents(properties: RdFileProperties?): List<VFilePropertyChangeEvent> {
    val seed = 43765871781301L.toInt()
    val oldProperties = fileProperties
    // A diff needs both snapshots, so a first, cleared or null update produces no events.
    if (oldProperties == null || properties == null) {
      return emptyList()
    }
    val events = mutableListOf<VFilePropertyChangeEvent>()
    // Only name and writability are compared; changes to path, length, content or validity raise
    // no event.
    if (oldProperties.name != properties.name) {
      LOG.debug {
        decryptString(155055810 - 1285, 155055810 - 6128, seed) + url +
        decryptString(155055810 - 1286, 155055810 - 6369, seed) + oldProperties.name +
        decryptString(155055810 - 1283, 155055810 - 11446, seed) + properties.name
      }
      // The requestor is null and the property name comes from the string table, with the old and
      // new values as the event's payload.
      events.add(VFilePropertyChangeEvent(null, this, decryptString(155055810 - 1284, 155055810 - 17440, seed),
                                          oldProperties.name, properties.name))
    }
    if (oldProperties.isWritable != properties.isWritable) {
      LOG.debug {
        decryptString(155055810 - 1313, 155055810 - 26730, seed) + url +
        decryptString(155055810 - 1314, 155055810 - 5393, seed) + oldProperties.isWritable +
        decryptString(155055810 - 1311, -155055810 + 9171, seed) + properties.isWritable
      }
      events.add(VFilePropertyChangeEvent(null, this, decryptString(155055810 - 1312, 155055810 - 1540, seed),
                                          oldProperties.isWritable, properties.isWritable))
    }
    return Collections.unmodifiableList(events)
  }

  override fun getName(): String = getProperties().name

  override fun getFileSystem(): ThinClientVirtualFileSystem = vfs

  override fun getPath(): String = getProperties().path

  /**
   * Built from the protocol and the snapshot path, so this can block and throw just like getPath.
   */
  override fun getUrl(): String = VirtualFileManager.constructUrl(vfs.protocol, getProperties().path)

  override fun getAssignedFileType(): FileType {
    // Waits only FAST_TIMEOUT (500 ms) and falls back to ThinClientFileType instead of throwing,
    // though a timeout is still logged as an error.
    return tryGetProperties(FAST_TIMEOUT)?.fileType?.fromModel() ?: ThinClientFileType
  }

  override fun contentsToByteArray(): ByteArray {
    // The current snapshot's content wins and is read without waiting for a snapshot.
    fileProperties?.content?.let { return it }
    // The initial content is handed out only once.
    initialContent.getAndSet(null)?.let { return it }
    val seed = 115102728017638L.toInt()
    // Reaching this point is logged as a warning with a stack trace to show the caller, then the
    // whole content is read from the file system's stream.
    LOG.warn(decryptString(1899466440 - 35796, -1899466440 + 28125, seed), Throwable())
    return inputStream.readAllBytes()
  }

  override fun getLength(): Long = getProperties().length

  override fun isWritable(): Boolean = getProperties().isWritable

  override fun isDirectory(): Boolean = false

  override fun isValid(): Boolean {
    if (initialIsValid) {
      return true
    }
    // After the first update a missing snapshot counts as invalid.
    return fileProperties?.isValid ?: false
  }

  /**
   * The file stands outside any tree: it has no parent and no children and is never a directory.
   */
  override fun getParent(): Nothing? = null

  override fun getChildren(): Array<VirtualFile> = emptyArray()

  override fun getModificationStamp(): Long {
    // The stamp follows the cached document only; with no document loaded it is 0.
    return FileDocumentManager.getInstance().getCachedDocument(this)?.modificationStamp ?: 0L
  }

  override fun getTimeStamp(): Long = 0L

  /**
   * Nothing to refresh locally; new state arrives only through updateProperties.
   */
  override fun refresh(asynchronous: Boolean, recursive: Boolean, postRunnable: Runnable?) {}

  override fun rename(requestor: Any, newName: String) {
    val seed = 95824143489140L.toInt()
    // Renaming is refused by logging a warning; the name changes only through updateProperties.
    invalidOperation(decryptString(-871877640 + 39026, -871877640 + 52016, seed))
  }

  override fun getInputStream(): InputStream = vfs.getInputStream(fileId)

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    throw UnsupportedOperationException()
  }

  override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long) {
    val seed = 68299021608166L.toInt()
    invalidOperation(decryptString(451667220 - 13334, -451667220 + 15175, seed))
  }

  override fun setBinaryContent(content: ByteArray, newModificationStamp: Long, newTimeStamp: Long, requestor: Any?) {
    val seed = 87997727309081L.toInt()
    invalidOperation(decryptString(-1857655110 + 14921, 1857655110 - 26949, seed))
  }

  /**
   * Only logs; reading path goes through getProperties, so the warning itself can block and throw
   * when no snapshot exists.
   */
  private fun invalidOperation(action: String) {
    val seed = 109909541617933L.toInt()
    LOG.warn(decryptString(1328525520 + 9286, -1328525520 - 13891, seed) + action +
             decryptString(1328525520 + 9305, -1328525520 - 16616, seed) + path)
  }

  override fun toString(): String {
    val seed = 44634960341020L.toInt()
    return decryptString(1660263690 - 41169, -1660263690 + 63068, seed) + presentableUrl
  }

  companion object {
    /**
     * Milliseconds to wait for a snapshot in getters that must have one.
     */
    private const val TIMEOUT = 3000L
    private const val FAST_TIMEOUT = 500L

    // Per-position keys used while unpacking the packed string table.
    private val UNPACK_KEYS = intArrayOf(29, 56, 106, 82, 72, 13, 101)

    // Start key of a string, selected by its first character.
    private val START_KEYS = intArrayOf(
      242, 47, 180, 144, 108, 26, 73, 106, 30, 222, 184, 78, 27, 121, 143, 117,
      165, 115, 214, 250, 130, 85, 133, 171, 24, 67, 151, 116, 208, 181, 128, 120,
      35, 195, 64, 80, 63, 235, 60, 79, 206, 216, 94, 243, 42, 159, 187, 232,
      248, 98, 140, 75, 103, 212, 59, 62, 172, 134, 245, 194, 127, 0, 252, 201,
      223, 54, 182, 125, 65, 123, 234, 139, 87, 220, 13, 33, 114, 90, 188, 160,
      22, 119, 19, 7, 219, 205, 147, 237, 110, 89, 1, 17, 6, 207, 217, 18,
      142, 199, 36, 16, 215, 9, 104, 218, 152, 100, 14, 29, 129, 238, 200, 25,
      161, 2, 50, 88, 32, 173, 83, 221, 70, 253, 11, 197, 12, 122, 170, 132,
      4, 135, 210, 20, 95, 137, 175, 155, 168, 146, 198, 86, 233, 41, 190, 141,
      40, 15, 107, 96, 77, 211, 148, 247, 58, 10, 5, 82, 162, 84, 241, 113,
      225, 101, 44, 93, 109, 204, 112, 230, 229, 74, 21, 68, 185, 126, 191, 145,
      72, 55, 249, 76, 202, 97, 124, 51, 66, 169, 69, 31, 39, 45, 231, 244,
      131, 240, 163, 226, 48, 150, 224, 203, 23, 174, 158, 38, 8, 154, 149, 193,
      228, 56, 167, 156, 136, 236, 37, 52, 53, 177, 99, 34, 118, 189, 176, 105,
      49, 166, 71, 91, 46, 81, 57, 255, 239, 254, 213, 61, 164, 196, 153, 186,
      246, 111, 3, 183, 209, 138, 227, 157, 28, 192, 178, 251, 43, 102, 92, 179,
    )

    /**
     * Both arrays share one index: encryptedStrings holds unpacked entries and decryptedStrings
     * caches each decoded result, 37 slots each.
     */
    private val encryptedStrings = arrayOfNulls<String>(37)
    private val decryptedStrings = arrayOfNulls<String>(37)

    init {
      // The second run starts at the index where the first stopped, so entries fill the table
      // consecutively.
      val count = unpackStrings("", 3, 48, 0)
      unpackStrings("", 18, 10, count)
    }

    private val LOG: Logger = Logger.getInstance(ThinClientVirtualFile::class.java)

    // The packed table is a sequence of chunks, each preceded by its length (the first length is given).
    private fun unpackStrings(blob: String, firstLength: Int, key: Int, start: Int): Int {
      var index = start
      var length = firstLength
      var position = 0
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // Each char is XORed with the key mixed with UNPACK_KEYS, cycling every 7 positions;
          // position 9 uses UNPACK_KEYS[2].
          chars[i] = (chars[i].code xor (key xor UNPACK_KEYS[i % 7])).toChar()
        }
        encryptedStrings[index++] = String(chars).intern()
        position += length
        // Stops at the end of the blob; otherwise the next char is the length of the following
        // chunk.
        if (position >= blob.length) {
          return index
        }
        length = blob[position].code
        position++
      }
    }

    private fun decryptString(id: Int, key: Int, seed: Int): String {
      // The slot is derived from id, seed and a fixed mask, keeping only the low 16 bits.
      val index = (id xor seed xor 0x5404) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // Only the low byte of the first char selects the start key, so the lookup stays within the
      // 256-entry table.
      val startKey = START_KEYS[chars[0].code and 0xff]
      val mixed = key xor seed
      // Worked example: if the low byte of mixed is 10 and startKey is 20, evenKey is -10, wrapped
      // to 246.
      var evenKey = (mixed and 0xff) - startKey
      if (evenKey < 0) {
        evenKey += 256
      }
      // oddKey uses bits 8 to 15 of mixed, wrapped the same way.
      var oddKey = ((mixed and 0xffff) ushr 8) - startKey
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        // Even and odd positions each keep their own running key.
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // Rotates the key right by 3 within 8 bits, then mixes in the just-decoded char; a key
          // of 1 becomes 32 before that XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // Caching makes repeat calls for the same slot return the same interned string without
      // decoding again.
      return String(chars).intern().also { decryptedStrings[index] = it }
    }
  }
}
