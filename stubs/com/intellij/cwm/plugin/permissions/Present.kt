// Stand-in for the bundled collaboration plugin: com.intellij.cwm.plugin.permissions.
package com.intellij.cwm.plugin.permissions

/** A permission level as the user reads it: its name in words, "ReadOnly" as "read only". */
fun present(level: Enum<*>): String = level.name.replace(Regex("(?<=[a-z])(?=[A-Z])"), " ").lowercase()
