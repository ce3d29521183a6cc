/*
 * Builds the initial document and editor state for a client's text controls as one accumulated
 * patch, then asks markup contributors on the UI thread to recover markup for the affected
 * documents and editors. getEditorStates drives it: it opens an accumulating session on the
 * client's patch engine, has each document synchronizer send its initial text and each editor
 * synchronizer its initial caret, and returns the session's patch. Log and assertion messages come
 * from a 17-slot string table that unpackStrings fills at load and decodeString unmasks lazily per
 * entry, caching results in decodedStrings.
 */
@file:JvmName("BackendEditorHostKt")

package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.MethodResolver
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rdserver.daemon.BackendMarkupHost
import com.jetbrains.rdserver.document.toSynchronizerOrNull
import com.jetbrains.rdserver.requests.getEngine
import java.lang.reflect.InvocationTargetException
import java.util.HashSet

// Per-position XOR keys of the packed string table.
private val PACK_KEYS = intArrayOf(127, 71, 83, 106, 36, 30, 109)

// Splits length-prefixed chunks out of the packed data and unmasks them into the table.
private fun unpackStrings(data: String, firstLength: Int, base: Int, table: Array<String?>, start: Int): Int {
  var next = start
  var length = firstLength
  // Starts at -1 because each pass first steps past a length char; the first chunk has no length
  // char in the data, and its length comes from firstLength instead.
  var offset = -1
  while (true) {
    offset++
    val chars = data.substring(offset, offset + length).toCharArray()
    var position = 0
    do {
      // The key for each char is base XOR the PACK_KEYS entry for its position modulo 7, so
      // position 7 reuses the key of position 0.
      chars[position] = (chars[position].code xor (base xor PACK_KEYS[position % 7])).toChar()
      position++
    } while (position < chars.size)
    table[next++] = String(chars).intern()
    offset += length
    // Returns the next free slot index, which lets a second call keep filling the same table after
    // the first.
    if (offset >= data.length)
      return next
    // The char right after a chunk gives the length of the next chunk.
    length = data[offset].code
  }
}

/**
 * Filled by two calls that share the table; the second starts at the count returned by the first
 * and uses a different first length and mask base.
 */
private val encodedStrings: Array<String?> = arrayOfNulls<String>(17).also { table ->
  val count = unpackStrings("", 27, 20, table, 0)
  unpackStrings("", 13, 91, table, count)
}

/**
 * Lazily filled cache parallel to encodedStrings; a null slot means that entry has not been
 * decoded yet.
 */
private val decodedStrings: Array<String?> = arrayOfNulls(17)

private val LOG = logger<BackendEditorHost>()

