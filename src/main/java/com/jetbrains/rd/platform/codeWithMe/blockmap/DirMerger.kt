/*
 * Rebuilds a directory at outputPath to match a remote block map, reusing chunks already held in
 * local directories and downloading the rest. merge starts three downloads on a shared pool: a
 * size descriptor, a compressed directory block map and a compressed chunk list. Each compressed
 * payload is checked against its declared size before it is decompressed and decoded with
 * protobuf. Three phases then run, each joined before the next starts: create every output file,
 * fetch missing chunks over the network, and copy reusable chunks from local files. The companion
 * supplies the decoded string table and the reflection helper used throughout.
 */
package com.jetbrains.rd.platform.codeWithMe.blockmap

import com.jetbrains.codeWithMe.model.ReflectionCalls
import com.jetbrains.rd.platform.codeWithMe.blockmap.misc.decompress
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Base64
import java.util.concurrent.ForkJoinPool
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.protobuf.ProtoBuf

/**
 * NET_PARALLELISM sizes the pool shared by the downloads and the per-file network tasks.
 * WRITE_PARALLELISM sizes the copy pool, and twice its value sizes the file-creation pool.
 */
class DirMerger(
        private val localDirs : Map<String, DirBlockMap>,
        private val desiredVersion : DesiredVersion,
        private val outputPath: String,
        private val NET_PARALLELISM : Int = 3,
        private val WRITE_PARALLELISM : Int = 5
) {
    fun merge() {
        // The same key is passed to every method lookup in merge and, truncated to Int, to every
        // decrypt call.
        val key = 24661455653848L
        val start = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long

        // This pool outlives the downloads: the network phase submits its NetFileTasks to it
        // again.
        val pool = ForkJoinPool(NET_PARALLELISM)
        val getter = ReleaseGetter(desiredVersion)
        val bytesFileTask = DownloadFile(decrypt(-246542670 - 32421, -246542670 - 10454, key.toInt()), getter)
        // All three downloads are submitted before any local work, so they run while local block
        // maps are built and files are prepared.
        pool.submit(bytesFileTask)

        val bytesDirTask = DownloadFile(decrypt(-246542670 - 32424, 246542670 + 14093, key.toInt()), getter)
        pool.submit(bytesDirTask)

        val bytesChunksTask = DownloadFile(decrypt(-246542670 - 32423, -246542670 - 13339, key.toInt()), getter)
        pool.submit(bytesChunksTask)

        // Runs on the calling thread while the downloads proceed in the pool.
        val localBlockMaps = createLocalBlockMaps(localDirs)


        // Blocks until the size file arrives and rejects it unless its hash field matches.
        val sizes = getSizes(bytesFileTask)
        val bytesDir = bytesDirTask.get()
        val bytesDir_uncompressedSize = sizes.first
        // In each pair the second value must equal the downloaded length, and the first sizes the
        // decompression buffer. For example, (4096, 1200) accepts only a 1200-byte download and
        // decompresses it into 4096 bytes.
        if (bytesDir.size != bytesDir_uncompressedSize.second) {
            throw RuntimeException(decrypt(-246542670 - 32426, 246542670 + (-29016).toChar().code, key.toInt()))
        }
        val dirBytes = ByteArray(bytesDir_uncompressedSize.first)
        bytesDir.decompress(dirBytes)
        val dirBlockMap = ProtoBuf.decodeFromByteArray<DirBlockMap>(dirBytes)

        val newfileToChunks = mutableMapOf<FileInfo, List<Chunk>>()

        // Every name is validated before any file is touched, so one name that escapes the output
        // directory aborts the merge with nothing created.
        for (file in dirBlockMap.fileInfos) {
            resolveInOutput(file.name)
        }

        // Missing files are created along with their parent directories, and existing files are
        // left in place. Each file's result from findRemoteChunks is recorded for the network
        // phase.
        for (file in dirBlockMap.fileInfos) {
            val outputFile = Paths.get(outputPath, file.name).toFile()
            if (!outputFile.exists()) {
                outputFile.parentFile?.mkdirs()
                outputFile.createNewFile()
            }
            newfileToChunks[file] = findRemoteChunks(dirBlockMap, file, localBlockMaps)
        }

        // The chunk list is awaited only now, so its download overlaps the file preparation above.
        val bytesChunks = bytesChunksTask.get()
        val bytesChunks_uncompressedSize = sizes.second
        if (bytesChunks.size != bytesChunks_uncompressedSize.second) {
            throw RuntimeException(decrypt(-246542670 - 32425, 246542670 + 11270, key.toInt()))
        }
        val chunksBytes = ByteArray(bytesChunks_uncompressedSize.first)
        bytesChunks.decompress(chunksBytes)
        // associateBy keeps the last chunk when two share a hash.
        val remoteChunks =
                ProtoBuf
                    .decodeFromByteArray(
                        ListSerializer(Chunk.serializer()),
                        chunksBytes
                    )
            .associateBy{it.hash}


        // Each phase boundary reads a Long through a reflectively resolved method and prints the
        // difference from the previous reading, divided by 1000, after a decoded label.
        var p = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long
        println("${decrypt(-246542670 - 32428, -246542670 - 30652, key.toInt())}${(p - start) / 1000.0f}")
        p = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long

        // Every file gets a CreateFileTask, and all of them are joined before any network write
        // begins.
        val createFileTasks = ForkJoinPool(WRITE_PARALLELISM * 2).let { pool ->
            dirBlockMap.fileInfos.map { pool.submit(CreateFileTask(it, outputPath)) }
        }
        for (task in createFileTasks) task.join()

        var np = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long
        println("${decrypt(-246542670 - 32427, -246542670 - 30764, key.toInt())}${(np - p) / 1000.0f}")
        p = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long


        // Files whose chunk list is empty get no network task.
        val nonZeroFileToChunks = newfileToChunks.filterValues { it.isNotEmpty() }
        val netFileTasks = nonZeroFileToChunks.map { (file, chunks) ->
            pool.submit(NetFileTask(file, chunks, remoteChunks, getter, outputPath))
        }
        for (task in netFileTasks) task.join()

        np = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long
        println("${decrypt(-246542670 - 32430, 246542670 + 21781, key.toInt())}${(np - p) / 1000.0f}")
        p = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long

        // Local copying runs last, after every network task has been joined. It covers every file
        // in the remote block map.
        val copyChunksFromFileTasks = ForkJoinPool(WRITE_PARALLELISM).let { pool ->
            dirBlockMap.fileInfos.map { pool.submit(
                    CopyChunksFromFileTask(
                            localDirs,
                            dirBlockMap,
                            localBlockMaps,
                            it,
                            outputPath
                    )
            ) }
        }
        for (task in copyChunksFromFileTasks) task.join()

        np = invokeUnwrapped(ReflectionCalls.findMethod(-3886130546071981964L, key), null, ReflectionCalls.noArgs()) as Long
        println("${decrypt(-246542670 - 32429, 246542670 + (-29489).toChar().code, key.toInt())}${(np - p) / 1000.0f}")
    }

    /**
     * Normalization resolves "..", so with outputPath "out" a name like "a/../../x" lands outside
     * and throws. Path.startsWith compares whole components, so a sibling such as "out2" also
     * fails the check.
     */
    private fun resolveInOutput(name: String): Path {
        val base = Paths.get(outputPath).toAbsolutePath().normalize()
        val target = Paths.get(outputPath, name).toAbsolutePath().normalize()
        if (!target.startsWith(base)) {
            throw RuntimeException("File path lies outside the output directory: $name")
        }
        return target
    }

    /**
     * Expects exactly five ';'-separated fields: four integer sizes and a check value. The four
     * sizes are joined with no separator and hashed through reflectively resolved methods, and the
     * encoded hash must equal the fifth field. The sizes are returned as (f0, f1) for the
     * directory map and (f2, f3) for the chunk list.
     */
    private fun getSizes(bytesFileTask: DownloadFile): Pair<Pair<Int, Int>, Pair<Int, Int>> {
        val key = 139158102412781L
        val bb = bytesFileTask.get().toString(StandardCharsets.UTF_8).split(';')
        if (bb.size != 5) {
            throw RuntimeException(decrypt(1162066620 - 25735, -1162066620 - -27223, key.toInt()))
        }
        val s = bb[0]+""+ bb[1]+""+ bb[2]+""+ bb[3]
        val encoder = invokeUnwrapped(ReflectionCalls.findMethod(1065638942615876374L, key), null, ReflectionCalls.noArgs()) as Base64.Encoder
        val hasher = invokeUnwrapped(
                ReflectionCalls.findMethod(1065535076540869464L, key),
                null,
                ReflectionCalls.args(decrypt(1162066620 - 25736, 1162066620 - 32351, key.toInt()))
        )
        val hash = invokeUnwrapped(
                ReflectionCalls.findMethod(1065238713559226075L, key),
                hasher,
                ReflectionCalls.args(s.toByteArray(Charsets.UTF_8))
        ) as ByteArray
        // The fifth field must be the encoded hash of the four size fields
        if (encoder.encodeToString(hash) != bb[4]) {
            throw RuntimeException(decrypt(1162066620 - 25746, 1162066620 - 17710, key.toInt()))
        }
        // toInt throws NumberFormatException if any size field is not a decimal integer.
        return Pair(Pair(bb[0].toInt(), bb[1].toInt()), Pair(bb[2].toInt(), bb[3].toInt()))
    }

    /**
     * Holds the string tables filled once at class initialization and decoded lazily by decrypt.
     */
    private companion object {
        private val SEGMENT_XOR_TABLE = intArrayOf(23, 63, 117, 76, 35, 46, 38)

        private val SEED_TABLE = intArrayOf(
                62, 181, 195, 168, 23, 241, 37, 34, 119, 200,
                63, 43, 154, 53, 84, 72, 144, 10, 93, 179,
                38, 224, 56, 89, 14, 116, 217, 185, 148, 197,
                244, 102, 225, 11, 215, 187, 201, 191, 50, 120,
                1, 171, 236, 21, 161, 9, 19, 69, 111, 17,
                65, 75, 151, 160, 228, 207, 22, 231, 180, 82,
                20, 15, 220, 173, 66, 104, 95, 94, 40, 100,
                210, 226, 48, 167, 147, 86, 26, 103, 126, 149,
                122, 52, 245, 12, 35, 136, 163, 29, 166, 108,
                28, 78, 67, 234, 230, 237, 51, 223, 92, 79,
                153, 143, 61, 137, 175, 240, 218, 117, 39, 97,
                189, 255, 81, 250, 0, 219, 42, 27, 123, 214,
                235, 5, 146, 156, 128, 216, 107, 73, 87, 124,
                145, 41, 64, 243, 77, 58, 196, 74, 169, 115,
                172, 31, 2, 129, 60, 164, 248, 213, 18, 134,
                182, 130, 190, 159, 49, 177, 125, 242, 208, 70,
                211, 91, 85, 139, 155, 4, 80, 24, 68, 113,
                203, 184, 152, 90, 105, 71, 174, 140, 204, 209,
                36, 3, 98, 246, 33, 176, 76, 221, 6, 157,
                158, 109, 132, 13, 83, 16, 106, 121, 194, 247,
                131, 138, 251, 252, 227, 47, 199, 222, 188, 110,
                112, 114, 170, 192, 55, 205, 249, 25, 232, 141,
                253, 30, 233, 101, 178, 57, 162, 118, 45, 202,
                32, 99, 54, 254, 135, 186, 165, 88, 239, 150,
                7, 46, 183, 96, 133, 142, 198, 212, 206, 59,
                44, 8, 229, 193, 127, 238
        )

        private val encryptedStrings: Array<String?>
        private val decryptedStrings: Array<String?>

        // Splits the two length-prefixed blocks into segments and unmasks each segment
        init {
            // Fills all 18 slots from two blocks. Each segment after the first in a block is
            // preceded by one character giving its length. The first segment's length and the
            // per-block mask come from the initial values set here and before the second block.
            val strings = arrayOfNulls<String>(18)
            var count = 0
            var data = ""
            var segmentLength = '\t'.code
            var pos = -1
            var mask = 49
            var lastBlock = false
            while (true) {
                pos++
                val chars = data.substring(pos, pos + segmentLength).toCharArray()
                var i = 0
                do {
                    // The XOR value combines the block mask with a table entry that repeats every
                    // 7 characters.
                    chars[i] = (chars[i].code xor (mask xor SEGMENT_XOR_TABLE[i % 7])).toChar()
                    i++
                } while (i < chars.size)
                strings[count++] = String(chars).intern()
                pos += segmentLength
                if (pos < data.length) {
                    segmentLength = data[pos].code
                    continue
                }
                if (lastBlock) break
                data = ""
                segmentLength = '\r'.code
                pos = -1
                mask = 63
                lastBlock = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(18)
        }

        // Decodes the string stored at the slot chosen by index and key, caching the result
        fun decrypt(index: Int, seed: Int, key: Int): String {
            // Only the low 16 bits are kept, and the result must fall within the 18 slots or the
            // array access throws.
            val slot = (index xor key xor 0x5bd6) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // The low byte of the stored first character picks the shift from the 256-entry
                // table.
                val shift = SEED_TABLE[chars[0].code and 0xff]
                val mixed = seed xor key
                // Both starting values are bytes of seed xor key minus the shift, wrapped into
                // 0..255. For example, a byte of 10 with a shift of 20 gives -10, which becomes
                // 246.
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
                        // Each running value is rotated right by 3 within 8 bits and mixed with
                        // the character just decoded. Every character therefore depends on all
                        // earlier ones of the same parity.
                        even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Caching the result means each slot is decoded at most once, and later calls
                // return the interned string.
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }

        // Invokes a reflectively resolved method, rethrowing whatever the target itself threw
        fun invokeUnwrapped(method: Method, receiver: Any?, args: Array<out Any?>): Any? =
                try {
                    // Unwrapping InvocationTargetException lets callers see the exception the
                    // target method itself threw, without the reflection wrapper.
                    method.invoke(receiver, *args)
                } catch (e: InvocationTargetException) {
                    throw e.targetException
                }
    }
}
