/*
 * Through create, launches a coroutine in the given scope that first invokes a linked key call
 * site and then calls bindWithModel on the owning RemotePermissionManager. The key's return value
 * is not used. If resolving or invoking it throws, bindWithModel is not reached. Call sites are
 * cached in this class's own Linkage.cells, with cell 0 for the key site and cell 1 for the
 * bootstrap handle, and the first stored result per cell wins.
 */
package com.jetbrains.rdserver.permissions

import com.jetbrains.rd.ide.model.p
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemotePermissionManagerBinder private constructor(private val myOwner: RemotePermissionManager) {
    /**
     * Runs inside the coroutine started by create, with that coroutine's scope as receiver.
     */
    private suspend fun CoroutineScope.invokeSuspend() {
        linkedKey(2753930957509785525L, 15861229625923L)
        myOwner.bindWithModel()
    }

    companion object {
		private val decodedText: String = rolling(113, "", 102, 67, 107, 36, 23, 98, 51)

		// XORs every character with the key and a rolling value; the first character is always decoded
		private fun rolling(key: Int, text: String, vararg rolls: Int): String {
			val chars = text.toCharArray()
			var index = 0
			do {
				chars[index] = (chars[index].code xor (key xor rolls[index % rolls.size])).toChar()
				index++
			} while (index < chars.size)
			return String(chars).intern()
		}

		private fun linkedKey(first: Long, second: Long): String? {
			var linked: Linkage? = Linkage.cells.get(0)
			if (linked == null) {
				linked = try {
					Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null)
				} catch (error: LinkageError) {
					Linkage.keep(0, null, error)
				}
			}
			// Passes both longs straight to the cached target. A LinkageError stored during the
			// first resolution is rethrown by get() on every later call.
			return (linked.get() as CallSite).target.invoke(first, second) as String?
		}

		private fun bootstrapHandle(): MethodHandle {
			var linked: Linkage? = Linkage.cells.get(1)
			if (linked == null) {
				linked = try {
					Linkage.keep(1, MethodHandles.lookup().findStatic(p::class.java, "", bootstrapType()), null)
				} catch (error: ReflectiveOperationException) {
					Linkage.keep(1, null, Linkage.failure(error))
				} catch (error: LinkageError) {
					Linkage.keep(1, null, error)
				}
			}
			// Reflective lookup failures are stored as LinkageErrors, so every later call rethrows
			// the same error instead of looking the method up again.
			return linked.get() as MethodHandle
		}

		private fun bootstrapType(): MethodType {
			val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
			return MethodType.methodType(CallSite::class.java, parameters)
		}

		private fun keyType(): MethodType {
			val parameters = arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE)
			return MethodType.methodType(String::class.java, parameters)
		}

        /**
         * The constructor is private, so this is the only way to start binding. The call returns
         * as soon as the coroutine is launched, and the binding runs later on the scope's
         * dispatcher.
         */
        fun create(owner: RemotePermissionManager, scope: CoroutineScope) {
            RemotePermissionManagerBinder(owner).also {
                scope.launch {
                    with(it) { invokeSuspend() }
                }
            }
        }
    }

	private class Linkage internal constructor(val constant: Any?, val error: LinkageError?) {
		fun get(): Any? {
			if (error != null) throw error
			return constant
		}
		
		companion object {
			/**
			 * These slots are separate from the other binder-side cache, so call sites resolved
			 * here are never shared with it.
			 */
			val cells: AtomicReferenceArray<Linkage> = AtomicReferenceArray<Linkage>(4)
			
			fun keep(
					cell: Int,
					site: Any?,
					set: LinkageError?): Linkage {
				val linkage = Linkage(site, set)
				// If another thread filled the cell first, the re-read returns that thread's
				// Linkage, and the one built here is dropped.
				cells.compareAndSet(cell, null, linkage)
				return cells.get(cell)
			}
			
			fun site(
					bootstrap: MethodHandle,
				vararg arguments: Any?): Any? {
				try {
					val made = bootstrap.invokeWithArguments(*arguments)
					if (made !is CallSite) throw ClassCastException()
					// Requiring the exact requested type means a bootstrap that returns a site of
					// any other shape fails with WrongMethodTypeException. That exception is
					// wrapped below and cached by the caller.
					if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
					return made
				} catch (error: Error) {
					throw error
				} catch (thrown: Throwable) {
					throw BootstrapMethodError(thrown)
				}
			}
			
			fun constant(
					bootstrap: MethodHandle,
				vararg arguments: Any?): Any? {
				try {
					if (bootstrap.type().let { type -> type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup::class.java }) throw BootstrapMethodError()
					return (arguments[2] as Class<*>).let {
						MethodHandles.identity(it).invoke(bootstrap.invokeWithArguments(*arguments))
					}
				} catch (error: Error) {
					throw error
				} catch (thrown: Throwable) {
					throw BootstrapMethodError(thrown)
				}
			}
			
			/**
			 * Turns a reflective exception into the LinkageError stored for bootstrapHandle. An
			 * existing LinkageError cause wins, and otherwise the mapped error keeps the original
			 * cause, or the exception itself, as its cause.
			 */
			fun failure(
					reflection: ReflectiveOperationException): LinkageError {
				return when {
					reflection.cause is LinkageError -> reflection.cause as LinkageError
					else -> when (reflection) {
						is NoSuchFieldException -> NoSuchFieldError(reflection.message)
						is NoSuchMethodException -> NoSuchMethodError(reflection.message)
						is IllegalAccessException -> IllegalAccessError(reflection.message)
						else -> IncompatibleClassChangeError(reflection.message)
					}.also {
						it.initCause(reflection.cause ?: reflection)
					}
				}
			}
		}
	}

}
