package com.jetbrains.rdserver.clipboard

private val UNSAFE_FILE_NAME_CHARS = Regex("[^A-Za-z0-9._-]")

/** A part of a file name that came from the other side, with every character that is unsafe in a local file name replaced. */
fun String.sanitiseRemoteFileNameSegment(): String = replace(UNSAFE_FILE_NAME_CHARS, "_").replace("..", "_")
