package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SignRequestResult
import com.jetbrains.codeWithMe.model.SshIdentity

/** A connection to an SSH agent that answers the host's agent requests. */
interface SshAgentConnection {
  fun requestIdentities(request: RequestIdentitiesArg): List<SshIdentity>
  fun sign(request: SignRequestArg): SignRequestResult
}
