/*
 * Forwards each private helper's arguments to a method handle that is linked on demand through
 * Linkage and remembered in a numbered slot of Linkage.cells, slots 71 through 102 here. A helper
 * first reads its slot. Only when the slot is empty does it build a call site from linkHandle(), a
 * lookup made in this class, a name string and a method type, and store either the site or the
 * LinkageError. It then reads the stored cell, casts it to CallSite and invokes its current target
 * exactly. Helpers differ only in slot, name string and signature: (Any?, Long, Long) to
 * RuntimeException or Array<Annotation>, (Long, Long) to Array<String> or Boolean, and (Boolean,
 * Long, Long) to Unit.
 */
package com.jetbrains.rd.ui.bedsl.dsl

import java.lang.annotation.Annotation
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType

// Each helper links its call site on first use, caches it (or the linkage error) by index,
// and invokes the cached target with the given arguments.
class BeToolbarBuilder {

    /**
     * Uses slot 71, one above the number in the helper's name; likewise linkError99 uses slot 100.
     * The RuntimeException is returned to the caller as a value, not thrown here.
     */
    private fun linkError70(p0: Any?, p1: Long, p2: Long): RuntimeException {
      // The elvis links only while cells.get(71) reads null. Once keep has stored either outcome,
      // later calls go straight to the invoke, so linkHandle(), site() and methodTypeError() run
      // at most once per slot. The exception is a call that fails before keep runs.
      val cell: Linkage? =
        Linkage.cells.get(71) ?:
        try {
          // MethodHandles.lookup() is evaluated inside BeToolbarBuilder, so the site is resolved
          // with this class's access rights. Moving the helper to another class changes what the
          // link can reach.
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          // The value keep returns becomes cell, so the first call uses the freshly stored entry
          // without reading cells a second time.
          Linkage.keep(71, site, null)
        } catch (e: LinkageError) {
          // A LinkageError is stored instead of thrown, so a failed link also fills the slot. Any
          // other throwable from linkHandle, methodTypeError or site is not caught here and
          // escapes without going through Linkage.pass.
          Linkage.keep(71, null, e)
        }
      try {
        // get(), the !!, the CallSite cast and invokeExact all sit inside the try. A failure in
        // any of them, including a slot that holds no CallSite, therefore reaches Linkage.pass.
        // invokeExact applies no argument conversions, so the target's type must match these
        // argument types and this result type exactly.
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        // What is thrown is the value Linkage.pass returns, not _t itself, so Linkage decides what
        // the caller finally sees. Checked throwables from the target can surface this way because
        // Kotlin does not check them.
        throw Linkage.pass(_t)
      }
    }

