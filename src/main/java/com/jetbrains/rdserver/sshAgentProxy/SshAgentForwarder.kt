/*
 * Forwards SSH agent requests that arrive on a local IPC endpoint (a Unix domain socket or a
 * Windows named pipe) to a remote agent connection, and writes the remote answers back. start()
 * launches a daemon thread and suspends until the thread has opened the endpoint or failed. The
 * thread then accepts one client at a time and reads length-prefixed frames from it. Each frame is
 * parsed by message type and answered through the remote proxy, and the reply is sent back with
 * its own length prefix. Closing the endpoint, directly or through lifetime termination, ends the
 * accept loop. Log texts are decoded from companion tables on first use.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly

/**
 * Owns one forwarding thread and one IPC endpoint, and start is meant to be called once. The
 * endpoint is closed either by close or by lifetime termination, and a ClosedChannelException
 * reaching the accept loop stops the thread.
 */
class SshAgentForwarder(
  val lifetime: Lifetime,
  private val sshRemoteAgentProxy: SshAgentConnection,
  private val ipcKeyToReuse: String?
) {
  companion object {
    // XOR masks for the packed string table, applied by character position
    private val segmentKeys = intArrayOf(3, 114, 123, 127, 31, 62, 90)

    // Offsets selected by the first character of an encrypted string
    private val substitutionTable = intArrayOf(
      231, 97, 166, 31, 246, 127, 228, 186, 100, 73, 20, 110, 168, 123, 81, 77,
      146, 192, 92, 170, 167, 50, 169, 141, 34, 140, 131, 4, 238, 57, 10, 242,
      86, 193, 200, 39, 41, 207, 44, 27, 221, 1, 148, 7, 54, 198, 65, 248,
      24, 181, 93, 70, 247, 11, 101, 159, 85, 69, 178, 95, 212, 208, 220, 8,
      217, 63, 171, 25, 47, 49, 56, 98, 13, 213, 241, 126, 79, 174, 234, 253,
      180, 209, 102, 71, 5, 139, 239, 111, 120, 219, 2, 53, 94, 90, 80, 112,
      42, 184, 135, 84, 51, 132, 175, 250, 173, 22, 105, 52, 14, 129, 19, 195,
      251, 45, 240, 153, 230, 104, 137, 64, 37, 12, 76, 197, 26, 38, 43, 185,
      188, 99, 103, 152, 91, 150, 147, 222, 18, 203, 254, 165, 89, 15, 119, 158,
      122, 157, 121, 189, 87, 161, 115, 62, 78, 124, 88, 9, 40, 35, 138, 134,
      243, 144, 206, 55, 233, 179, 196, 66, 182, 109, 225, 59, 113, 0, 17, 149,
      74, 204, 133, 183, 58, 154, 187, 108, 107, 33, 176, 211, 130, 114, 156, 21,
      237, 235, 160, 48, 136, 23, 106, 249, 236, 36, 232, 128, 229, 199, 163, 143,
      83, 96, 201, 67, 190, 3, 6, 191, 46, 61, 60, 194, 145, 116, 227, 16,
      210, 28, 205, 252, 118, 68, 202, 245, 142, 30, 82, 244, 72, 75, 125, 226,
      155, 214, 162, 172, 216, 32, 255, 164, 224, 151, 117, 218, 177, 29, 215, 223
    )

    /**
     * Fills the 34 slots in two unpacking passes, each with its own first chunk length and mask;
     * the second pass starts at the index the first one returned.
     */
    private val encryptedStrings = arrayOfNulls<String>(34).also { strings ->
      val next = unpackStrings("", 8, 1, strings, 0)
      unpackStrings("", 16, 9, strings, next)
    }

    /**
     * Cache that runs parallel to encryptedStrings. A slot is decoded on its first request and
     * reused afterwards, so later calls for the same slot ignore their seed and key.
     */
    private val decryptedStrings = arrayOfNulls<String>(34)

    private val logger = Logger.getInstance(SshAgentForwarder::class.java)

    /**
     * Chosen once, when the companion is initialized. On any OS that is neither Unix nor Windows,
     * error throws from the companion's initializer, so the class cannot be used at all.
     */
    val ipcFactory: SshAgentIpcFactory = when {
      SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
      SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()
      else -> error(decryptString(919801679, 919829182, -919807918))
    }

    // The string table is packed as length-prefixed chunks; only the first chunk's length is given
    private fun unpackStrings(packed: String, firstLength: Int, mask: Int, target: Array<String?>, startIndex: Int): Int {
      var index = startIndex
      var length = firstLength
      var position = 0
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // The mask is combined with segmentKeys by position within the current chunk, so the key
          // pattern restarts at every chunk.
          chars[i] = (chars[i].code xor (mask xor segmentKeys[i % 7])).toChar()
        }
        target[index++] = String(chars).intern()
        position += length
        if (position >= packed.length) return index
        // The character that follows each chunk holds the next chunk's length, so a chunk length
        // is limited to a single char code; the loop returns the next free target index once the
        // packed text is consumed.
        length = packed[position].code
        position++
      }
    }

    // Messages are stored encrypted and decrypted on first use
    private fun decryptString(slot: Int, seed: Int, key: Int): String {
      // The index is the low 16 bits of slot xor key xor a fixed constant, and it must fall inside
      // the 34-entry arrays or an ArrayIndexOutOfBoundsException is thrown.
      val index = (slot xor key xor 0xffffd73c.toInt()) and 0xffff
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The first encrypted character selects an offset from substitutionTable. That offset is
        // subtracted from the low byte and the second byte of seed xor key to give the starting
        // keys for even and odd positions, wrapped into 0..255.
        val offset = substitutionTable[chars[0].code and 0xff]
        val mixedSeed = seed xor key
        var evenKey = (mixedSeed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixedSeed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the key right by three bits within a byte and mixes in the decoded
            // character, so each character depends on the earlier ones of the same parity. For
            // example, key 0x01 rotates to 0x20 before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
  /**
   * Created unstarted so that start can check it and launch it. A Thread can be started only once,
   * so calling start again after the thread has finished throws IllegalThreadStateException.
   */
  private val forwardingThread: Thread

  val ipcKey: String by lazy {
    // Reuses ipcKeyToReuse only when one is given and the factory reports no existing endpoint
    // under it; otherwise a fresh key is generated on first access.
    return@lazy if (ipcKeyToReuse == null || ipcFactory.exists(ipcKeyToReuse)) ipcFactory.generateKey() else ipcKeyToReuse
  }

  /**
   * Lazy, so calling close before the thread has run still creates the endpoint object, only to
   * close it.
   */
  private val agentIpc: SshAgentIpc by lazy {
    ipcFactory.create(ipcKey)
  }

  init {
    // Registered before the thread exists, so lifetime termination always goes through close. An
    // exception thrown by close is logged rather than propagated into the lifetime.
    lifetime.onTermination {
      runCatching {
        close()
      }.getOrLogException(logger)
    }

    // Runs as a daemon so it does not keep the JVM alive. Any throwable escaping startForwarding
    // is logged instead of reaching the default handler.
    forwardingThread = thread(start = false, isDaemon = true, name = decryptString(2082135885, -2082125491, -2082142093)) {
      try {
        startForwarding()
      } catch (t: Throwable) {
        logger.error(decryptString(-1687207847, 1687209994, 1687197562), t)
      }
    }
  }

  @get:TestOnly
  val sshAgentIpc: SshAgentIpc get() = agentIpc

  private fun startForwarding() {
    try {
      // If open throws, the catch blocks below complete agentStarted exceptionally, so start()
      // rethrows instead of suspending forever.
      agentIpc.open()
      // Signal that we started
      agentStarted.complete(Unit)
      logger.info(decryptString(1735179836, 1735182290, -1735169789))

      // Clients are served one at a time, and the next accept happens only after the current
      // client disconnects.
      while (lifetime.isAlive && agentIpc.isOpen) {
        try {
          agentIpc.accept().use {
            logger.info(decryptString(1735179835, 1735172585, -1735169789))
            try {
              processAcceptedIPC(it)
            }
            catch (e: ClosedChannelException) {
              // Rethrown so that the outer catch treats a closed channel as shutdown. Other
              // per-client errors are logged, and the loop moves on to the next client.
              throw e
            }
            catch (t: Throwable) {
              logger.error(decryptString(1735179834, -1735181719, -1735169789), t)
            }
          }
        } catch (e: ClosedChannelException) {
          logger.info(decryptString(1735179833, -1735172055, -1735169789) + agentIpc.key +
                      decryptString(1735179832, 1735187004, -1735169789) + e.message)
          break
        }
      }
    }
    catch (e: IOException) {
      logger.error(decryptString(1735179828, 1735176912, -1735169789), e)
      // Completing exceptionally after the successful complete above has no effect, so only
      // failures before that point reach start().
      agentStarted.completeExceptionally(e)
    }
    catch (t: Throwable) {
      logger.error(decryptString(1735179824, -1735187859, -1735169789), t)
      agentStarted.completeExceptionally(t)
    }
    finally {
      // Runs on every exit path. cleanup is still attempted when close throws, and a cleanup
      // failure only logs a warning.
      try {
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error(decryptString(1735179827, -1735177364, -1735169789), e)
      }

      logger.trace(decryptString(1735179826, 1735186066, -1735169789) + agentIpc.key)
      try { agentIpc.cleanup() } catch (t: Throwable) { logger.warn(decryptString(1735179825, 1735189859, -1735169789) + t.message) }
    }
  }

  /**
   * Each frame is a 4-byte big-endian length followed by that many bytes. The frame is parsed from
   * its own stream, so a handler that reads too little cannot shift the start of the next frame.
   */
  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    DataInputStream(streams.inputStream).use { input ->
      DataOutputStream(streams.outputStream).use { output ->
        try {
          while (true) {
            // Read incoming messages
            val incomingMessagesByteCount = input.readInt()
            logger.trace { decryptString(-1046240102, -1046242133, 1046246326) + incomingMessagesByteCount }

            // A negative count makes readNBytes throw IllegalArgumentException, which the catch
            // for Throwable logs. A stream that ends early yields fewer bytes than the count.
            val incomingMessagesByteArray = input.readNBytes(incomingMessagesByteCount)
            DataInputStream(ByteArrayInputStream(incomingMessagesByteArray)).use { incomingMessageStream ->
              processIncomingMessage(incomingMessageStream, output)
            }
          }
        } catch (_: EOFException) {
          logger.info(decryptString(-1046240101, -1046220786, 1046246326))
        } catch (e: ClosedChannelException) {
          logger.info(decryptString(-1046240104, 1046219760, 1046246326))
          // Rethrown so that startForwarding stops accepting clients.
          throw e
        } catch (t: Throwable) {
          logger.error(decryptString(-1046240103, 1046247079, 1046246326), t)
        }
      }
    }
  }

  private fun processIncomingMessage(incomingMessageStream: DataInputStream, dataOutputStream: DataOutputStream) {
    // Process messages according to SSH Agent protocol
    val incomingMessageType = incomingMessageStream.readByte()

    // Build a response message
    val responseMessageByteArrayOutputStream = ByteArrayOutputStream()
    // The reply is buffered in full so that its length can be written ahead of it.
    val responseMessageDataOutputStream = DataOutputStream(responseMessageByteArrayOutputStream)

    // Only the core messages are supported; extensions and other requests are answered with a failure
    when (incomingMessageType) {
      SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value -> {
        logger.trace { decryptString(-2051561027, 2051548129, 2051571349) }
        // Read only for the trace log; an extension request is always refused.
        val extension = incomingMessageStream.readUTF()

        logger.trace { decryptString(-2051561028, -2051542515, 2051571349) + extension }
        responseMessageDataOutputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value -> {
        logger.trace { decryptString(-2051561025, 2051540767, 2051571349) }
        val sshIdentities = try {
          sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.requesterProcessInfo))
        } catch (t: Throwable){
          logger.warn(decryptString(-2051561026, 2051567134, 2051571349), t)
          // A failing remote lookup is answered as an empty identity list rather than a failure
          // reply, so the client sees zero keys.
          listOf()
        }

        logger.trace { decryptString(-2051561039, -2051552157, 2051571349) }
        responseMessageDataOutputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
        // Layout: type byte, identity count, then for each identity a 4-byte length and the key
        // blob, followed by a 4-byte length and the comment bytes. For example, one identity with
        // a 3-byte blob and a 2-byte comment gives 1+4+4+3+4+2 = 18 bytes.
        responseMessageDataOutputStream.writeInt(sshIdentities.size)

        sshIdentities
          .forEach { (keyBlob, comment) ->
            responseMessageDataOutputStream.writeInt(keyBlob.size)
            responseMessageDataOutputStream.write(keyBlob)
            responseMessageDataOutputStream.writeInt(comment.size)
            responseMessageDataOutputStream.write(comment)
          }
      }

      SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST.value -> {
        logger.trace { decryptString(-2051561040, 2051546624, 2051571349) }
        // Fields are read in request order: key blob, data blob, then flags as an unsigned 32-bit
        // value. Unlike the identities case, an exception from sign is not caught here and ends
        // the client connection.
        val keyBlobSize = incomingMessageStream.readInt()
        val keyBlob = incomingMessageStream.readNBytes(keyBlobSize)
        val dataBlobSize = incomingMessageStream.readInt()
        val dataBlob = incomingMessageStream.readNBytes(dataBlobSize)
        val flags = incomingMessageStream.readInt().toUInt()

        val signRequestResult = sshRemoteAgentProxy.sign(SignRequestArg(keyBlob, dataBlob, flags, agentIpc.requesterProcessInfo, null))

        logger.trace { decryptString(-2051561037, -2051570173, 2051571349) }
        // Format
        //   byte SSH_AGENT_SIGN_RESPONSE
        //   string signature blob
        when (signRequestResult) {
          is SuccessSignRequestResult -> {
            logger.trace { decryptString(-2051561038, 2051544373, 2051571349) }
            responseMessageDataOutputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE.value.toInt())
            val signature = signRequestResult.signature
            responseMessageDataOutputStream.writeInt(signature.size)
            responseMessageDataOutputStream.write(signature)
          }

          is FailureSignRequestResult -> {
            logger.trace { decryptString(-2051561035, -2051561240, 2051571349) }
            responseMessageDataOutputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
          }
        }
      }

      else -> {
        logger.trace { decryptString(-2051561036, -2051542385, 2051571349) + incomingMessageType }
        responseMessageDataOutputStream.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_FAILURE.value.toInt())
      }
    }

    val responseByteArray = responseMessageByteArrayOutputStream.toByteArray()
    // The length prefix counts only the reply body, mirroring the incoming framing. For example, a
    // bare failure reply is sent as length 1 followed by one byte.
    dataOutputStream.writeInt(responseByteArray.size)
    dataOutputStream.write(responseByteArray)
  }

  /**
   * Initialized after the init block but used only by the thread, which start launches after
   * construction, so it is ready before first use.
   */
  private val agentStarted = CompletableDeferred<Unit>()

  suspend fun start() {
    // A second call fails this check while the thread is still running.
    require(!forwardingThread.isAlive) { decryptString(1265796149, 1265804466, -1265806569) }

    forwardingThread.start()

    // Wait for the forwarding thread start
    agentStarted.await()
  }

  fun waitFor(timeoutMs: Long) {
    // Returns when the thread ends or the timeout passes, without saying which; a timeout of 0
    // waits indefinitely, as with Thread.join.
    forwardingThread.join(timeoutMs)
  }

  fun isAlive() = forwardingThread.isAlive

  @Throws(IOException::class)
  fun close() {
    // Closing the endpoint is what stops the forwarding thread through its ClosedChannelException
    // path. The thread's finally block then calls close again and runs cleanup.
    agentIpc.close()
  }
}
