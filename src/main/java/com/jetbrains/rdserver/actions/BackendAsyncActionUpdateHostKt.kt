/*
 * Turns the caches of a finished action update session into three lists for the frontend: action
 * presentations, group children and inline actions, each keyed by action id.
 * dumpUpdateSessionCaches passes every cache entry to visitCache, which sorts it into shared lists
 * by its cache key. It then fetches in parallel the presentations still missing for recorded
 * groups and, when a target group is given, checks the result with checkResultForTargetGroup. Log
 * texts and cache keys come from decryptString, which reads the table built once by
 * decodeStringTable and memoizes each result by index.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Strings of this file are stored encoded and decoded on first use.
private val CHUNK_KEYS = intArrayOf(47, 22, 72, 111, 68, 64, 33)

/**
 * Indexed by the low byte of an entry's first char; the value found there is subtracted from both
 * starting keys in decryptString.
 */
private val STRING_SHIFTS = intArrayOf(
    100, 203, 102, 91, 90, 47, 208, 182, 216, 164,
    214, 72, 183, 126, 40, 108, 103, 190, 188, 69,
    174, 83, 176, 237, 76, 199, 230, 251, 68, 232,
    64, 175, 10, 121, 148, 179, 114, 209, 189, 220,
    245, 152, 4, 226, 238, 48, 95, 101, 52, 155,
    70, 150, 153, 133, 135, 211, 244, 86, 75, 165,
    120, 222, 11, 98, 200, 77, 85, 217, 248, 158,
    215, 0, 6, 123, 42, 254, 187, 170, 33, 41,
    104, 235, 172, 16, 58, 117, 169, 106, 242, 225,
    99, 233, 137, 62, 163, 79, 17, 139, 32, 73,
    59, 109, 221, 178, 192, 97, 198, 39, 130, 236,
    146, 23, 144, 60, 229, 3, 20, 124, 154, 166,
    240, 49, 27, 45, 111, 191, 78, 93, 65, 26,
    181, 96, 160, 7, 161, 171, 5, 143, 241, 2,
    56, 84, 228, 138, 204, 196, 239, 57, 74, 71,
    81, 51, 24, 88, 195, 151, 9, 173, 87, 36,
    210, 46, 63, 149, 54, 231, 212, 252, 80, 227,
    119, 82, 184, 142, 185, 157, 247, 110, 67, 255,
    253, 1, 107, 147, 22, 13, 207, 202, 234, 61,
    162, 197, 201, 37, 89, 116, 43, 29, 141, 66,
    250, 94, 168, 115, 205, 167, 128, 12, 186, 246,
    31, 14, 50, 140, 136, 219, 134, 55, 25, 15,
    132, 180, 177, 145, 35, 34, 127, 21, 30, 105,
    223, 218, 206, 156, 28, 44, 92, 193, 8, 131,
    194, 19, 125, 249, 38, 113, 129, 18, 159, 224,
    118, 122, 243, 53, 213, 112,
)

/**
 * Must stay above CompositeIdWrapperGroupKey, because top-level initializers run in textual order
 * and that key calls decryptString while it is being initialized.
 */
private val encryptedStrings: Array<String?> = decodeStringTable()
/**
 * Holds decoded results at the same indices as the table, so an index outside 0..14 fails in both
 * arrays.
 */
private val decryptedStrings = arrayOfNulls<String>(15)

internal val CompositeIdWrapperGroupKey = Key.create<List<AnAction>>(
    decryptString(1833013950 - 59572, -1833013950 + 38021, 2522978758778L.toInt())
)
internal val LOG = Logger.getInstance(BackendAsyncActionHost::class.java)

