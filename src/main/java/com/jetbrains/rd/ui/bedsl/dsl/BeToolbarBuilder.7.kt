/*
 * Provides a set of private static helpers that each obtain a value through a lazily linked
 * CallSite and call its target with two long arguments, mostly with a receiver object as well.
 * Every helper owns one slot in the shared Linkage.cells table. On first use it builds the site
 * through Linkage.site with handle(), the caller's lookup, a name string and a type from
 * typeOfExceptions, typeOfAnnotations or typeOfStrings, then stores it with Linkage.keep, or
 * stores the LinkageError instead. Later calls reuse the kept cell, and any failure while reading
 * or invoking it is routed through Linkage.pass and thrown.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import java.lang.annotation.Annotation
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles

/**
 * Carries no instance members; all the work lives in the companion, so using it needs no
 * BeToolbarBuilder object.
 */
class BeToolbarBuilder {

  /**
   * Helpers here share Linkage.cells, and each claims a fixed slot. The thirty-two methods cover
   * slots 39 through 70 with no repeats, so a new helper needs a slot not already taken here.
   */
  companion object {

    /**
     * Returns, rather than throws, a RuntimeException that the target of slot 39's site produces
     * from the receiver and the two longs. The name suffix is one below the slot, as in every
     * helper here.
     */
    @JvmStatic
    private fun exceptionSite38(`this`: Any, self: Long, gen: Long): RuntimeException {
      // The slot is a constant so every call of this method reads the same cell; changing it would
      // link a different site or reuse one linked for another method.
      val index: Int = 39
      // A null cell means nothing has been kept for this slot yet, neither a site nor an error. If
      // two threads both see null, both try to link, and each goes on with whatever its own
      // Linkage.keep call returns.
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          // MethodHandles.lookup() is caller-sensitive, so the Lookup passed on carries the access
          // of the class executing this code; moving this call into another class would change
          // what the site may link to.
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          // A LinkageError is not thrown here. It is handed to Linkage.keep with a null site, and
          // whatever surfaces later comes from reading that cell.
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        // The !! turns a null result from Linkage.keep into a NullPointerException, which the
        // catch below also routes through Linkage.pass.
        val value = linked!!.get()
        val site = value as CallSite
        // invokeExact needs the call's descriptor to match the target's type exactly. The
        // arguments are typed Any, Long, Long and the cast sets the return to RuntimeException,
        // giving (Object, long, long)RuntimeException. Passing an Int for self or casting to
        // Exception would make the call fail with WrongMethodTypeException.
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        // Catches Throwable, so errors thrown by the target, a failed cast and the null check
        // above all leave through Linkage.pass rather than escaping directly.
        throw Linkage.pass(t)
      }
    }

