/*
 * Routes a set of private static entry points through call sites that are built once, on first
 * use, and cached in a shared array of cells. Each `site$N` method reads its own cell. If the cell
 * is empty, it asks Linkage.site to run the handle from `handle$0` with a lookup, a name and a
 * method type, then stores the outcome with Linkage.keep. Later calls reuse the cached CallSite
 * and invoke its target with the caller's arguments, or rethrow the linkage error recorded on the
 * first attempt. Linkage also has helpers for bootstrapping constants and for turning reflective
 * exceptions into the matching linkage errors.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.WrongMethodTypeException
import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Its companion holds private static call-site wrappers, and every one of them funnels through the
 * nested Linkage cache.
 */
class BeToolbarBuilder {
  companion object {
    /**
     * Links cell 103 on the first call, then invokes the linked target with an object and two
     * longs and returns the RuntimeException it produces; in every wrapper here the cell index is
     * the method suffix plus one, so site$102 maps to 103.
     */
    @JvmStatic
    private fun `site$102`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[103]
      // A null cell means no thread has stored an outcome yet; once set, a cell holds either a
      // CallSite or an error and never changes, because keep only writes into an empty slot.
      if (linked == null) {
        // Two threads may both reach this branch and both bootstrap; keep's compare-and-set lets
        // only the first result in, and both threads get that same Linkage back.
        linked = try {
          Linkage.keep(103, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          // Storing the LinkageError makes every later call fail with the same error instead of
          // retrying the bootstrap.
          Linkage.keep(103, null, error)
        }
      }
      try {
        // get() throws the stored error if linking failed; invokeExact throws
        // WrongMethodTypeException unless the target type is exactly this call's shape: Object,
        // long, long returning RuntimeException.
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        // Any Throwable from the target, checked or not, is rethrown unchanged through pass.
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Same lazy-link pattern as site$102, on cell 104.
     */
    @JvmStatic
    private fun `site$103`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[104]
      if (linked == null) {
        linked = try {
          Linkage.keep(104, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(104, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$104`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[105]
      if (linked == null) {
        linked = try {
          Linkage.keep(105, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(105, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$105`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[106]
      if (linked == null) {
        linked = try {
          Linkage.keep(106, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(106, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$106`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[107]
      if (linked == null) {
        linked = try {
          Linkage.keep(107, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(107, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Unlike the object-taking sites, this one links with `type$2`, passes two longs and expects
     * an Array<String> from the target; it owns cell 108.
     */
    @JvmStatic
    private fun `site$107`(p0: Long, p1: Long): Array<String> {
      var linked = Linkage.cells[108]
      if (linked == null) {
        linked = try {
          Linkage.keep(108, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$2`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(108, null, error)
        }
      }
      try {
        // The cast to Array<String> checks only that the result is an array of a matching element
        // type, since generic arguments are erased at runtime.
        return (linked.get() as CallSite).target.invokeExact(p0, p1) as Array<String>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$108`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[109]
      if (linked == null) {
        linked = try {
          Linkage.keep(109, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(109, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$109`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[110]
      if (linked == null) {
        linked = try {
          Linkage.keep(110, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(110, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$110`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[111]
      if (linked == null) {
        linked = try {
          Linkage.keep(111, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(111, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Two-long variant on cell 112, built the same way as site$107.
     */
    @JvmStatic
    private fun `site$111`(p0: Long, p1: Long): Array<String> {
      var linked = Linkage.cells[112]
      if (linked == null) {
        linked = try {
          Linkage.keep(112, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$2`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(112, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1) as Array<String>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$112`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[113]
      if (linked == null) {
        linked = try {
          Linkage.keep(113, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(113, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$113`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[114]
      if (linked == null) {
        linked = try {
          Linkage.keep(114, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(114, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$114`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[115]
      if (linked == null) {
        linked = try {
          Linkage.keep(115, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(115, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$115`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[116]
      if (linked == null) {
        linked = try {
          Linkage.keep(116, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(116, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Two-long variant on cell 117.
     */
    @JvmStatic
    private fun `site$116`(p0: Long, p1: Long): Array<String> {
      var linked = Linkage.cells[117]
      if (linked == null) {
        linked = try {
          Linkage.keep(117, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$2`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(117, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1) as Array<String>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$117`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[118]
      if (linked == null) {
        linked = try {
          Linkage.keep(118, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(118, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$118`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[119]
      if (linked == null) {
        linked = try {
          Linkage.keep(119, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(119, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$119`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[120]
      if (linked == null) {
        linked = try {
          Linkage.keep(120, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(120, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$120`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[121]
      if (linked == null) {
        linked = try {
          Linkage.keep(121, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(121, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    @JvmStatic
    private fun `site$121`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[122]
      if (linked == null) {
        linked = try {
          Linkage.keep(122, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(122, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Last wrapper; its cell 123 is the highest index the 124-slot array can hold.
     */
    @JvmStatic
    private fun `site$122`(p0: Any?, p1: Long, p2: Long): RuntimeException {
      var linked = Linkage.cells[123]
      if (linked == null) {
        linked = try {
          Linkage.keep(123, Linkage.site(`handle$0`(), MethodHandles.lookup(), "\u00a3", `type$3`()), null)
        }
        catch (error: LinkageError) {
          Linkage.keep(123, null, error)
        }
      }
      try {
        return (linked.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }
  }

  // Caches the outcome of linking a call site (the linked value or the linkage error) per cell.
  private class Linkage(private val value: Any?, private val error: LinkageError?) {
    /**
     * Returns the linked value, or throws the recorded LinkageError, so the same error instance is
     * thrown on every call after a failed link.
     */
    fun get(): Any? {
      if (error != null) throw error
      return value
    }

    companion object {
      /**
       * One slot per call-site index; 124 slots cover indices 0 to 123, and the wrappers here use
       * 103 through 123.
       */
      val cells = AtomicReferenceArray<Linkage>(124)

      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        // compareAndSet from null means the first stored outcome wins and later ones are
        // discarded, even a success arriving after another thread's failure.
        cells.compareAndSet(cell, null, Linkage(value, error))
        // Reading the slot back, rather than returning the new object, gives every racing thread
        // the winner's outcome.
        return cells[cell]
      }

      /**
       * The arguments arrive as lookup, name, type, so arguments[2] is the requested method type
       * that the built CallSite's target must equal.
       */
      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
        try {
          val made = bootstrap.invokeWithArguments(*arguments)
          // A bootstrap returning something other than a CallSite is rejected here and, by the
          // catch below, surfaces as a BootstrapMethodError.
          if (made !is CallSite) throw ClassCastException()
          if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
          return made
        }
        catch (error: Error) {
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * Bootstraps a constant: the bootstrap must take at least two parameters with Lookup first,
       * and arguments[2] is the Class the produced value must have.
       */
      fun constant(bootstrap: MethodHandle, vararg arguments: Any?): Any? {
        try {
          if (bootstrap.type().parameterCount() < 2
              || bootstrap.type().parameterType(0) !== MethodHandles.Lookup::class.java) {
            throw BootstrapMethodError()
          }
          // identity(Class).invoke converts the bootstrap's result to that class, so a value of
          // the wrong type throws ClassCastException here and leaves as a BootstrapMethodError.
          return MethodHandles.identity(arguments[2] as Class<*>).invoke(bootstrap.invokeWithArguments(*arguments))
        }
        catch (error: Error) {
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      /**
       * Maps a reflective exception to the matching linkage error. A LinkageError cause is
       * returned as is. Otherwise IllegalAccessException becomes IllegalAccessError,
       * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
       * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError, each keeping the
       * message.
       */
      fun failure(thrown: ReflectiveOperationException): LinkageError {
        if (thrown.cause is LinkageError) return thrown.cause as LinkageError
        var error: LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
        if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
        if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
        // The new error's cause is the original cause when there is one, else the reflective
        // exception itself; a NoSuchFieldException with no cause becomes the cause of its
        // NoSuchFieldError.
        error.initCause(thrown.cause ?: thrown)
        return error
      }

      // Rethrows the given throwable as is; the return type only lets callers write `throw pass(...)`.
      fun pass(thrown: Throwable): RuntimeException {
        // Kotlin has no checked exceptions, so a plain throw rethrows any Throwable; this method
        // never returns normally.
        throw thrown
      }
    }
  }
}
