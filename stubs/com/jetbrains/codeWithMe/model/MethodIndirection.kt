// Stand-in for a hidden call helper: its table from keys to members is hidden and not rebuilt; every lookup fails.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object MethodIndirection {
  fun lookupArguments(vararg args: Any?): Array<Any?> = arrayOf(*args)

  fun lookupMethod(key: Long, seed: Long): Method =
    throw IllegalStateException("the member behind key $key is hidden: its call table is not in the sources")
}