    /**
     * Same lazy link-then-invoke sequence as exceptionSite38, bound to slot 40 with the same name
     * string and exception type.
     */
    @JvmStatic
    private fun exceptionSite39(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 40
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 41. Apart from the index, this body is identical to its neighbours, so edits to the
     * linking steps have to be made in every copy to keep them consistent.
     */
    @JvmStatic
    private fun exceptionSite40(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 41
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 42. A failure kept for this slot does not affect other slots, since each helper reads
     * only its own cell.
     */
    @JvmStatic
    private fun exceptionSite41(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 42
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 43. The receiver is passed through untouched as the first target argument, and its type
     * is Any, so the descriptor's first parameter stays Object whatever object the caller
     * supplies.
     */
    @JvmStatic
    private fun exceptionSite42(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 43
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Unlike the exception helpers, this links with a different name string and the type from
     * typeOfAnnotations, and returns an Array<Annotation> from slot 44's site.
     */
    @JvmStatic
    private fun annotationSite43(`this`: Any, self: Long, gen: Long): Array<Annotation> {
      val index: Int = 44
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "Ü", typeOfAnnotations()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        // The cast to Array<Annotation> fixes the descriptor's return as an Annotation array, so
        // the linked type must declare exactly that return for invokeExact to succeed; a target
        // typed to return Object[] would be rejected.
        return site.target.invokeExact(`this`, self, gen) as Array<Annotation>
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 45, back to the exception signature; the rule that the slot is one above the name
     * suffix continues unbroken past the annotation helper.
     */
    @JvmStatic
    private fun exceptionSite44(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 45
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 46. Whether two calls return the same exception object is up to the site's target; this
     * wrapper builds no exception itself.
     */
    @JvmStatic
    private fun exceptionSite45(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 46
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 47. The cell lookup happens on every call, but only a call that finds it empty pays for
     * Linkage.site.
     */
    @JvmStatic
    private fun exceptionSite46(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 47
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 48. self and gen are forwarded as primitive longs, so no boxing happens between this
     * method and the target.
     */
    @JvmStatic
    private fun exceptionSite47(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 48
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 49. If linking failed earlier, the call still proceeds to get(), and whatever that does
     * with the kept error reaches the caller through Linkage.pass.
     */
    @JvmStatic
    private fun exceptionSite48(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 49
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 50. The name string and typeOfExceptions() are evaluated afresh on each linking attempt
     * rather than cached in this method.
     */
    @JvmStatic
    private fun exceptionSite49(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 50
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 51, the last exception helper before the first strings helper, with the same
     * three-argument shape.
     */
    @JvmStatic
    private fun exceptionSite50(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 51
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Takes no receiver: the target is called with just the two longs and must have type (long,
     * long)String[]. It links with the same name string as the exception helpers but with the type
     * from typeOfStrings, on slot 52.
     */
    @JvmStatic
    private fun stringsSite51(self: Long, gen: Long): Array<String> {
      val index: Int = 52
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfStrings()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        // Only two arguments go to invokeExact here, so the descriptor has no Object parameter;
        // adding a receiver as the other helpers do would not match this type.
        return site.target.invokeExact(self, gen) as Array<String>
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 53, identical in shape to exceptionSite38, so any change to the argument types here
     * must agree with the type typeOfExceptions() supplies for all exception helpers.
     */
    @JvmStatic
    private fun exceptionSite52(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 53
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 54. The !! after the lazy block expects Linkage.keep to return a non-null cell; if it
     * did not, the call would fail inside the try and leave through Linkage.pass.
     */
    @JvmStatic
    private fun exceptionSite53(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 54
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 55. Nothing in this method resets a cell, so a site or error kept for this slot serves
     * every later call of it.
     */
    @JvmStatic
    private fun exceptionSite54(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 55
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 56. It hands the exception object back to its caller; the only throw in this method is
     * of what Linkage.pass returns.
     */
    @JvmStatic
    private fun exceptionSite55(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 56
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Second strings helper, on slot 57, with the same two-long signature as stringsSite51; the
     * two differ only in slot, so their sites are linked and kept separately.
     */
    @JvmStatic
    private fun stringsSite56(self: Long, gen: Long): Array<String> {
      val index: Int = 57
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfStrings()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(self, gen) as Array<String>
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Annotation helper on slot 58. It links like annotationSite43 and returns whatever array the
     * target produces from the receiver and the two longs.
     */
    @JvmStatic
    private fun annotationSite57(`this`: Any, self: Long, gen: Long): Array<Annotation> {
      val index: Int = 58
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "Ü", typeOfAnnotations()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as Array<Annotation>
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 59. Both long arguments are passed exactly as received, with no range check, so any
     * value, including zero or negatives, reaches the target.
     */
    @JvmStatic
    private fun exceptionSite58(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 59
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 60. If the cell holds something other than a CallSite, the cast fails with a
     * ClassCastException, which is also turned into a throw through Linkage.pass.
     */
    @JvmStatic
    private fun exceptionSite59(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 60
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 61. The receiver parameter is the non-nullable Any, so a Kotlin caller cannot pass null
     * for it.
     */
    @JvmStatic
    private fun exceptionSite60(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 61
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 62. As everywhere here, linking happens on demand, so a helper that is never called
     * never touches its slot.
     */
    @JvmStatic
    private fun exceptionSite61(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 62
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 63. The target's declared return must be exactly RuntimeException, though the object it
     * returns may be any subclass.
     */
    @JvmStatic
    private fun exceptionSite62(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 63
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 64, the last exception helper before the third annotation helper.
     */
    @JvmStatic
    private fun exceptionSite63(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 64
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Third annotation helper, on slot 65. It shares the annotation name string and type with
     * annotationSite43 and annotationSite57 but keeps its own cell.
     */
    @JvmStatic
    private fun annotationSite64(`this`: Any, self: Long, gen: Long): Array<Annotation> {
      val index: Int = 65
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "Ü", typeOfAnnotations()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as Array<Annotation>
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 66. Only LinkageError is caught around linking, so other exceptions from Linkage.site
     * or the type helpers leave the lazy block uncaught and nothing is kept.
     */
    @JvmStatic
    private fun exceptionSite65(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 66
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 67. Reading Linkage.cells comes before any linking, so once a cell is filled, later
     * calls skip Linkage.site entirely.
     */
    @JvmStatic
    private fun exceptionSite66(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 67
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 68. An exception thrown by the target is never returned as the result; it is thrown via
     * Linkage.pass, so the result is always the object the target returned.
     */
    @JvmStatic
    private fun exceptionSite67(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 68
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 69, with the same (Object, long, long)RuntimeException descriptor as the rest of the
     * exception family.
     */
    @JvmStatic
    private fun exceptionSite68(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 69
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }

    /**
     * Slot 70, the highest slot used here. A new helper would need an unused slot, and by the
     * pattern here its name suffix would be one lower than that slot.
     */
    @JvmStatic
    private fun exceptionSite69(`this`: Any, self: Long, gen: Long): RuntimeException {
      val index: Int = 70
      var linked = Linkage.cells.get(index)
      if (linked == null) {
        try {
          linked = Linkage.keep(index, Linkage.site(handle(), MethodHandles.lookup(), "£", typeOfExceptions()), null)
        } catch (err: LinkageError) {
          linked = Linkage.keep(index, null, err)
        }
      }
      try {
        val value = linked!!.get()
        val site = value as CallSite
        return site.target.invokeExact(`this`, self, gen) as RuntimeException
      } catch (t: Throwable) {
        throw Linkage.pass(t)
      }
    }
  }
}
