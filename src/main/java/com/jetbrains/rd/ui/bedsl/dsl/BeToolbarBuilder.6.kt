/*
 * Lazily links and invokes a fixed set of dynamic call sites, each owned by one private helper in
 * the companion. A helper reads its own slot of the shared Linkage.cells table. When the slot is
 * empty it builds a CallSite through Linkage.site from bootstrapHandle(), a lookup taken here, a
 * fixed name and a MethodType, and stores the outcome with Linkage.publish. It then calls the
 * site's target with invokeExact and casts the result to an annotation array, a RuntimeException
 * or a string array. No call order is required, since every helper links itself on first use, but
 * each slot index must belong to exactly one helper.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import java.lang.annotation.Annotation
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

/**
 * Declares no members of its own; all the code sits in the private companion, so these helpers can
 * be reached only from inside this class.
 */
class BeToolbarBuilder {
  // Each helper links its call site once, caches the result in Linkage.cells under
  // its index (a link failure is cached too) and invokes the linked target.
  private companion object {
    /**
     * Slot 7. Takes an object and two longs and yields an Array<Annotation>. The same three
     * argument types are written in annotationsSiteType, and invokeExact needs them to match, so a
     * parameter type changed here must be changed there too.
     */
    private fun annotationSite0(
        subject: Any,
        first: Long,
        second: Long): Array<Annotation> {
      // The code treats a null cell as not yet linked; any published cell, success or failure,
      // skips the linking branch.
      var local = Linkage.cells.get(7)
      // The read-only copy fixes the value that the null test sees, while local stays reassignable
      // so it can take the cell that publish returns.
      val quicky = local
      if (quicky == null) {
        // If two threads both read null, both call Linkage.site and both publish; each then uses
        // whatever cell Linkage.publish returns to it.
        local = try {
          // The name and the MethodType are the only inputs that vary between helpers; the slot
          // index is not passed to Linkage.site, so every annotation helper asks for an identical
          // link.
          Linkage.publish(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Ü",
              annotationsSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(7, null, error)
        }
      }
      // local.get() sits inside the try, so anything it throws for a published failure also goes
      // through Linkage.pass.
      try {
        // invokeExact performs no boxing or widening, so the target's type must be exactly
        // (Object, long, long) with this return type, or the call fails with
        // WrongMethodTypeException.
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as Array<Annotation>
      }
      catch (thrown: Throwable) {
        // Every Throwable, including a ClassCastException from either cast, is handed to
        // Linkage.pass and its return value is thrown, so callers see what pass produces rather
        // than the raw error.
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Builds (Object, long, long) -> Annotation[]. Using Long::class.java instead of
     * javaPrimitiveType would describe boxed parameters that no longer match the primitive longs
     * the helpers pass.
     */
    private fun annotationsSiteType(): MethodType {
      val _values = arrayOf<Class<*>>(Any::class.java, Long::class.javaPrimitiveType!!,
          Long::class.javaPrimitiveType!!)
      // A new MethodType is built on each call, but this runs only inside a helper's empty-slot
      // branch, so once per slot in the normal case.
      return MethodType.methodType(Array<Annotation>::class.java, _values)
    }

    /**
     * Slot 8. Returns the RuntimeException produced by the target instead of throwing it, leaving
     * the caller to decide whether to throw.
     */
    private fun exceptionSite5(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      // Worked example: the first call finds slot 8 null, links and takes the cell from publish; a
      // second call reads that non-null cell and goes straight to the invoke.
      var local = Linkage.cells.get(8)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(8, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 9. The arguments given to Linkage.site are identical for every exception helper; only
     * the slot the result is published to differs.
     */
    private fun exceptionSite6(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(9)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(9, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 10. subject is declared as non-null Any, so Kotlin callers cannot pass null, and it
     * reaches the target as an Object argument.
     */
    private fun exceptionSite7(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(10)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(10, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 11. The index, not the helper's name, ties it to its cached cell, so renaming is
     * harmless but changing the index would share or orphan a cell.
     */
    private fun exceptionSite8(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(11)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(11, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 12. first and second are passed on untouched with no range check; any long, negative or
     * extreme, reaches the target as is.
     */
    private fun exceptionSite9(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(12)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(12, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 13. Failure trace: if linking throws LinkageError, publish(13, null, error) is stored,
     * and the next call finds a non-null cell, does not relink and reaches local.get() directly.
     */
    private fun exceptionSite10(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(13)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(13, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 14. A null result from the target fails the cast to the non-null array type and is
     * routed through Linkage.pass like any other error.
     */
    private fun annotationSite11(
        subject: Any,
        first: Long,
        second: Long): Array<Annotation> {
      var local = Linkage.cells.get(14)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Ü",
              annotationsSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(14, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as Array<Annotation>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 15. MethodHandles.lookup() is evaluated only on the linking path and carries the access
     * of the class it is called from.
     */
    private fun exceptionSite12(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(15)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(15, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 16. The cast to CallSite assumes the published cell yields a CallSite; anything else
     * raises ClassCastException inside the try.
     */
    private fun exceptionSite13(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(16)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(16, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 17. Linking happens at most once per successful publish, so the cost of
     * bootstrapHandle() and Linkage.site is paid on the first call only.
     */
    private fun exceptionSite14(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(17)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(17, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 18. The result is cast to RuntimeException, so a target returning any other Throwable
     * type fails the cast rather than reaching the caller.
     */
    private fun exceptionSite15(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(18)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(18, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 19. Same shape as the other exception helpers: subject, first and second flow unchanged
     * into invokeExact.
     */
    private fun exceptionSite16(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(19)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(19, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 20. No state besides the shared cell is read or written, so concurrent calls differ
     * only in the race on first linking.
     */
    private fun exceptionSite17(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(20)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(20, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 21. The helper neither throws nor logs the returned exception itself; its only throws
     * are the ones rerouted through Linkage.pass.
     */
    private fun exceptionSite18(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(21)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(21, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 22. Takes no subject, only two longs, so stringsSiteType must describe exactly (long,
     * long) -> String[] for invokeExact to match. It shares its site name with the exception
     * helpers, so the MethodType alone tells the two kinds apart.
     */
    private fun stringsSite19(first: Long, second: Long): Array<String> {
      var local = Linkage.cells.get(22)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              stringsSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(22, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(first,
            second) as Array<String>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 23. Arguments and result pass straight through; the helper adds no checks of its own.
     */
    private fun exceptionSite20(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(23)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(23, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 24. A second call after a successful link does no more than read the cell, cast and
     * invoke.
     */
    private fun exceptionSite21(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(24)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(24, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 25. As with every helper, an empty slot is linked on demand, so it can be called before
     * any other helper.
     */
    private fun exceptionSite22(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(25)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(25, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 26. Uses the same name and annotationsSiteType as annotationSite0, so its link request
     * matches that helper's exactly.
     */
    private fun annotationSite23(
        subject: Any,
        first: Long,
        second: Long): Array<Annotation> {
      var local = Linkage.cells.get(26)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Ü",
              annotationsSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(26, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as Array<Annotation>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 27. Same (long, long) call shape as stringsSite19; the returned array is handed back
     * without copying or checking here.
     */
    private fun stringsSite24(first: Long, second: Long): Array<String> {
      var local = Linkage.cells.get(27)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              stringsSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(27, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(first,
            second) as Array<String>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 28. The target's result is returned as produced; null would fail the non-null cast and
     * go through Linkage.pass.
     */
    private fun exceptionSite25(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(28)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(28, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 29. Its link, cache and invoke steps match the other exception helpers; only the slot
     * index differs.
     */
    private fun exceptionSite26(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(29)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(29, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 30. Any LinkageError while linking is published for this slot alone and does not affect
     * neighbouring slots.
     */
    private fun exceptionSite27(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(30)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(30, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 31. Arguments are forwarded in declared order, subject then first then second, which
     * must match the target's parameter order.
     */
    private fun exceptionSite28(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(31)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(31, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 33, not 32: slot numbers do not follow the helper numbers here, so check every used
     * index before assigning one to a new helper.
     */
    private fun stringsSite29(first: Long, second: Long): Array<String> {
      var local = Linkage.cells.get(33)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              stringsSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(33, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(first,
            second) as Array<String>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 32. Its index sits below that of stringsSite29, which comes before it, so helper order
     * gives no guide to slot order.
     */
    private fun exceptionSite30(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(32)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(32, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 34. A failed or thrown invoke leaves the published cell in place; only linking, not
     * invocation, writes the slot.
     */
    private fun exceptionSite31(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(34)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(34, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 35. Same link-once pattern; a LinkageError is cached for this slot, while other
     * throwables leave it to be retried.
     */
    private fun exceptionSite32(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(35)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(35, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 36. The RuntimeException is returned through the exact-typed call and then cast, so
     * both the MethodType and the cast must agree on the result type.
     */
    private fun exceptionSite33(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(36)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(36, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 37. The last annotation helper; like the others it passes the same name and
     * annotationsSiteType and differs only by slot.
     */
    private fun annotationSite34(
        subject: Any,
        first: Long,
        second: Long): Array<Annotation> {
      var local = Linkage.cells.get(37)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "Ü",
              annotationsSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(37, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as Array<Annotation>
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }

    /**
     * Slot 38, the highest index used here; the slots run from 7 to 38 with each taken by exactly
     * one helper.
     */
    private fun exceptionSite35(
        subject: Any,
        first: Long,
        second: Long): RuntimeException {
      var local = Linkage.cells.get(38)
      val quicky = local
      if (quicky == null) {
        local = try {
          Linkage.publish(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "£",
              exceptionSiteType()), null)
        }
        catch (error: LinkageError) {
          Linkage.publish(38, null, error)
        }
      }
      try {
        return (local.get() as CallSite).target.invokeExact(subject, first,
            second) as RuntimeException
      }
      catch (thrown: Throwable) {
        throw Linkage.pass(thrown)
      }
    }
  }
}
