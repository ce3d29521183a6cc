// Stand-in for the host platform: com.intellij.util.text.
package com.intellij.util.text

/** Null for an empty string, or with [nullizeSpaces] for a blank one. */
fun String?.nullize(nullizeSpaces: Boolean = false): String? = if (this == null || isEmpty() || nullizeSpaces && isBlank()) null else this

/** Formats dates for the UI in the default locale. */
object DateFormatUtil {
  @JvmStatic fun formatDate(date: java.util.Date): String = java.text.DateFormat.getDateInstance().format(date)
}

/** Gives names that were not given before, by adding a number to a repeated one. */
class UniqueNameGenerator {
  private val given = HashSet<String>()

  fun generateUniqueName(name: String): String {
    var candidate = name
    var number = 1
    while (!given.add(candidate)) candidate = name + number++
    return candidate
  }
}