// The encoded data is split into chunks, each prefixed by its length; the first chunk length is fixed.
private fun decodeStringTable(): Array<String?> {
    // Each decoded chunk fills the next slot, so the data must hold at most 15 chunks across both
    // parts.
    val table = arrayOfNulls<String>(15)
    var count = 0
    var data = ""
    var chunkLength = 47
    var mask = 112
    var position = -1
    var secondPart = false
    while (true) {
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (index in chars.indices) {
            // Each char is xored with the current mask combined with a key that cycles every 7
            // positions, so index 7 reuses CHUNK_KEYS[0].
            chars[index] = (chars[index].code xor (mask xor CHUNK_KEYS[index % 7])).toChar()
        }
        table[count++] = String(chars).intern()
        position += chunkLength
        if (position < data.length) {
            // The char right after a chunk holds the length of the next chunk; the increment at
            // the top of the loop then steps past that char.
            chunkLength = data[position].code
            continue
        }
        // Stops once the second part has run out.
        if (secondPart) break
        // Switches to the second part with its own first length and mask; position restarts at -1
        // so that the increment lands on 0.
        secondPart = true
        data = ""
        chunkLength = 26
        mask = 73
        position = -1
    }
    return table
}

private fun decryptString(selector: Int, seed: Int, key: Int): String {
    // The low 16 bits of selector xor key xor the constant select the slot, and they must fall
    // within the 15 entries.
    val index = (selector xor key xor 0x1a7d) and 0xffff
    val cached = decryptedStrings[index]
    if (cached != null) return cached
    val chars = encryptedStrings[index]!!.toCharArray()
    val shift = STRING_SHIFTS[chars[0].code and 0xff]
    val mixed = seed xor key
    // Both starting keys come from seed xor key, the low byte for even positions and the second
    // byte for odd ones, each reduced by the shift and wrapped into 0..255; for example, byte 5
    // with shift 20 gives -15, which becomes 241.
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) oddKey += 256
    for (i in chars.indices) {
        if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each char, its parity's key is rotated right by 3 within 8 bits and mixed with
            // the decoded char, so every output depends on all earlier chars of that parity; for
            // example, key 1 rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
    }
    val decrypted = String(chars).intern()
    // Later calls that resolve to the same index return this string without decoding again.
    decryptedStrings[index] = decrypted
    return decrypted
}

internal suspend fun dumpUpdateSessionCaches(
  updateSession: SuspendingUpdateSession,
  clientAppSession: ClientAppSession,
  actionConverter: BackendActionConverter,
  options: BackendActionConverter.Options,
  targetGroup: ActionGroup?
): Triple<List<ActionIdAndPresentationModel>, List<GroupIdAndChildrenModel>, List<GroupIdAndChildrenModel>> {
    val dynamicActionsIdHolder = clientAppSession.serviceAsync<DynamicActionsIdHolder>()

    val children = ArrayList<GroupIdAndChildrenModel>()
    val inlineActions = ArrayList<GroupIdAndChildrenModel>()
    val original = ArrayList<ActionIdAndPresentationModel>()
    // Ids that already got a presentation from a cache entry; groups missing from it have theirs
    // fetched below.
    val deferred = HashSet<String>()

    // Maps each id with recorded children to its action; it is read by the presentation fetch and
    // by the target-group check.
    val allRegisteredActions = HashMap<String, AnAction>()

    updateSession.visitCaches { action, key, result ->
        visitCache(
            clientAppSession,
            dynamicActionsIdHolder,
            original,
            deferred,
            inlineActions,
            children,
            allRegisteredActions,
            actionConverter,
            options,
            action,
            key,
            result,
        )
    }

    // Starts one async fetch per group that lacks a presentation; coroutineScope returns only
    // after every fetch finishes, or rethrows the first failure.
    coroutineScope {
        val deferredModels = children
            .filter { !deferred.contains(it.id) }
            .map { group ->
                async {
                    // Cannot be null, because visitCache stores the action under the same id
                    // whenever it adds a children entry.
                    val action = allRegisteredActions[group.id]!!
                    val presentation = updateSession.presentationSuspend(action)
                    ActionIdAndPresentationModel(group.id, presentation.toModel(action))
                }
            }
            .awaitAll()

        // Appended after the cached presentations, in children order, since awaitAll keeps the
        // order of its input.
        deferredModels.toCollection(original)
    }

    if (targetGroup != null) {
        checkResultForTargetGroup(targetGroup, clientAppSession, original, children, allRegisteredActions)
    }

    return Triple(original, children, inlineActions)
}

