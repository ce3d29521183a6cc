/*
 * Checks the session's file write permission, resolves each given file id through the backend file
 * system, and asks the platform's read-only status handler to make the files it found writable.
 * Around those steps it calls linked call sites. A key lookup with a non-null result ends the call
 * early, and failure factories build the RuntimeException that is thrown in place of an error from
 * the access check or the file lookup. Call sites and the bootstrap handle are resolved lazily and
 * cached in Linkage.cells, where the first result stored in a slot, whether a value or an error,
 * wins.
 */
package com.jetbrains.rdserver.permissions

import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.p
import com.jetbrains.rdserver.core.RemoteProjectSession
import com.jetbrains.rdserver.vfs.BackendVirtualFileSystemHost
import com.intellij.openapi.vfs.ReadonlyStatusHandler
import com.intellij.openapi.vfs.VirtualFile
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Makes the files with the given ids writable in the session's project when the session has file write access.
 */
internal class ExtensionCreatedLambda(private val session: RemoteProjectSession) : (List<RdFileId>) -> Unit {

  override fun invoke(modifiedFiles: List<RdFileId>) {
    // The key is fetched before the permission check, so its call site is resolved and invoked
    // even when access is then denied.
    val key = linkedKey(8752676899665815797L, 38163720338691L)
    try {
      val permissionManager = RemotePermissionManager.getInstance(session)
      if (!permissionManager.hasFileWriteAccess()) return
    } catch (e: RuntimeException) {
      // A RuntimeException from the permission lookup is handed to the failure call site cached in
      // cell 2, and the exception that site returns is thrown instead.
      throw linkedFailure(2, e, 8647440560340147110L, 38163720338691L)
    }

    val backendFS = BackendVirtualFileSystemHost.getInstance(session)
    // nothing is made writable when the linked key is present
    if (key != null) return

    val virtualFiles: MutableList<VirtualFile> = ArrayList()
    for (fileId in modifiedFiles) {
      val file = try {
        backendFS.findVirtualFile(fileId)
      } catch (e: RuntimeException) {
        // File lookup failures go through cell 4, a separately cached site from the permission
        // check's cell 2.
        throw linkedFailure(4, e, 8647440560340147110L, 38163720338691L)
      }
      // Ids that resolve to no file are skipped, so a list of only unknown ids stops at the empty
      // check without touching the project.
      if (file != null) virtualFiles.add(file)
    }

    if (virtualFiles.isEmpty()) return

    val project = session.project
    // The session must have a project here, because `!!` throws NullPointerException on null. This
    // point is reached only when at least one file was found.
    val readOnlyStatusHandler = ReadonlyStatusHandler.getInstance(project!!)
    readOnlyStatusHandler.ensureFilesWritable(virtualFiles)
  }

	companion object {
		private val decodedText: String = rolling(73, "", 80, 81, 112, 37, 96, 116, 111)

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

		/**
		 * On first use, builds a call site of type (long, long) -> String through
		 * bootstrapHandle() and stores it in cell 0. A LinkageError is stored in its place, so
		 * later calls rethrow it from get() instead of retrying.
		 */
		private fun linkedKey(first: Long, second: Long): String? {
			var linked: Linkage? = Linkage.cells.get(0)
			if (linked == null) {
				linked = try {
					Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", keyType()), null)
				} catch (error: LinkageError) {
					Linkage.keep(0, null, error)
				}
			}
			return (linked.get() as CallSite).target.invoke(first, second) as String?
		}

		/**
		 * Works like linkedKey, but the caller picks the cell and the site type is (Object, long,
		 * long) -> RuntimeException.
		 */
		private fun linkedFailure(cell: Int, thrown: Any?, first: Long, second: Long): RuntimeException {
			var linked: Linkage? = Linkage.cells.get(cell)
			if (linked == null) {
				linked = try {
					Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failureType()), null)
				} catch (error: LinkageError) {
					Linkage.keep(cell, null, error)
				}
			}
			return (linked.get() as CallSite).target.invoke(thrown, first, second) as RuntimeException
		}

		/**
		 * Looks up a static method on p with the bootstrap signature and caches the handle in cell
		 * 1, which every site built here shares. Reflective failures are converted by
		 * Linkage.failure before they are stored.
		 */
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

		private fun failureType(): MethodType {
			val parameters = arrayOf<Class<*>>(Any::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)
			return MethodType.methodType(RuntimeException::class.java, parameters)
		}
	}

	/**
	 * Holds either a resolved value or the error from resolving it. get() rethrows the stored
	 * error on every call.
	 */
	private class Linkage internal constructor(val constant: Any?, val error: LinkageError?) {
		fun get(): Any? {
			if (error != null) throw error
			return constant
		}
		
		companion object {
			val cells: AtomicReferenceArray<Linkage> = AtomicReferenceArray<Linkage>(7)
			
			fun keep(
					cell: Int,
					site: Any?,
					set: LinkageError?): Linkage {
				val linkage = Linkage(site, set)
				// compareAndSet from null lets only the first stored Linkage stay. A thread that
				// lost the race reads back the winner, so all callers share one entry per cell.
				cells.compareAndSet(cell, null, linkage)
				return cells.get(cell)
			}
			
			/**
			 * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose
			 * target type equals arguments[2]. Errors pass through unchanged, and any other
			 * throwable is wrapped in BootstrapMethodError.
			 */
			fun site(
					bootstrap: MethodHandle,
				vararg arguments: Any?): Any? {
				try {
					val made = bootstrap.invokeWithArguments(*arguments)
					if (made !is CallSite) throw ClassCastException()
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
			 * A cause that is already a LinkageError is returned as it is. Otherwise the exception
			 * is mapped to the matching Error: for example, a NoSuchMethodException with no cause
			 * becomes a NoSuchMethodError whose cause is that exception.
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
