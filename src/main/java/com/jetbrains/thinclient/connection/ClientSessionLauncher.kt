/*
 * Starts a client session over a ClientConnection and keeps licensing state attached to it until
 * the calling coroutine is cancelled. runSession chooses between running the action directly and
 * runSessionAsync. runSessionAsync resolves the product descriptor, builds plugin entries with
 * createPlugins and opens a licensing session through createLicensingSession. It does this inside
 * a lifetime bracket whose closing step runs on any exit. Log messages come from a string table
 * that readStringTable builds once when the object is initialized and that decode decodes lazily.
 */
package com.jetbrains.thinclient.connection

import com.intellij.ide.n.V.H
import com.intellij.ide.n.V.N
import com.intellij.ide.n.V.U
import com.intellij.ide.n.V.x
import com.intellij.ide.n.k
import com.intellij.ide.history.X
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.removeUserData
import com.intellij.ui.LicensingFacade
import com.intellij.util.Producer
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.c
import com.jetbrains.codeWithMe.model.codeWithMeUnattendedHostControlModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.codeWithMe.b.e
import com.jetbrains.rd.platform.codeWithMe.b.v
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.connection.certificates.CertificateUtil
import com.jetbrains.thinclient.connection.errors.MissingProductException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import java.lang.reflect.InvocationTargetException
import java.util.concurrent.CompletableFuture
import java.util.function.Function
import kotlin.coroutines.coroutineContext

object ClientSessionLauncher {

    // Per-position keys used when reading the encoded string table
    private val CHUNK_KEYS = intArrayOf(113, 46, 82, 55, 50, 44, 54)

    // Start offsets for decoding, selected by the first character of an encoded string
    private val SHIFT_TABLE = intArrayOf(
        232, 110, 65, 189, 161, 115, 45, 167, 83, 195, 32, 175, 240, 139, 97, 111,
        7, 31, 137, 209, 43, 1, 134, 57, 116, 10, 119, 51, 90, 61, 255, 194,
        100, 144, 163, 136, 53, 98, 192, 104, 155, 200, 44, 211, 197, 64, 224, 193,
        73, 70, 131, 89, 234, 19, 5, 205, 164, 76, 122, 103, 203, 95, 208, 24,
        9, 22, 196, 77, 140, 34, 165, 238, 14, 141, 215, 128, 108, 249, 91, 222,
        148, 181, 210, 248, 246, 227, 4, 207, 28, 41, 75, 154, 47, 219, 213, 231,
        87, 156, 74, 42, 26, 60, 88, 79, 235, 228, 107, 114, 127, 21, 38, 221,
        177, 66, 56, 0, 78, 254, 187, 120, 3, 63, 130, 184, 226, 220, 146, 247,
        133, 84, 11, 46, 59, 171, 15, 236, 62, 251, 124, 245, 198, 71, 112, 170,
        185, 158, 85, 86, 217, 230, 252, 153, 253, 23, 39, 162, 6, 202, 143, 102,
        225, 52, 106, 2, 243, 244, 241, 35, 179, 159, 68, 94, 54, 49, 105, 40,
        149, 13, 125, 233, 69, 237, 12, 147, 168, 129, 123, 178, 223, 37, 212, 214,
        190, 229, 33, 113, 99, 204, 173, 55, 172, 166, 201, 151, 183, 48, 16, 188,
        150, 17, 216, 80, 250, 132, 93, 67, 180, 25, 206, 191, 20, 118, 160, 186,
        27, 142, 36, 117, 18, 174, 157, 101, 126, 242, 81, 152, 145, 176, 92, 109,
        121, 239, 50, 72, 8, 135, 96, 82, 138, 58, 169, 182, 199, 218, 30, 29
    )

    /**
     * Filled during object initialization, so CHUNK_KEYS must stay declared above this line; if it
     * were moved below, readStringTable would read it before it is assigned.
     */
    private val encodedStrings: Array<String?> = readStringTable()

