package com.jetbrains.rd.platform.codeWithMe.guard

/** Counts the file transmissions that started while remote log collection was disabled. */
object Guard {
  @Volatile private var counter = 0

  @JvmStatic fun getCounter(): Int = counter
  @JvmStatic fun setCounter(value: Int) {
    counter = value
  }
}
