/*
 * Runs a client connection loop that repeatedly opens a session to the host, retries failed
 * attempts with a delay, and hands each established connection to a caller-supplied block. Once
 * that block returns, the attempt's nested lifetime ends and the loop connects again. Failures
 * either end the loop with a specific exception or count against the retry policy. The companion
 * object builds a table of log texts once and decodes each entry on first use into a cache, which
 * the loop reads through decrypt for its log lines.
 */
package com.jetbrains.thinclient.connection

import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.rd.platform.codeWithMe.b.B
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.comms.ConnectionProgressWindow
import com.jetbrains.thinclient.comms.SecureWirePinHandler
import com.jetbrains.thinclient.connection.exceptions.ConnectionFailureException
import com.jetbrains.thinclient.connection.exceptions.ConnectionTimeoutException
import com.jetbrains.thinclient.connection.exceptions.PresentableFailureException
import com.jetbrains.thinclient.connection.exceptions.RemoteDevException
import com.jetbrains.thinclient.connection.exceptions.RetryExhaustedException
import com.jetbrains.thinclient.connection.options.ReconnectOptions
import com.jetbrains.thinclient.connection.state.ConnectionDefaults

import java.io.FileNotFoundException
import java.io.IOException

import kotlin.time.TimeSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Connects to the host, retrying failed attempts, and runs the established
 * session; once the session ends, the connection is made again.
 */
