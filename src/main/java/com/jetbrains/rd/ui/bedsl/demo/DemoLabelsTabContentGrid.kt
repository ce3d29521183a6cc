/*
 * Fills a vertical grid builder with the tab's sixteen rows in a fixed order, and around them
 * calls four lazily linked call sites with long constants. Each site helper links once through a
 * shared bootstrap handle, caches its CallSite or its linkage error in a fixed cell of
 * Linkage.cells, and then invokes the site's target. The check site gates the store site, and a
 * RuntimeException in the last part is replaced by the one the fail site returns.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.rd.ide.model.d
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

internal class DemoLabelsTabContentGrid(
	private val lifetime: Lifetime,
	private val tab: DemoLabelsTab
) : ((VerticalGridBuilder) -> Unit) {
	override fun invoke(verticalGrid: VerticalGridBuilder) {
		verticalGrid.row { DemoLabelsTabGridRow1() }
		verticalGrid.row { DemoLabelsTabGridRow2(lifetime)() }
		verticalGrid.row { DemoLabelsTabGridRow3() }
		verticalGrid.row { DemoLabelsTabGridRow4() }
		verticalGrid.row { DemoLabelsTabGridRow5() }
		// An error from linking or running this site escapes invoke, so rows 6 to 16 are then not
		// added.
		siteServices(-8093959148348473250L, 123747104820313L)
		verticalGrid.row { DemoLabelsTabGridRow6() }
		verticalGrid.row { DemoLabelsTabGridRow7() }
		verticalGrid.row { DemoLabelsTabGridRow8() }
		verticalGrid.row { DemoLabelsTabGridRow9() }
		verticalGrid.row { DemoLabelsTabGridRow10(tab, lifetime)() }
		verticalGrid.row { DemoLabelsTabGridRow11(tab)() }
		verticalGrid.row { DemoLabelsTabGridRow12() }
		verticalGrid.row { DemoLabelsTabGridRow13() }
		verticalGrid.row { DemoLabelsTabGridRow14() }
		verticalGrid.row { DemoLabelsTabGridRow15() }
		try {
			verticalGrid.row { DemoLabelsTabGridRow16() }
			// The store site runs only if the check site returns true, and it receives a new array
			// of five nulls plus two longs.
			if (siteCheck(-8082210030057256108L, 123747104820313L)) {
				siteStore(arrayOfNulls<LifetimedService>(5), -8096063823728781487L, 123747104820313L)
			}
		} catch (e: RuntimeException) {
			// The caught exception goes to the fail site, and the RuntimeException that site
			// returns is thrown in its place.
			throw siteFail(e, -8095833872565466452L, 123747104820313L)
		}
	}

	// Caches each lazily linked call site (or the error met while linking it) in its own cell.
	private class Linkage private constructor(private val value: Any?, private val error: LinkageError?) {
		fun get(): Any? {
			if (error != null) throw error
			return value
		}

		companion object {
			/**
			 * One cell per helper: 0 services, 1 bootstrap handle, 2 check, 3 store, 4 fail; null
			 * means not yet linked.
			 */
			val cells = AtomicReferenceArray<Linkage>(5)

			fun keep(index: Int, value: Any?, error: LinkageError?): Linkage {
				// Only the first store into a cell wins; a thread that loses the race gets the
				// winner's Linkage from the read below.
				cells.compareAndSet(index, null, Linkage(value, error))
				return cells.get(index)
			}

			/**
			 * Accepts the bootstrap result only if it is a CallSite whose target type equals
			 * args[2]; Errors pass through unchanged, and other throwables are wrapped in
			 * BootstrapMethodError.
			 */
			fun site(bootstrap: MethodHandle, vararg args: Any?): Any? {
				try {
					val made = bootstrap.invokeWithArguments(*args)
					if (made !is CallSite) throw ClassCastException()
					if (made.target.type() != args[2]) throw WrongMethodTypeException()
					return made
				} catch (fail: Error) {
					throw fail
				} catch (fail: Throwable) {
					throw BootstrapMethodError(fail)
				}
			}

			fun constant(bootstrap: MethodHandle, vararg args: Any?): Any? {
				try {
					// The bootstrap must take a Lookup first and at least two parameters; the
					// identity handle on args[2] then casts its result to that class.
					if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) throw BootstrapMethodError()
					return MethodHandles.identity(args[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*args))
				} catch (fail: Error) {
					throw fail
				} catch (fail: Throwable) {
					throw BootstrapMethodError(fail)
				}

			}

			/**
			 * An existing LinkageError cause is returned as is; otherwise, for example, a
			 * NoSuchMethodException with no cause becomes a NoSuchMethodError caused by it, and
			 * unmatched types become IncompatibleClassChangeError.
			 */
			fun failure(error: ReflectiveOperationException): LinkageError {
				if (error.cause is LinkageError) return error.cause as LinkageError
				var replacement: LinkageError = IncompatibleClassChangeError(error.message)
				if (error is IllegalAccessException) replacement = IllegalAccessError(error.message)
				if (error is NoSuchMethodException) replacement = NoSuchMethodError(error.message)
				if (error is NoSuchFieldException) replacement = NoSuchFieldError(error.message)
				replacement.initCause(error.cause ?: error)
				return replacement
			}

			/**
			 * Always throws its argument; the return type only lets callers write throw
			 * Linkage.pass(...).
			 */
			fun pass(fail: Throwable): RuntimeException {
				throw fail
			}
		}
	}
	companion object {
		private fun passThrough(e: RuntimeException): RuntimeException {
			return e
		}

		@Suppress("UNCHECKED_CAST")
		private fun siteServices(p0: Long, p1: Long): Array<LifetimedService> {
			// Links cell 0 on first use; a LinkageError is cached too, so later calls rethrow it
			// from get instead of relinking.
			val linked = Linkage.cells.get(0) ?: try {
				Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", servicesType()), null)
			} catch (fail: LinkageError) {
				Linkage.keep(0, null, fail)
			}
			try {
				val value = linked.get()
				// invokeExact needs the types to match servicesType exactly: two longs in, a
				// LifetimedService array out.
				return (value as CallSite).target.invokeExact(p0, p1) as Array<LifetimedService>
			} catch (fail: Throwable) {
				throw Linkage.pass(fail)
			}
		}

		/**
		 * Resolves the static method on d with bootstrapType's signature and caches it in cell 1;
		 * reflective failures are cached as converted LinkageErrors.
		 */
		private fun bootstrapHandle(): MethodHandle {
			val linked = Linkage.cells.get(1) ?: try {
				Linkage.keep(1, MethodHandles.lookup().findStatic(d::class.java, "", bootstrapType()), null)
			} catch (fail: ReflectiveOperationException) {
				Linkage.keep(1, null, Linkage.failure(fail))
			} catch (fail: LinkageError) {
				Linkage.keep(1, null, fail)
			}
			return linked.get() as MethodHandle
		}

		private fun bootstrapType(): MethodType {
			val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
			return MethodType.methodType(CallSite::class.java, parameters)
		}

		private fun servicesType(): MethodType {
			val parameters = arrayOf<Class<*>>(Long::class.java, Long::class.java)
			return MethodType.methodType(Array<LifetimedService>::class.java, parameters)
		}

		/**
		 * Same linking and caching as siteServices, but using cell 2 and a (long, long) -> boolean
		 * target.
		 */
		private fun siteCheck(p0: Long, p1: Long): Boolean {
			val linked = Linkage.cells.get(2) ?: try {
				Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType()), null)
			} catch (fail: LinkageError) {
				Linkage.keep(2, null, fail)
			}
			try {
				val value = linked.get()
				return (value as CallSite).target.invokeExact(p0, p1) as Boolean
			} catch (fail: Throwable) {
				throw Linkage.pass(fail)
			}
		}

		private fun checkType(): MethodType {
			val parameters = arrayOf<Class<*>>(Long::class.java, Long::class.java)
			return MethodType.methodType(Boolean::class.java, parameters)
		}

		/**
		 * Uses cell 3; invoke rather than invokeExact lets the call adapt to the target's (Object,
		 * long, long) -> void type.
		 */
		private fun siteStore(p0: Any?, p1: Long, p2: Long) {
			val linked = Linkage.cells.get(3) ?: try {
				Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType()), null)
			} catch (fail: LinkageError) {
				Linkage.keep(3, null, fail)
			}
			try {
				val value = linked.get()
				(value as CallSite).target.invoke(p0, p1, p2)
			} catch (fail: Throwable) {
				throw Linkage.pass(fail)
			}
		}

		private fun storeType(): MethodType {
			val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
			return MethodType.methodType(Void.TYPE, parameters)
		}

		/**
		 * Uses cell 4; the target takes the caught exception and two longs and returns the
		 * RuntimeException that invoke throws.
		 */
		private fun siteFail(p0: Any?, p1: Long, p2: Long): RuntimeException {
			val linked = Linkage.cells.get(4) ?: try {
				Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", failType()), null)
			} catch (fail: LinkageError) {
				Linkage.keep(4, null, fail)
			}
			try {
				val value = linked.get()
				return (value as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
			} catch (fail: Throwable) {
				throw Linkage.pass(fail)
			}
		}

		private fun failType(): MethodType {
			val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.java, Long::class.java)
			return MethodType.methodType(RuntimeException::class.java, parameters)
		}
	}
}
