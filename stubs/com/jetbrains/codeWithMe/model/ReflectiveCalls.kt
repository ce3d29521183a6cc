// Stand-in for a hidden call helper: its table from keys to members is hidden and not rebuilt; every lookup fails.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ReflectiveCalls {
  fun packArguments(vararg args: Any?): Array<Any?> = arrayOf(*args)
  fun callArguments(vararg args: Any?): Array<Any?> = arrayOf(*args)

  fun findMethod(key: Long, seed: Long): Method = hidden(key)
  fun lookupMethod(key: Long, seed: Long): Method = hidden(key)
  fun resolveMethod(key: Long, seed: Long): Method = hidden(key)

  private fun hidden(key: Long): Nothing = throw IllegalStateException("the member behind key $key is hidden: its call table is not in the sources")
}