private fun checkResultForTargetGroup(
    targetGroup: ActionGroup,
    clientAppSession: ClientAppSession,
    presentations: List<ActionIdAndPresentationModel>,
    children: List<GroupIdAndChildrenModel>,
    childrenMap: HashMap<String, AnAction>,
) {
    val stringKey = 55040016034376L.toInt()
    // Nothing was collected at all, so the group's class and id are logged (a composite wrapper's
    // own id takes precedence) and the per-group check is skipped.
    if (presentations.isEmpty() && children.isEmpty()) {
        val id = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, clientAppSession)
        LOG.error(
            decryptString(10092390 + 45262, -10092390 - 60460, stringKey) + targetGroup::class.java.name +
                decryptString(10092390 + 45265, 10092390 + 62599, stringKey) + id
        )
        return
    }

    // A composite wrapper is checked through each action it wraps; any other group is checked by
    // itself.
    val actions = (targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)
    // Non-group actions are ignored, and the ids of groups with no recorded children are joined
    // into one message.
    val paths = actions.asSequence().filterIsInstance<ActionGroup>().mapNotNull { group ->
      groupIdIfAbsent(group, clientAppSession, childrenMap)
    }.joinToString(separator = decryptString(10092390 + 45259, -10092390 - 50349, stringKey))

    if (paths.isNotEmpty()) {
        LOG.error(decryptString(10092390 + 45258, 10092390 + 46439, stringKey) + paths)
    }
}

private fun groupIdIfAbsent(it: ActionGroup, clientAppSession: ClientAppSession, childrenMap: HashMap<String, AnAction>): String? {
    val groupId = BackendActionIdProvider.getId(it, clientAppSession)
    // A non-null id means no children were recorded for this group, so the caller keeps it; null
    // lets mapNotNull drop the group.
    return if (childrenMap[groupId] == null) groupId else null
}

private fun visitCache(
  clientAppSession: ClientAppSession,
  dynamicActionsIdHolder: DynamicActionsIdHolder,
  original: ArrayList<ActionIdAndPresentationModel>,
  deferred: HashSet<String>,
  inlineActions: ArrayList<GroupIdAndChildrenModel>,
  children: ArrayList<GroupIdAndChildrenModel>,
  allRegisteredActions: HashMap<String, AnAction>,
  actionConverter: BackendActionConverter,
  options: BackendActionConverter.Options,
  action: AnAction,
  key: String,
  result: Any,
) {
    val stringKey = 127186633934129L.toInt()

    // Separators, empty actions, composite wrappers and frontend-only actions produce no entries
    // of any kind.
    if (action is Separator) return

    if (action is EmptyAction) return

    if (action is CompositeIdWrapperGroup) return

    if ((action as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) return

    // The id comes from the provider first, then from the merge id, then from the holder, which
    // may create a new one.
    val id = BackendActionIdProvider.getId(action, clientAppSession)
             ?: (action as? ActionWithMergeId)?.mergeId
             ?: dynamicActionsIdHolder.getOrCreateId(action)

    // Presentation entry: its model is recorded and the id is marked so the later fetch skips it.
    if (key == decryptString(-232649250 + 53607, 232649250 - 37379, stringKey)) {
        val presentation = result as Presentation
        val presentationModel = presentation.toModel(action)
        original.add(ActionIdAndPresentationModel(id, presentationModel))
        deferred.add(id)

        // Without inline actions the entry ends here; otherwise their models, minus any for which
        // createModel returns null, are stored under this id.
        val inlineAnActions = presentation.getClientProperty(ActionUtil.INLINE_ACTIONS) ?: return
        val inlineActionsModels = inlineAnActions.mapNotNull { actionConverter.createModel(it, options) }
        inlineActions.add(GroupIdAndChildrenModel(id, inlineActionsModels))
    }
    else if (key == decryptString(-232649250 + 53608, 232649250 - 37994, stringKey)) {
        @Suppress("UNCHECKED_CAST")
        val actions = result as List<AnAction>

        // Children entry: frontend-only children are dropped, and so is any child whose model
        // comes back null.
        val actionRegistrationModels = actions.mapNotNull {
            when ((it as? ActionRemoteBehaviorSpecification)?.behavior) {
                ActionRemoteBehavior.FrontendOnly -> null
                else -> actionConverter.createModel(it, options)
            }
        }
        children.add(GroupIdAndChildrenModel(id, actionRegistrationModels))

        // A repeated visit under this key adds another children entry, and the map keeps the last
        // action.
        allRegisteredActions[id] = action
    }
}