    /**
     * Cache that parallels encodedStrings: slot i holds the decoded form of encodedStrings[i] once
     * decode has produced it, and stays null until then. Both arrays have 12 slots, so any index
     * decode computes must fall in 0..11.
     */
    private val decodedStrings = arrayOfNulls<String>(12)

    private val LOG = Logger.getInstance(
        ClientSessionLauncher::class.java)

    /**
     * When connectionState.b() is true the action runs inside runSessionAsync, which suspends
     * until cancellation. Otherwise the action runs in a child scope, and runSession returns once
     * it and its children complete.
     */
    suspend fun runSession(connection: ClientConnection, action: suspend CoroutineScope.() -> Unit) {
        val connectionState = connection.connectionState
        if (connectionState.b()) {
            runSessionAsync(connection, action)
        } else {
            coroutineScope { action() }
        }
    }

    /**
     * Never returns normally: after action completes it waits in awaitCancellation. The licensing
     * session therefore stays open until the caller's coroutine is cancelled or something throws,
     * and either way the catch below terminates the lifetime.
     */
    private suspend fun runSessionAsync(connection: ClientConnection, action: suspend CoroutineScope.() -> Unit) {
        val seed = 18412070268067L
        val connectionState = connection.connectionState
        val productInfo = connection.productInfo
        val descriptorArgs = c.a(seed xor 0x600ac1586001L, productInfo.s())
        val platformProductDescriptor = try {
            c.d(8024323966696216284L, seed).invoke(null, *descriptorArgs) as k?
        } catch (ex: InvocationTargetException) {
            // Unwraps the exception raised inside the invoked call so callers see it instead of
            // InvocationTargetException; every invoke call below does the same.
            throw ex.targetException
        }
        // A null result stops the launch with MissingProductException before plugins are built or
        // any factory call is made.
        if (platformProductDescriptor == null) {
            throw MissingProductException(productInfo)
        }
        val protocol = connection.protocol
        val plugins = createPlugins(protocol, productInfo)
        val sessionFactoryArgs = c.a(seed xor 0x68ae31d0ef05L)
        val sessionFactory = try {
            c.d(8023763798934658138L, seed).invoke(null, *sessionFactoryArgs) as x
        } catch (ex: InvocationTargetException) {
            throw ex.targetException
        }
        val sessionId = connection.connectionState.i()
        @Suppress("UNCHECKED_CAST")
        val userDataKey = c.c(8024265156600210558L, seed).get(null) as Key<String>
        // Owns the bracket below; terminating it runs the closing block, which closes the host
        // session and removes the user data stored by the opening block.
        val ld = LifetimeDefinition()
        try {
            // bracketOrThrow runs the first block now and registers the second to run when ld
            // terminates. The first block stores the session id in application user data and opens
            // the session, passing createSession for the factory to call.
            val licensingSession = ld.lifetime.bracketOrThrow({
                val openSeed = 109768346854046L
                LOG.debug { decode(1867657010, -1867658166, openSeed.toInt()) }
                application.putUserData(userDataKey, connection.connectionState.i())
                val hostSessionId = connectionState.i()
                // The session factory hands in a string that is not needed; the licence server URL comes from the certificate
                val createSession: (String) -> H = {
                    val oidSeed = 44450096386277L
                    val certificate = connection.certificate
                    val identifier = e.n.n()
                    val oidArgs = c.d()
                    val oid = try {
                        // Evaluated on each createSession call, so every created session reads the
                        // certificate extension again.
                        c.d(-7846782738729385281L, oidSeed).invoke(identifier, *oidArgs) as String
                    } catch (ex: InvocationTargetException) {
                        throw ex.targetException
                    }
                    createLicensingSession(protocol, productInfo, platformProductDescriptor, plugins,
                        CertificateUtil.readExtension(certificate, oid))
                }
                val openArgs = c.a(openSeed xor 0x555483be7873L, hostSessionId, Function<String, H>(createSession))
                try {
                    c.d(7017090930688932579L, openSeed).invoke(sessionFactory, *openArgs) as H
                } catch (ex: InvocationTargetException) {
                    throw ex.targetException
                }
            }, {
                val closeSeed = 47753160922257L
                // Closes by the sessionId captured before the bracket, which comes from the same
                // connectionState.i() call as hostSessionId in the opening block.
                val closeArgs = c.a(closeSeed xor 0x2caa8ba54aeL, sessionId)
                try {
                    c.d(-8029626052382314724L, closeSeed).invoke(sessionFactory, *closeArgs)
                } catch (ex: InvocationTargetException) {
                    throw ex.targetException
                }
                // Runs after the close call; if that call throws, this line is not reached and the
                // key stays set.
                application.removeUserData(userDataKey)
            })
            // The outer switch to Dispatchers.IO is undone by the inner switch back to the
            // captured caller context, so action runs with the caller's dispatcher and context
            // elements.
            val callerContext = coroutineContext
            withContext(Dispatchers.IO) {
                withContext(callerContext) { action() }
            }
            // Suspends until cancellation; the resulting CancellationException reaches the catch,
            // which terminates ld and rethrows it.
            awaitCancellation()
        }
        catch (t: Throwable) {
            // Runs the closing bracket block for every failure, including cancellation, before the
            // throwable propagates.
            ld.terminate()
            throw t
        }
    }

