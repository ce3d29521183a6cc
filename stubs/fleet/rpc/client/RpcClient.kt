// Stand-in for the host platform's RPC: fleet.rpc.client.
package fleet.rpc.client

import com.intellij.openapi.extensions.ExtensionPointName
import fleet.rpc.core.RpcMessage

/** Sees each call of the RPC client: may change its request, and may wait on its result. */
interface RpcInterceptor {
  suspend fun interceptCallRequest(request: RpcMessage.CallRequest): RpcMessage.CallRequest = request
  suspend fun interceptCallResult(displayName: String, result: RpcMessage.CallResult) {}

  companion object {
    val EP_NAME = ExtensionPointName<RpcInterceptor>("com.intellij.rpcInterceptor")
  }
}

class RpcCausalityTimeout(message: String, cause: Throwable) : Exception(message, cause)