    /**
     * Same shape as linkError70 but on slot 72. Because all the error helpers share
     * methodTypeError, they must keep identical parameter lists.
     */
    private fun linkError71(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(72) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(72, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(72, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 73, with two Long arguments and an Array<String> result. Its type comes from
     * methodTypeNames, which must agree with (Long, Long) for the exact invoke below to succeed.
     */
    private fun linkNames72(p0: Long, p1: Long): Array<String> {
      val cell: Linkage? =
        Linkage.cells.get(73) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeNames())
          Linkage.keep(73, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(73, null, e)
        }
      try {
        // Unlike the error helpers there is no object argument, so only the two Long values reach
        // the target.
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1) as Array<String>
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 74; shares the error helpers' name string and methodTypeError.
     */
    private fun linkError73(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(74) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(74, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(74, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 75. It reuses the (Any?, Long, Long) argument shape but returns Array<Annotation>
     * through methodTypeAnnotations. It is also linked under a different name string from the
     * error helpers.
     */
    private fun linkAnnotations74(p0: Any?, p1: Long, p2: Long): Array<Annotation> {
      val cell: Linkage? =
        Linkage.cells.get(75) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00dc", methodTypeAnnotations())
          Linkage.keep(75, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(75, null, e)
        }
      try {
        // Annotation here is the imported java.lang.annotation.Annotation interface, not
        // kotlin.Annotation. The target's declared array type has to agree with that.
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as Array<Annotation>
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 76.
     */
    private fun linkError75(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(76) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(76, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(76, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 77.
     */
    private fun linkError76(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(77) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(77, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(77, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 78.
     */
    private fun linkError77(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(78) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(78, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(78, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 79, the only helper returning Boolean. It is paired with methodTypeFlag just below.
     */
    private fun linkFlag78(p0: Long, p1: Long): Boolean {
      val cell: Linkage? =
        Linkage.cells.get(79) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeFlag())
          Linkage.keep(79, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(79, null, e)
        }
      try {
        // methodTypeFlag declares a primitive boolean result, which matches the non-null Boolean
        // this helper returns.
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1) as Boolean
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Builds (long, long)boolean from the primitive Long.TYPE and Boolean.TYPE classes. A fresh
     * MethodType is created on every call, but it only matters the first time a slot is linked.
     */
    private fun methodTypeFlag(): MethodType {
      val parameters = arrayOf(
        java.lang.Long.TYPE,
        java.lang.Long.TYPE,
      )
      // The array is passed as the parameter list, so its order is the order in which linkFlag78
      // supplies p0 and p1.
      return MethodType.methodType(
        java.lang.Boolean.TYPE,
        parameters,
      )
    }

    /**
     * Slot 80.
     */
    private fun linkError79(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(80) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(80, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(80, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 81. This is the only helper whose target returns nothing, so the invoke's value is
     * discarded and the Unit result carries no data.
     */
    private fun linkAction80(p0: Boolean, p1: Long, p2: Long): Unit {
      val cell: Linkage? =
        Linkage.cells.get(81) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeAction())
          Linkage.keep(81, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(81, null, e)
        }
      try {
        (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2)
      } catch (_t: Throwable) {
        // As in the other helpers, failures are routed through Linkage.pass even though no value
        // is expected on success.
        throw Linkage.pass(_t)
      }
    }

    /**
     * Builds (boolean, long, long)void for linkAction80. Void.TYPE is the primitive void class
     * that a no-result target must declare; the parameter order matches p0, p1, p2 there.
     */
    private fun methodTypeAction(): MethodType {
      val parameters = arrayOf(
        java.lang.Boolean.TYPE,
        java.lang.Long.TYPE,
        java.lang.Long.TYPE,
      )
      return MethodType.methodType(
        java.lang.Void.TYPE,
        parameters,
      )
    }

    /**
     * Slot 82.
     */
    private fun linkError81(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(82) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(82, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(82, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 83.
     */
    private fun linkError82(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(83) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(83, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(83, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 84.
     */
    private fun linkError83(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(84) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(84, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(84, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 85; the second annotation helper, using the same name string and methodTypeAnnotations
     * as linkAnnotations74 but its own slot. The two therefore link and cache independently.
     */
    private fun linkAnnotations84(p0: Any?, p1: Long, p2: Long): Array<Annotation> {
      val cell: Linkage? =
        Linkage.cells.get(85) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00dc", methodTypeAnnotations())
          Linkage.keep(85, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(85, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as Array<Annotation>
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 86.
     */
    private fun linkError85(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(86) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(86, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(86, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 87.
     */
    private fun linkError86(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(87) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(87, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(87, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 88.
     */
    private fun linkError87(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(88) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(88, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(88, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 89.
     */
    private fun linkError88(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(89) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(89, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(89, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 90.
     */
    private fun linkError89(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(90) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(90, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(90, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 91.
     */
    private fun linkError90(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(91) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(91, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(91, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 92.
     */
    private fun linkError91(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(92) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(92, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(92, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 93; a second (Long, Long) to Array<String> helper, linked separately from linkNames72
     * even though the inputs to site() are the same.
     */
    private fun linkNames92(p0: Long, p1: Long): Array<String> {
      val cell: Linkage? =
        Linkage.cells.get(93) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeNames())
          Linkage.keep(93, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(93, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1) as Array<String>
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 94.
     */
    private fun linkError93(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(94) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(94, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(94, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 95.
     */
    private fun linkError94(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(95) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(95, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(95, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 96; another String-array helper with its own cached site.
     */
    private fun linkNames95(p0: Long, p1: Long): Array<String> {
      val cell: Linkage? =
        Linkage.cells.get(96) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeNames())
          Linkage.keep(96, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(96, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1) as Array<String>
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 97.
     */
    private fun linkError96(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(97) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(97, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(97, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 98.
     */
    private fun linkError97(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(98) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(98, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(98, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 99.
     */
    private fun linkError98(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(99) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(99, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(99, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 100.
     */
    private fun linkError99(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(100) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(100, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(100, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 101; the last String-array helper.
     */
    private fun linkNames100(p0: Long, p1: Long): Array<String> {
      val cell: Linkage? =
        Linkage.cells.get(101) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeNames())
          Linkage.keep(101, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(101, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1) as Array<String>
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

    /**
     * Slot 102, the highest slot this class touches. A new helper would need a slot number no
     * other helper uses, or it would pick up a site linked for a different signature.
     */
    private fun linkError101(p0: Any?, p1: Long, p2: Long): RuntimeException {
      val cell: Linkage? =
        Linkage.cells.get(102) ?:
        try {
          val site = Linkage.site(linkHandle(), MethodHandles.lookup(), "\u00a3", methodTypeError())
          Linkage.keep(102, site, null)
        } catch (e: LinkageError) {
          Linkage.keep(102, null, e)
        }
      try {
        return (cell!!.get() as CallSite).target.invokeExact(p0, p1, p2) as RuntimeException
      } catch (_t: Throwable) {
        throw Linkage.pass(_t)
      }
    }

}