    private fun createLicensingSession(
        protocol: IProtocol,
        productInfo: v,
        platformProductDescriptor: k,
        plugins: List<X>,
        flsUrl: String
    ): H {
        val seed = 129707561604276L
        // The && means the host is queried only when licensed is true. A false local state or a
        // false answer from the host's isLicensed both lead to UnlicensedSessionHandler.handle().
        // The sync call blocks the calling thread until the host replies.
        val onLicenseStateChanged: (Project, Boolean) -> Unit = { _, licensed ->
            val allowed = licensed && runBlockingCancellable {
                protocol.codeWithMeUnattendedHostControlModel.isLicensed.sync(Unit)
            }
            if (!allowed) {
                UnlicensedSessionHandler.handle()
            }
        }
        // Forwards each facade change to the host by writing the facade's JSON form into the
        // licensingFacadeJson property of the protocol model.
        val onLicensingFacadeChanged: (Project, LicensingFacade) -> Unit = { _, facade ->
            val facadeSeed = 126757016688047L
            val licensingFacadeJson = protocol.codeWithMeUnattendedHostControlModel.licensingFacadeJson
            val jsonArgs = c.d()
            val json = try {
                c.d(-3337418606786236328L, facadeSeed).invoke(facade, *jsonArgs) as String
            } catch (ex: InvocationTargetException) {
                throw ex.targetException
            }
            licensingFacadeJson.set(json)
        }
        val configDir = PathManager.getOriginalConfigDir().toFile()
        // Already completed, so consumers get the default project without waiting.
        val defaultProjectFuture = CompletableFuture.completedFuture(ProjectManager.getInstance().defaultProject)
        if (productInfo.n()) {
            // Finds the first plugin whose V() key equals the string returned by the invoked call;
            // that expected string is recomputed for each plugin compared.
            val hostPlugin = productInfo.n().firstOrNull { plugin ->
                val pluginKey = plugin.V()
                val owner = c.c(6290004265504787678L, seed).get(null)
                val expectedArgs = c.a(seed xor 0x614ce582667aL)
                val expected = try {
                    c.d(6138640132099275229L, seed).invoke(owner, *expectedArgs) as String?
                } catch (ex: InvocationTargetException) {
                    throw ex.targetException
                }
                pluginKey == expected
            }
            // A match selects the N construction. With no match, or when the check above is false,
            // control falls through to the U construction, which takes productInfo.b() in three
            // positions.
            if (hostPlugin != null) {
                return N(platformProductDescriptor, productInfo.b(), productInfo.i(), plugins, flsUrl,
                    seed xor 0x138ce954882bL, defaultProjectFuture, onLicenseStateChanged,
                    onLicensingFacadeChanged, configDir)
            }
        }
        return U(platformProductDescriptor, productInfo.b(), productInfo.b(), productInfo.i(), productInfo.b(),
            plugins, flsUrl, seed xor 0x7570e03f57a4L, defaultProjectFuture, onLicenseStateChanged,
            onLicensingFacadeChanged, configDir)
    }

