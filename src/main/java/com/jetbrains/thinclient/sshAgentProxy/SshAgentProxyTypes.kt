package com.jetbrains.thinclient.sshAgentProxy

import com.intellij.util.messages.Topic
import com.jcraft.jsch.agentproxy.AgentProxy
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshIdentity
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import java.nio.file.Files
import java.nio.file.Path

/** Where the host's agent requests go: to the user's agent, or to an agent that holds one given key. */
enum class ForwardingType { LocalAgent, SpecifiedKey }

/** How long the user's answer holds: for the whole session, or for this request only. */
enum class ProvideAccessType { AllowForSession, AllowForThisRequest }

/** How to reach an agent; the key path the user gives is the one key path, and a detected key stands in while it is empty. */
class ConnectionParams(var forwardingType: ForwardingType = ForwardingType.LocalAgent, var keyPath: String = "") {
  val filePath: String get() = keyPath

  /** The first of the usual private keys that exists in ~/.ssh. */
  val autodetectedKeyPath: String?
    get() = listOf("id_ed25519", "id_ecdsa", "id_rsa").map { Path.of(System.getProperty("user.home"), ".ssh", it) }
      .firstOrNull(Files::exists)?.toString()

  /** The key to use: the one given, or else the detected one. */
  val resolvedKeyPath: String get() = keyPath.ifBlank { autodetectedKeyPath ?: "" }

  override fun toString(): String = "ConnectionParams($forwardingType, keyPath=$keyPath)"
}

/** Hears the user switch the forwarding of the SSH agent on or off. */
interface SshAgentForwardingSettingsListener {
  fun forwardingEnabledChanged(forwardingEnabled: Boolean)

  companion object {
    @JvmField val TOPIC: Topic<SshAgentForwardingSettingsListener> = Topic("SSH agent forwarding", SshAgentForwardingSettingsListener::class.java)
  }
}

/** Answers the host's agent requests through an agent proxy. */
class SshAgentConnectionOverProxy(private val proxy: AgentProxy) : SshAgentConnection {
  override fun requestIdentities(request: RequestIdentitiesArg): List<SshIdentity> =
    proxy.identities.map { SshIdentity(it.blob, String(it.comment)) }

  override fun sign(request: SignRequestArg): SignRequestResult =
    proxy.sign(request.keyBlob, request.data)?.let { SuccessSignRequestResult(it) } ?: FailureSignRequestResult()
}