internal class ConnectionRetryLambda(
  private val controller: ConnectionSettings,
  private val progressWindow: ConnectionProgressWindow,
  private val pinHandler: SecureWirePinHandler,
  private val block: suspend (ClientConnection) -> Unit
) {
  /**
   * Runs until the scope is cancelled or an exception escapes; it has no normal exit.
   */
  suspend operator fun invoke(scope: CoroutineScope, lifetime: Lifetime) {
    // Each decrypt call passes this value through toInt(), so only its low 32 bits take part.
    val stringKey = 18718291740403L
    // Taken once per invoke, so later elapsed readings include every retry and every earlier
    // session, not just the latest attempt.
    val timeMark = TimeSource.Monotonic.markNow()

    val retryPolicy = controller.retryPolicy()
    // Counts down across the whole loop and is never reset after a successful connection, so
    // failures on later reconnects draw from the same budget.
    var retryAttemptCounter = retryPolicy.maxAttempts()
    while (true) {
      // Throws CancellationException if the scope was cancelled, which ends the loop before a new
      // attempt starts.
      scope.coroutineContext.ensureActive()
      ConnectionDefaults.stateSink.setState(ConnectionStateKind.Connecting)
      // Each attempt gets its own nested lifetime, so terminating it releases that attempt's
      // resources without ending the outer lifetime.
      val clientConnectionLifetime = lifetime.createNested()
      // The session half of the pair is discarded; only the connection returned by connectWith is
      // kept.
      val (_, connection) = try {
        val session = SessionDefaults(clientConnectionLifetime, progressWindow, pinHandler)
        session to session.connectWith(controller)
      }
      // In case of error, the RemoteDevException should be thrown immediately.
      catch (e: RemoteDevException) {
        // This catch comes before the Throwable catch, so these exceptions skip the retry
        // counting.
        throw e
      }
      catch (e: ErrorHttpResponseException) {
        // HTTP error responses end the loop at once, with the response's presentable message
        // carried over.
        throw PresentableFailureException(e.presentableMessage)
      }
      catch (e: Throwable) {
        // we want to hook up the cancellation ASAP, not to suppress it
        scope.coroutineContext.ensureActive()
        // This case is checked before the counter is decremented, so it is never retried and uses
        // no attempt.
        if (e is IOException && e.cause is FileNotFoundException) {
          throw ConnectionTimeoutException()
        }

        // With an unlimited policy the counter is never touched, and any failure not thrown above
        // is retried forever.
        if (!retryPolicy.isUnlimited()) {
          // With maxAttempts of 3, failures take the counter to 2, 1, then 0, so the third failed
          // attempt throws.
          retryAttemptCounter--
          SessionDefaults.logger.info(decrypt(-824299230 - -(-28541).toChar().code, 824299230 - 30784, stringKey.toInt()) + retryAttemptCounter)
          if (retryAttemptCounter <= 0) throw RetryExhaustedException(controller.target(), retryPolicy.maxAttempts())
        }

        // Failures of this type are logged by message only, while other failures are logged with
        // their throwable.
        if (e is ConnectionFailureException) {
          SessionDefaults.logger.warn(decrypt(-824299230 - -(-28542).toChar().code, 824299230 - (-29432).toChar().code, stringKey.toInt()) +
                                      e.message +
                                      decrypt(-824299230 - -(-28539).toChar().code, -824299230 - -(-18134).toChar().code, stringKey.toInt()))
        }
        else {
          SessionDefaults.logger.warn(decrypt(-824299230 - -(-28540).toChar().code, 824299230 - (-16005).toChar().code, stringKey.toInt()), e)
        }

        // The failed attempt's lifetime is terminated before waiting, so its resources do not stay
        // alive during the delay.
        clientConnectionLifetime.terminate()
        // delay suspends cancellably, so cancellation during the pause ends the loop.
        delay(ReconnectOptions.instance.retryDelay().value())
        continue
      }

      // Measured from the mark taken at the start of invoke.
      val elapsed = timeMark.elapsedNow()
      SessionDefaults.logger.info(decrypt(-824299230 - -(-28545).toChar().code, -824299230 - -(-15097).toChar().code, stringKey.toInt()) +
                                  elapsed.inWholeMilliseconds +
                                  decrypt(-824299230 - -(-28546).toChar().code, -824299230 - -(-18392).toChar().code, stringKey.toInt()))
      B.n.n().b(false)

      // coroutineScope returns only after block and every child it launched have finished. An
      // exception from block propagates out of invoke and ends the loop.
      coroutineScope {
        block(connection)
      }
      // Ends the session's lifetime before the loop goes back and reconnects.
      clientConnectionLifetime.terminate()
    }
  }

  /**
   * Holds the encoded table and a cache of the same size, seven entries each. The cache is filled
   * lazily by decrypt.
   */
  companion object {
    private val encrypted: Array<String?>
    private val cache: Array<String?>

    init {
      val strings = arrayOfNulls<String>(7)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = '2'.code
      var offset = -1
      var key = 90
      var lastBlock = false
      // Each pass cuts one chunk from data, decodes it into the next table slot, and reads the
      // following character as the next chunk's length. A second block follows once the first is
      // used up.
      while (true) {
        offset++
        val chars = data.substring(offset, offset + chunkLength).toCharArray()
        var pos = 0
        do {
          // The mask cycles through seven values by position, and each is combined with the
          // current block's key.
          val mask = when (pos % 7) {
            0 -> 122
            1 -> 33
            2 -> 9
            3 -> 104
            4 -> 83
            5 -> 71
            else -> 94
          }
          chars[pos] = (chars[pos].code xor (key xor mask)).toChar()
          pos++
        } while (pos < chars.size)
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < dataLength) {
          // The character right after a chunk is its successor's length, not part of any string.
          chunkLength = data[offset].code
          continue
        }
        // Ends after the second block is used up; otherwise switches to the second block's
        // settings below.
        if (lastBlock) break
        // second block of the table uses its own chunk length and key
        data = ""
        dataLength = data.length
        chunkLength = 3
        offset = -1
        key = 40
        lastBlock = true
      }
      encrypted = strings
      cache = arrayOfNulls(7)
    }

    /**
     * Maps id to a table slot, decodes that slot once with keys derived from seed and key, and
     * returns the cached string on later calls.
     */
    private fun decrypt(id: Int, seed: Int, key: Int): String {
      // The mask keeps the index to 16 bits; it must still fall within the table's seven slots.
      val index = (id xor key xor 0xffff8756.toInt()) and 0xffff
      if (cache[index] == null) {
        val chars = encrypted[index]!!.toCharArray()
        // The shift is looked up from the low byte of the entry's first character.
        val shift = when (chars[0].code and 0xff) {
          0 -> 1; 1 -> 62; 2 -> 244; 3 -> 242; 4 -> 213; 5 -> 223; 6 -> 81; 7 -> 191
          8 -> 33; 9 -> 111; 10 -> 146; 11 -> 84; 12 -> 6; 13 -> 235; 14 -> 18; 15 -> 211
          16 -> 229; 17 -> 147; 18 -> 119; 19 -> 254; 20 -> 201; 21 -> 182; 22 -> 124; 23 -> 227
          24 -> 180; 25 -> 209; 26 -> 91; 27 -> 203; 28 -> 55; 29 -> 255; 30 -> 26; 31 -> 0
          32 -> 170; 33 -> 192; 34 -> 202; 35 -> 138; 36 -> 16; 37 -> 250; 38 -> 177; 39 -> 143
          40 -> 133; 41 -> 237; 42 -> 127; 43 -> 139; 44 -> 73; 45 -> 158; 46 -> 145; 47 -> 176
          48 -> 106; 49 -> 5; 50 -> 71; 51 -> 59; 52 -> 68; 53 -> 181; 54 -> 129; 55 -> 156
          56 -> 226; 57 -> 231; 58 -> 204; 59 -> 123; 60 -> 57; 61 -> 184; 62 -> 12; 63 -> 154
          64 -> 53; 65 -> 130; 66 -> 79; 67 -> 115; 68 -> 233; 69 -> 117; 70 -> 22; 71 -> 15
          72 -> 137; 73 -> 218; 74 -> 175; 75 -> 214; 76 -> 112; 77 -> 144; 78 -> 41; 79 -> 186
          80 -> 97; 81 -> 85; 82 -> 199; 83 -> 152; 84 -> 14; 85 -> 21; 86 -> 4; 87 -> 82
          88 -> 155; 89 -> 188; 90 -> 185; 91 -> 252; 92 -> 105; 93 -> 29; 94 -> 161; 95 -> 234
          96 -> 221; 97 -> 200; 98 -> 40; 99 -> 247; 100 -> 93; 101 -> 49; 102 -> 23; 103 -> 75
          104 -> 76; 105 -> 230; 106 -> 74; 107 -> 207; 108 -> 225; 109 -> 61; 110 -> 92; 111 -> 125
          112 -> 118; 113 -> 56; 114 -> 194; 115 -> 34; 116 -> 248; 117 -> 116; 118 -> 113; 119 -> 232
          120 -> 54; 121 -> 197; 122 -> 8; 123 -> 150; 124 -> 224; 125 -> 98; 126 -> 30; 127 -> 168
          128 -> 27; 129 -> 10; 130 -> 19; 131 -> 39; 132 -> 99; 133 -> 46; 134 -> 246; 135 -> 17
          136 -> 162; 137 -> 20; 138 -> 253; 139 -> 90; 140 -> 9; 141 -> 136; 142 -> 190; 143 -> 210
          144 -> 196; 145 -> 131; 146 -> 52; 147 -> 2; 148 -> 167; 149 -> 151; 150 -> 187; 151 -> 222
          152 -> 3; 153 -> 96; 154 -> 153; 155 -> 86; 156 -> 126; 157 -> 148; 158 -> 212; 159 -> 163
          160 -> 249; 161 -> 228; 162 -> 166; 163 -> 35; 164 -> 45; 165 -> 140; 166 -> 104; 167 -> 134
          168 -> 132; 169 -> 63; 170 -> 164; 171 -> 217; 172 -> 48; 173 -> 160; 174 -> 31; 175 -> 67
          176 -> 189; 177 -> 245; 178 -> 172; 179 -> 141; 180 -> 83; 181 -> 174; 182 -> 36; 183 -> 149
          184 -> 80; 185 -> 43; 186 -> 208; 187 -> 78; 188 -> 110; 189 -> 165; 190 -> 171; 191 -> 60
          192 -> 88; 193 -> 183; 194 -> 215; 195 -> 159; 196 -> 25; 197 -> 37; 198 -> 13; 199 -> 103
          200 -> 193; 201 -> 51; 202 -> 77; 203 -> 65; 204 -> 179; 205 -> 173; 206 -> 107; 207 -> 120
          208 -> 47; 209 -> 178; 210 -> 240; 211 -> 28; 212 -> 206; 213 -> 241; 214 -> 121; 215 -> 70
          216 -> 216; 217 -> 64; 218 -> 195; 219 -> 122; 220 -> 32; 221 -> 24; 222 -> 142; 223 -> 101
          224 -> 50; 225 -> 157; 226 -> 87; 227 -> 169; 228 -> 66; 229 -> 109; 230 -> 72; 231 -> 198
          232 -> 108; 233 -> 236; 234 -> 135; 235 -> 239; 236 -> 243; 237 -> 58; 238 -> 69; 239 -> 44
          240 -> 205; 241 -> 114; 242 -> 38; 243 -> 42; 244 -> 219; 245 -> 89; 246 -> 7; 247 -> 251
          248 -> 220; 249 -> 128; 250 -> 238; 251 -> 11; 252 -> 102; 253 -> 94; 254 -> 100
          else -> 95
        }
        val mixed = seed xor key
        // Subtracting the shift can go negative and is wrapped into 0..255. For example, a low
        // byte of 10 with a shift of 20 gives -10, which becomes 246.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate keys, each updated after every character it decodes.
        for (pos in chars.indices) {
          if (pos % 2 == 0) {
            chars[pos] = (chars[pos].code xor evenKey).toChar()
            // Rotates the 8-bit key right by 3, then XORs in the just-decoded character, so each
            // key depends on the plaintext decoded before it.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
          }
          else {
            chars[pos] = (chars[pos].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
          }
        }
        // Later calls with any id that maps to this slot return this string without decoding
        // again.
        cache[index] = String(chars).intern()
      }
      return cache[index]!!
    }
  }
}