// Decodes an entry of the string table on first use and caches it.
private fun decodeString(slot: Int, mix: Int, key: Int): String {
  // The slot is folded with the caller's key and a constant into a table index; masking to 16 bits
  // keeps it non-negative, and an index outside 0..16 throws on the array access.
  val index = (slot xor key xor 0x30d1) and 0xffff
  // Each slot is decoded once; later calls return the cached string.
  if (decodedStrings[index] == null) {
    val chars = encodedStrings[index]!!.toCharArray()
    // The low byte of the first char picks a seed from a fixed 256-way mapping; the seed is
    // subtracted from both running keys below.
    val seed = when (chars[0].code and 255) {
      0 -> 71
      1 -> 239
      2 -> 29
      3 -> 50
      4 -> 149
      5 -> 202
      6 -> 80
      7 -> 159
      8 -> 23
      9 -> 112
      10 -> 177
      11 -> 3
      12 -> 98
      13 -> 218
      14 -> 255
      15 -> 252
      16 -> 222
      17 -> 14
      18 -> 79
      19 -> 0
      20 -> 160
      21 -> 115
      22 -> 169
      23 -> 1
      24 -> 212
      25 -> 15
      26 -> 139
      27 -> 180
      28 -> 230
      29 -> 85
      30 -> 51
      31 -> 245
      32 -> 193
      33 -> 91
      34 -> 156
      35 -> 251
      36 -> 60
      37 -> 106
      38 -> 27
      39 -> 31
      40 -> 209
      41 -> 140
      42 -> 198
      43 -> 166
      44 -> 171
      45 -> 121
      46 -> 110
      47 -> 182
      48 -> 37
      49 -> 229
      50 -> 32
      51 -> 226
      52 -> 16
      53 -> 77
      54 -> 8
      55 -> 49
      56 -> 145
      57 -> 87
      58 -> 83
      59 -> 132
      60 -> 184
      61 -> 158
      62 -> 67
      63 -> 41
      64 -> 254
      65 -> 194
      66 -> 199
      67 -> 191
      68 -> 129
      69 -> 220
      70 -> 124
      71 -> 216
      72 -> 46
      73 -> 217
      74 -> 162
      75 -> 62
      76 -> 136
      77 -> 241
      78 -> 123
      79 -> 147
      80 -> 173
      81 -> 190
      82 -> 92
      83 -> 94
      84 -> 248
      85 -> 210
      86 -> 116
      87 -> 4
      88 -> 206
      89 -> 44
      90 -> 189
      91 -> 107
      92 -> 75
      93 -> 35
      94 -> 95
      95 -> 244
      96 -> 172
      97 -> 246
      98 -> 13
      99 -> 69
      100 -> 89
      101 -> 52
      102 -> 167
      103 -> 113
      104 -> 93
      105 -> 152
      106 -> 151
      107 -> 165
      108 -> 125
      109 -> 232
      110 -> 126
      111 -> 100
      112 -> 36
      113 -> 179
      114 -> 135
      115 -> 183
      116 -> 39
      117 -> 178
      118 -> 88
      119 -> 253
      120 -> 118
      121 -> 131
      122 -> 53
      123 -> 72
      124 -> 157
      125 -> 225
      126 -> 20
      127 -> 134
      128 -> 103
      129 -> 233
      130 -> 84
      131 -> 101
      132 -> 186
      133 -> 141
      134 -> 231
      135 -> 174
      136 -> 181
      137 -> 10
      138 -> 26
      139 -> 137
      140 -> 205
      141 -> 117
      142 -> 78
      143 -> 201
      144 -> 42
      145 -> 19
      146 -> 188
      147 -> 238
      148 -> 119
      149 -> 17
      150 -> 104
      151 -> 185
      152 -> 144
      153 -> 18
      154 -> 221
      155 -> 68
      156 -> 250
      157 -> 34
      158 -> 242
      159 -> 203
      160 -> 128
      161 -> 208
      162 -> 66
      163 -> 122
      164 -> 86
      165 -> 138
      166 -> 161
      167 -> 196
      168 -> 99
      169 -> 96
      170 -> 213
      171 -> 133
      172 -> 74
      173 -> 175
      174 -> 28
      175 -> 176
      176 -> 45
      177 -> 65
      178 -> 11
      179 -> 150
      180 -> 58
      181 -> 6
      182 -> 227
      183 -> 61
      184 -> 243
      185 -> 90
      186 -> 142
      187 -> 114
      188 -> 47
      189 -> 76
      190 -> 154
      191 -> 204
      192 -> 40
      193 -> 105
      194 -> 143
      195 -> 237
      196 -> 148
      197 -> 247
      198 -> 195
      199 -> 235
      200 -> 25
      201 -> 109
      202 -> 22
      203 -> 215
      204 -> 127
      205 -> 12
      206 -> 187
      207 -> 81
      208 -> 97
      209 -> 240
      210 -> 82
      211 -> 24
      212 -> 223
      213 -> 130
      214 -> 155
      215 -> 211
      216 -> 153
      217 -> 249
      218 -> 73
      219 -> 214
      220 -> 108
      221 -> 56
      222 -> 120
      223 -> 200
      224 -> 33
      225 -> 43
      226 -> 48
      227 -> 219
      228 -> 111
      229 -> 168
      230 -> 164
      231 -> 30
      232 -> 228
      233 -> 163
      234 -> 7
      235 -> 224
      236 -> 63
      237 -> 192
      238 -> 102
      239 -> 5
      240 -> 64
      241 -> 54
      242 -> 21
      243 -> 146
      244 -> 236
      245 -> 207
      246 -> 234
      247 -> 38
      248 -> 9
      249 -> 197
      250 -> 2
      251 -> 57
      252 -> 55
      253 -> 70
      254 -> 170
      else -> 59
    }

    // The low byte of mix xor key starts the even-position key and the next byte starts the
    // odd-position key, each minus the seed and wrapped into 0..255; a low byte of 10 with seed 23
    // gives -13, then 243.
    val combined = mix xor key
    var evenKey = (combined and 0xff) - seed
    if (evenKey < 0)
      evenKey += 256
    var oddKey = ((combined and 0xffff) ushr 8) - seed
    if (oddKey < 0)
      oddKey += 256

    // Even and odd positions keep separate running keys; after a char is unmasked, its key is
    // rotated right by 3 within 8 bits and XORed with that unmasked char, so each result depends
    // on all earlier chars of the same parity. Key 1 rotates to 32, since 1 ushr 3 is 0 and 1 shl
    // 5 is 32.
    for (position in chars.indices) {
      if (position % 2 == 0) {
        chars[position] = (chars[position].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
      } else {
        chars[position] = (chars[position].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
      }
    }

    decodedStrings[index] = String(chars).intern()
  }

  return decodedStrings[index]!!
}

internal suspend fun ClientAppSession.getEditorStates(ids: List<TextControlId>): RdPatch? {
  val stringKey = 77263596167788L
  // Only the low 32 bits of stringKey serve as the decodeString key, while the full long goes to
  // MethodResolver.resolve.
  val key = stringKey.toInt()
  // An empty ids list fails only when JVM assertions are enabled; otherwise the loops below simply
  // do nothing.
  assert(ids.isNotEmpty()) { decodeString(1429449420 + 26609, 1429449420 + 48334, key) }
  LOG.warn(decodeString(1429449420 + 26608, 1429449420 + 44007, key) + clientId +
           decodeString(1429449420 + 26611, 1429449420 + 50387, key) + ids)
  val patch = try {
    val instance = BackendEditorHost.getInstance(this@getEditorStates)
    val engine = getEngine()
    val sessionName = decodeString(1429449420 + 26610, -1429449420 - 28732, key)
    engine.softAssertThereIsNoActivePatch(decodeString(1429449420 + 26605, 1429449420 + 54524, key))
    // If the engine already has an active patch, no session is opened and null is returned, though
    // markup recovery below is still scheduled.
    val accumulatedPatch = if (engine.hasActivePatch) {
      null
    }
    else {
      val sessionPatch = try {
        // use closes the session token when the block exits, normally or by exception; the patch
        // read at the end of the block becomes the result.
        engine.openAccumulatingSession(false, sessionName).use { token ->
          // The logger's class is obtained through reflective calls.
          val lookup = try {
            MethodResolver.resolve(2377669506998640764L, stringKey).invoke(null, *MethodResolver.emptyArguments())
          }
          catch (e: InvocationTargetException) {
            // Rethrowing the target exception lets the outer handlers see the failure raised by
            // the invoked method itself rather than the reflective wrapper.
            throw e.targetException
          }
          val loggerClass = try {
            MethodResolver.resolve(2386862479360703301L, stringKey).invoke(lookup, *MethodResolver.emptyArguments()) as Class<*>
          }
          catch (e: InvocationTargetException) {
            throw e.targetException
          }
          val logger = Logger.getInstance(loggerClass)
          // Failures while sending initial state are logged through the resolved logger and
          // swallowed, so one bad id ends the loop for the remaining ids but the session's patch
          // is still returned.
          runCatching {
            token.session.changeScope
            for (id in ids) {
              // Ids whose document has no synchronizer for this session are skipped entirely,
              // including their caret; an id with a document but no editor synchronizer still
              // sends its text.
              val synchronizer = id.documentId.toSynchronizerOrNull(this@getEditorStates) ?: continue
              synchronizer.sendInitialTextChange()
              instance.tryGetSynchronizer(id)?.sendInitialCaretState()
            }
          }.getOrLogException(logger)
          token.session.patch
        }
      }
      catch (e: Throwable) {
        // If the session block threw and left patches open, every remaining session is closed
        // before rethrowing, so the engine does not keep an active patch.
        if (engine.hasActivePatch) {
          logger<PatchEngine>().error(decodeString(1429449420 + 26600, 1429449420 + 37558, key))
          while (engine.hasActivePatch) {
            engine.closeCurrentSession(decodeString(1429449420 + 26603, 1429449420 + 50249, key) + sessionName)
          }
        }
        throw e
      }
      // Sessions still open after a successful block are reported as an error and closed one by
      // one until none remain.
      if (engine.hasActivePatch) {
        logger<PatchEngine>().error(decodeString(1429449420 + 26606, 1429449420 + 48229, key))
        while (engine.hasActivePatch) {
          engine.closeCurrentSession(decodeString(1429449420 + 26601, -1429449420 - 34793, key) + sessionName)
        }
      }
      sessionPatch
    }

    // Markup recovery runs later on the application's event queue, is skipped if the session is
    // disposed by then, and runs whether or not a patch was produced.
    application.invokeLater {
      if (this@getEditorStates.isDisposed)
        return@invokeLater
      // Sets merge documents and editors shared by several ids, so each contributor recovers once.
      val documents = HashSet<Document>()
      val editors = HashSet<Editor>()
      for (id in ids) {
        val synchronizer = id.documentId.toSynchronizerOrNull(this@getEditorStates) ?: continue
        documents.add(synchronizer.document)
        val editorSynchronizer = instance.tryGetSynchronizer(id) ?: continue
        editors.add(editorSynchronizer.editor)
      }

      val markupHost = BackendMarkupHost.getInstance(this@getEditorStates)
      for (document in documents) {
        // A document is recovered once per project session, because contributors are looked up per
        // document and project.
        this@getEditorStates.projectSessions.forEach { projectSession ->
          markupHost.getContributor(document, projectSession.project)?.recoverMarkupState()
        }
      }
      for (editor in editors) {
        markupHost.getContributor(editor)?.recoverMarkupState()
      }
    }
    accumulatedPatch
  }
  catch (e: Throwable) {
    // Any failure, including one rethrown from the session block, is logged as a warning and
    // rethrown unchanged.
    LOG.warn(decodeString(1429449420 + 26597, -1429449420 - 49181, key))
    throw e
  }
  // Written only on the normal path, after markup work has been queued but not necessarily run.
  LOG.warn(decodeString(1429449420 + 26602, 1429449420 + 22427, key))
  return patch
}
