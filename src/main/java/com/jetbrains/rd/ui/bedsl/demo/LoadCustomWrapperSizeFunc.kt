/*
 * Wraps a control so that, when the flag is true and a linked guard call returns null, the control
 * comes back with its maximum size set to 100; in every other case the same control is returned
 * unchanged. The guard and two exception translators are reached through call sites built lazily
 * from one shared bootstrap method handle. Each site, or the LinkageError raised while building
 * it, is cached in one of four atomic cells. Every site is built from the handle in cell 1, so
 * that cell is filled first, and once a cell is set later calls reuse it without linking again.
 */
package com.jetbrains.rd.ui.bedsl.demo

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ide.model.d as LinkageBootstrap
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

@Suppress("ConstantConditionIf", "unused")
private object LoadCustomWrapperSizeFunc : (BeControl, Boolean) -> BeControl {

  /**
   * The guard runs before the flag is read, so it is evaluated on every call, even when b is
   * false. A RuntimeException from setting the size goes through the second translator, and its
   * result is thrown in place of the original.
   */
  override fun invoke(it : BeControl, b : Boolean) : BeControl {
    // The same key is the last argument of every linked call in this method, paired with a
    // per-call first argument.
    val key = 42219572386546L
    // A non-null result of the linked guard leaves the control unchanged.
    val services = site0(6415146650759485173L, key)
    try {
      if (services != null) {
        return it
      }
      if (!b) {
        return it
      }
    } catch (e : RuntimeException) {
      // The first translation is thrown and then handed to the second one.
      val translated = try {
        throw site1(e, 6800744148670506376L, key)
      } catch (e2 : RuntimeException) {
        e2
      }
      throw site2(translated, 6800744148670506376L, key)
    }
    try {
      return it.withMaxSize(100)
    } catch (e : RuntimeException) {
      throw site2(e, 6800744148670506376L, key)
    }
  }

  private fun passThrough(e : RuntimeException) : RuntimeException {
    return e
  }

