/*
 * Tracks who takes part in a collaborative session for one project and how they are linked by
 * following, exposing each piece as a read-only reactive view over a private list or property.
 * Subclasses call registerUser for each participant; the local user goes to me and everyone else
 * to users, and the guest flag is recomputed whenever that list changes. Follow, jump and sync
 * operations are left to subclasses, while stopFollowingOrSync and isFullSyncWith combine them
 * with lead and followers. Host and local user are recognised by comparing client ids. Text used
 * in logs and action names is kept encoded in a companion table and decoded on first use.
 */
package com.jetbrains.rd.platform.codeWithMe.users

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.control.following.CodeWithMeEditorMarkService
import com.jetbrains.rd.platform.codeWithMe.toolbar.createFollowAction
import com.jetbrains.rd.platform.codeWithMe.toolbar.createFullSyncAction
import com.jetbrains.rd.platform.codeWithMe.toolbar.createJumpToAction
import com.jetbrains.rd.platform.codeWithMe.toolbar.createStopFollowingAction
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.setValue
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.diagnostic.getOrLogException
import kotlin.DeprecationLevel

abstract class UserManager(val project: Project) : LifetimedService() {

  /**
   * Only registerUser adds here, and never the local user, so users holds the other participants
   * only.
   */
  private val usersList = ViewableList<RdUserModel>()
  val users: IViewableList<RdUserModel> = usersList

  private val meProperty = Property<RdUserModel?>(null)
  val me: IPropertyView<RdUserModel?> = meProperty

  protected val followersList = ViewableList<RdUserModel>()
  val followers: IViewableList<RdUserModel> = followersList

  protected val leadProperty = Property<RdUserModel?>(null)
  val lead: IPropertyView<RdUserModel?> = leadProperty

  /**
   * Unlike the other views this one is a var that starts on an empty property, so the object
   * behind it can be swapped.
   */
  var recentLead: IPropertyView<RdUserModel?> = Property<RdUserModel?>(null)

  protected val sessionEnabledProperty = Property(false)
  val sessionEnabled: IPropertyView<Boolean> = sessionEnabledProperty

  private val hasGuestsProperty = Property(false)
  val hasGuests: IPropertyView<Boolean> = hasGuestsProperty

  init {
    // Runs on every change of the list; a guest is anyone neither host nor local, so a list
    // holding only the host gives false and adding one more user gives true.
    usersList.advise(serviceLifetime) {
      hasGuestsProperty.value = usersList.any { !it.isHost && !it.isMe }
    }

    val app = ApplicationManager.getApplication()
    if (!app.isHeadlessEnvironment) {
      // Fires only on the first change and is skipped headless, so the editor mark service exists
      // as soon as someone registers.
      usersList.adviseOnce(serviceLifetime) {
        CodeWithMeEditorMarkService.getInstance(project) // creates the service on the first user change
      }
    }
  }

  /**
   * The registration lifetime goes to the property or list, so the entry is tied to that lifetime
   * rather than to the service.
   */
  protected fun registerUser(lifetime: Lifetime, user: RdUserModel) {
    if (user.isMe) {
      logger.debug(decodeString(3, 0x9675) + user.id + decodeString(4, 0xD0A5) + user.name)
      meProperty.setValue(lifetime, user)
    } else {
      logger.debug(decodeString(5, 0x206D) + user.id + decodeString(6, 0xE19F) + user.name)
      usersList.addUnique(lifetime, user)
    }
  }

  open val cwmActionsAllowed: Boolean = true
  abstract fun jumpTo(user: RdUserModel)
  abstract fun startFollowing(user: RdUserModel)
  abstract fun stopFollowing()
  abstract fun requestFollowing(user: RdUserModel, force: Boolean)
  abstract fun requestStopFollowing(user: RdUserModel)

  /**
   * When the lead is also in full sync with us, the peer is asked to stop first, and the local
   * follow is ended either way.
   */
  fun stopFollowingOrSync() {
    val currentLead = lead.value
    if (currentLead != null && isFullSyncWith(currentLead))
      requestStopFollowing(currentLead)
    stopFollowing()
  }

  /**
   * Full sync means the user is our lead or one of our followers.
   */
  fun isFullSyncWith(user: RdUserModel) = lead.value == user || followers.contains(user)

  open fun createUserActions(user: RdUserModel): List<AnAction> {
    return listOf(
      createJumpToAction(this@UserManager, user),
      createFollowAction(this@UserManager, user),
      createStopFollowingAction(this@UserManager, user),
      createFullSyncAction(this@UserManager, user)
    )
  }

  /**
   * Matches by clientIdValue, not object identity, so a new model for the same client still
   * counts; no recent lead gives false.
   */
  fun hasRecentLead(users: IViewableList<RdUserModel>): Boolean {
    val recentLeadValue = recentLead.value ?: return false
    val recentClientId = recentLeadValue.clientIdValue
    return users.any { it.clientIdValue == recentClientId }
  }

  /**
   * With me still null the user is treated as not host and the second name is returned.
   */
  fun getCWMActionName(): String {
    val isHost = me.value?.isHost ?: false
    return if (isHost) {
      decodeString(10, 0xEEE2)
    }
    else decodeString(11, 0xE515)
  }