    private fun createPlugins(protocol: IProtocol, productInfo: v): List<X> {
        val seed = 105029713692277L
        // Each Producer asks the host's isPluginEnabled for the plugin id only when it is called,
        // blocking until the reply. The answer therefore reflects the host state at that moment,
        // not at creation.
        val plugins = productInfo.n().map { plugin ->
            LOG.debug { decode(583453662, -583438448, seed.toInt()) + plugin.n() }
            val id = PluginId.getId(plugin.j())
            val args = c.a(plugin.n(), id, plugin.V(), plugin.b(), plugin.n(), plugin.n(),
                Producer<Boolean> {
                    runBlockingCancellable {
                        protocol.codeWithMeUnattendedHostControlModel.isPluginEnabled.sync(id.idString)
                    }
                })
            try {
                c.d(-8824191820270428757L, seed).invoke(null, *args) as X
            } catch (ex: InvocationTargetException) {
                throw ex.targetException
            }
        }
        // Logs how many entries were built; an empty plugin list from productInfo gives an empty
        // result and a count of 0.
        LOG.debug { decode(583453660, -583447997, seed.toInt()) + plugins.size }
        return plugins
    }

    // Builds the table of encoded strings from two blobs of length-prefixed, xor-masked chunks
    private fun readStringTable(): Array<String?> {
        val table = arrayOfNulls<String>(12)
        var index = 0
        // Each blob is read as chunks. The first chunk's length comes from the triple, and each
        // later chunk is preceded by one char whose code is its length. Entries fill the table in
        // order, first blob then second, so the total chunk count must not exceed 12.
        for ((blob, firstLength, mask) in listOf(Triple("", 47, 119), Triple("", 11, 36))) {
            var length = firstLength
            var pos = 0
            while (true) {
                val chars = blob.substring(pos, pos + length).toCharArray()
                for (i in chars.indices) {
                    // The per-char key combines the blob's mask with CHUNK_KEYS cycled every 7
                    // positions, restarting at 0 in each chunk; for example, position 9 uses
                    // CHUNK_KEYS[2].
                    chars[i] = (chars[i].code xor (mask xor CHUNK_KEYS[i % 7])).toChar()
                }
                table[index++] = String(chars).intern()
                pos += length
                // Stops once the chunk reaches the blob end, so no length char is read after the
                // last chunk.
                if (pos >= blob.length) {
                    break
                }
                length = blob[pos].code
                pos++
            }
        }
        return table
    }

    // Decodes an entry of the string table once and caches the result
    private fun decode(id: Int, salt: Int, key: Int): String {
        // The low 16 bits of id xor key xor 0x4daa select the slot; the result must be below 12 or
        // the array access throws.
        val index = (id xor key xor 0x4daa) and 0xffff
        if (decodedStrings[index] == null) {
            val chars = encodedStrings[index]!!.toCharArray()
            // The low byte of the first encoded char picks the start offset from SHIFT_TABLE; it
            // is read before the loop overwrites chars[0].
            val shift = SHIFT_TABLE[chars[0].code and 0xff]
            val mixed = salt xor key
            // Two 8-bit starting keys come from salt xor key: the low byte for even positions and
            // the next byte for odd ones. Each is reduced by shift and wrapped into 0..255; for
            // example, a low byte of 10 with shift 30 gives -20, wrapped to 236.
            var even = (mixed and 0xff) - shift
            if (even < 0) {
                even += 256
            }
            var odd = ((mixed and 0xffff) ushr 8) - shift
            if (odd < 0) {
                odd += 256
            }
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor even).toChar()
                    // After each decoded char, its key is rotated right by 3 bits within a byte
                    // and xored with that decoded char, so each key depends on earlier output; for
                    // example, 236 rotates to 157 before the xor.
                    even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                }
            }
            // Interned and cached, so later calls for the same slot skip decoding and return the
            // same instance.
            decodedStrings[index] = String(chars).intern()
        }
        return decodedStrings[index]!!
    }

}