  /**
   * Cell 0 holds the guard's call site, bootstrapped with type1 on first use. A LinkageError is
   * cached in place of the site, so later calls rethrow that same error from get and do not retry
   * linking.
   */
  private fun site0(p0 : Long, p1 : Long) : Array<LifetimedService>? {
    var linked = Linkage.cells.get(0)
    if (linked == null) {
      linked = try {
        Linkage.keep(0, Linkage.site(handle0(), MethodHandles.lookup(), "", type1()), null)
      } catch (error : LinkageError) {
        Linkage.keep(0, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(p0, p1) as Array<LifetimedService>?
    } catch (thrown : Throwable) {
      // Linkage.pass rethrows the throwable unchanged, checked or not; its declared return type
      // only lets this line end in throw.
      throw Linkage.pass(thrown)
    }
  }

  /**
   * Cell 1 caches the bootstrap handle shared by all three sites. failure turns a
   * ReflectiveOperationException from findStatic into a LinkageError, so every cached failure is a
   * LinkageError.
   */
  private fun handle0() : MethodHandle {
    var linked = Linkage.cells.get(1)
    if (linked == null) {
      linked = try {
        Linkage.keep(1, MethodHandles.lookup().findStatic(LinkageBootstrap::class.java, "", type0()), null)
      } catch (error : ReflectiveOperationException) {
        Linkage.keep(1, null, Linkage.failure(error))
      } catch (error : LinkageError) {
        Linkage.keep(1, null, error)
      }
    }
    return linked.get() as MethodHandle
  }

  /**
   * Bootstrap signature (Lookup, String, MethodType) -> CallSite, which findStatic must match
   * exactly.
   */
  private fun type0() : MethodType {
    val parameters = arrayOf<Class<*>>(MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)
    return MethodType.methodType(CallSite::class.java, parameters)
  }

  private fun type1() : MethodType {
    val parameters = arrayOf<Class<*>>(Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
    return MethodType.methodType(Array<LifetimedService>::class.java, parameters)
  }

  /**
   * Cell 2 holds the first translator. It shares type2 with site2 but has its own cell, so each of
   * the two gets its own call site.
   */
  private fun site1(p0 : Any?, p1 : Long, p2 : Long) : RuntimeException {
    var linked = Linkage.cells.get(2)
    if (linked == null) {
      linked = try {
        Linkage.keep(2, Linkage.site(handle0(), MethodHandles.lookup(), "", type2()), null)
      } catch (error : LinkageError) {
        Linkage.keep(2, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
    } catch (thrown : Throwable) {
      throw Linkage.pass(thrown)
    }
  }

  private fun type2() : MethodType {
    val parameters = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!)
    return MethodType.methodType(RuntimeException::class.java, parameters)
  }

  private fun site2(p0 : Any?, p1 : Long, p2 : Long) : RuntimeException {
    var linked = Linkage.cells.get(3)
    if (linked == null) {
      linked = try {
        Linkage.keep(3, Linkage.site(handle0(), MethodHandles.lookup(), "", type2()), null)
      } catch (error : LinkageError) {
        Linkage.keep(3, null, error)
      }
    }
    try {
      return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
    } catch (thrown : Throwable) {
      throw Linkage.pass(thrown)
    }
  }

  /**
   * Holds either a linked value or the error from linking it; get rethrows that error, so a failed
   * link fails the same way on every later call.
   */
  private class Linkage(
    val value : Any?,
    val error : LinkageError?,
  ) {
    fun get() : Any? {
      if (error != null) {
        @Suppress("ThrowableNotThrown")
        throw error
      }
      return value
    }

    companion object {
      /**
       * Cell 0 is the guard site, 1 the bootstrap handle, 2 the first translator and 3 the second.
       */
      val cells : AtomicReferenceArray<Linkage?> = AtomicReferenceArray<Linkage?>(4)

      @Suppress("SameParameterValue")
      fun keep(cell : Int, value : Any?, error : LinkageError?) : Linkage {
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)!!
      }

      /**
       * arguments[2] is the expected MethodType, so a site whose target type differs is refused.
       * Throwables that are not Errors, including that refusal and the ClassCastException, are
       * wrapped in BootstrapMethodError, a LinkageError that callers cache.
       */
      internal fun site(bootstrap : MethodHandle, vararg arguments : Any?) : Any? {
        try {
          val made : Any? = bootstrap.invokeWithArguments(*arguments)
          if (made !is CallSite) throw ClassCastException()
          if (made.target!!.type() != arguments[2]) throw WrongMethodTypeException()
          return made
        } catch (error : Error) {
          throw error
        } catch (thrown : Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * The bootstrap must take a Lookup first and at least two parameters. Its result is then
       * passed through an identity handle for the class in arguments[2], so a result of the wrong
       * type fails as a wrapped ClassCastException.
       */
      internal fun constant(bootstrap : MethodHandle, vararg arguments : Any?) : Any? {
        try {
          if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup::class.java) {
            throw BootstrapMethodError()
          }
          return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        } catch (error : Error) {
          throw error
        } catch (thrown : Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise the exception type chooses the error:
       * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
       * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and any other type gives
       * IncompatibleClassChangeError. For example, a missing method becomes a NoSuchMethodError
       * with the same message, caused by the exception's own cause, or by the exception itself
       * when it has none.
       */
      internal fun failure(thrown : ReflectiveOperationException) : LinkageError {
        if (thrown.cause is LinkageError) {
          return thrown.cause as LinkageError
        }
        var error : LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) {
          error = IllegalAccessError(thrown.message)
        }
        if (thrown is NoSuchMethodException) {
          error = NoSuchMethodError(thrown.message)
        }
        if (thrown is NoSuchFieldException) {
          error = NoSuchFieldError(thrown.message)
        }
        error.initCause(if (thrown.cause == null) thrown else thrown.cause)
        return error
      }

      internal fun pass(thrown : Throwable) : RuntimeException {
        throw thrown
      }
    }
  }
}