  companion object {

    // Strings are stored in packed blobs: each chunk is prefixed by its length and masked per position
    private val UNPACK_KEYS = intArrayOf(126, 105, 55, 13, 108, 18, 84)

    // Per-string shift, selected by the first encoded character
    private val STRING_KEY_SHIFTS = intArrayOf(
      79, 13, 202, 243, 93, 249, 22, 167, 252, 26,
      99, 113, 180, 163, 155, 227, 150, 181, 39, 108,
      241, 41, 52, 72, 204, 94, 183, 120, 154, 242,
      224, 66, 69, 219, 32, 100, 145, 117, 96, 193,
      218, 11, 106, 23, 31, 10, 70, 141, 126, 170,
      162, 159, 156, 17, 200, 188, 36, 14, 197, 138,
      105, 208, 142, 114, 223, 213, 12, 6, 157, 230,
      146, 91, 221, 84, 25, 240, 182, 24, 87, 73,
      177, 118, 7, 37, 8, 186, 153, 192, 53, 214,
      215, 189, 97, 63, 56, 60, 255, 92, 196, 191,
      102, 128, 18, 140, 123, 238, 67, 143, 81, 58,
      77, 176, 165, 16, 149, 130, 9, 169, 166, 254,
      135, 40, 43, 64, 75, 184, 49, 71, 131, 232,
      199, 137, 19, 151, 80, 101, 168, 55, 239, 228,
      233, 34, 216, 160, 115, 207, 74, 147, 61, 124,
      129, 51, 158, 0, 244, 203, 110, 171, 161, 173,
      44, 190, 1, 246, 206, 237, 234, 85, 205, 172,
      83, 127, 95, 195, 2, 47, 78, 4, 59, 112,
      236, 76, 139, 251, 226, 247, 152, 57, 175, 134,
      111, 187, 144, 217, 28, 103, 27, 248, 164, 48,
      220, 89, 46, 33, 210, 245, 30, 179, 86, 122,
      50, 133, 42, 5, 82, 174, 3, 225, 194, 20,
      250, 229, 109, 62, 222, 98, 253, 235, 54, 15,
      231, 104, 212, 132, 38, 21, 29, 185, 209, 148,
      178, 198, 201, 107, 88, 121, 116, 125, 90, 35,
      136, 68, 65, 211, 45, 119
    )

    /**
     * Built when the companion initialises, before the cache, which has one slot per encoded
     * string.
     */
    private val encodedStrings: Array<String> = unpackStrings()
    private val decodedStrings = arrayOfNulls<String>(encodedStrings.size)

    private val logger: Logger = Logger.getInstance(UserManager::class.java)

    fun getInstance(project: Project): UserManager {
      return project.service()
    }

    private fun unpackStrings(): Array<String> {
      val strings = ArrayList<String>()
      unpackBlob("", 7, 17, strings)
      unpackBlob("", 28, 50, strings)
      return strings.toTypedArray()
    }

    /**
     * The first chunk's length is given; each later chunk's length is the character just before
     * it. Every character is XORed with mask XOR a key cycled every seven positions, so index 9
     * uses UNPACK_KEYS[2]. The loop ends once position reaches the blob's end.
     */
    private fun unpackBlob(blob: String, firstLength: Int, mask: Int, out: MutableList<String>) {
      var position = 0
      var length = firstLength
      while (true) {
        val chars = blob.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          chars[index] = (chars[index].code xor (mask xor UNPACK_KEYS[index % 7])).toChar()
        }
        out.add(String(chars).intern())
        position += length
        if (position >= blob.length) break
        length = blob[position].code
        position++
      }
    }

    /**
     * Results are cached by index, so each string is decoded at most once. The low byte of the
     * first encoded character picks a shift; the key's low byte seeds even positions and its high
     * byte odd ones, each minus the shift and wrapped into 0..255. For key 0x1234 and shift 0x40,
     * the even seed is 0x34−0x40+256 = 244 and the odd seed 0x12−0x40+256 = 210.
     */
    private fun decodeString(index: Int, key: Int): String {
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index].toCharArray()
      val shift = STRING_KEY_SHIFTS[chars[0].code and 0xff]
      var evenKey = (key and 0xff) - shift
      if (evenKey < 0) evenKey += 256
      var oddKey = ((key and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // The key is rotated right by three within eight bits and mixed with the just-decoded
          // character, so each output depends on every earlier one in its own even or odd chain.
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[position].code) and 0xff
        } else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}

/**
 * Because the local user never enters users, this gives null when the local user is the host.
 */
val UserManager.host: RdUserModel?
  get() {
    for (listElement in users) {
      if (listElement.isHost) {
        return listElement
      }
    }
    return null
  }

val UserManager.isInFullSync: kotlin.Boolean
  get() {
    // True when any other participant is our lead or one of our followers.
    return users.any { isFullSyncWith(it) }
  }

val RdUserModel.isMe: kotlin.Boolean
  get() {
    return clientId == ClientId.localId
  }

val RdUserModel.isHost: kotlin.Boolean
  get() {
    // The host is recognised by the default local client id, while isMe above compares with the
    // current local id.
    return clientId == ClientId.defaultLocalId
  }

val RdUserModel.clientId: ClientId
  get() {
    // A new ClientId is wrapped around the stored value on every read.
    return ClientId(this.clientIdValue)
  }

@Deprecated("Use ClientSessionsManager.forEachGuestAppSession {}, or ClientSessionsManager.forEachGuestProjectSession(project) {}", level = DeprecationLevel.ERROR)
fun broadcastToAllGuests(project: Project, actionBlock: () -> kotlin.Unit) {
  // Covers only the users list, so the local user is skipped; failures are logged per user, so one
  // failing action does not stop the rest.
  UserManager.getInstance(project).users
          .forEach {
            // Run the action under each user's client id, logging any failure
            ClientId.withClientId(it.clientId) {
              runCatching(actionBlock).getOrLogException(Logger.getInstance(UserManager::class.java))
            }
          }
}
