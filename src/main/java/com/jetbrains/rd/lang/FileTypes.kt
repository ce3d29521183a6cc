package com.jetbrains.rd.lang

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.jetbrains.rd.ide.model.RdFileType

/** The frontend's file type that the backend's stands for, if the frontend knows it. */
fun RdFileType.fromModel(): FileType? = FileTypeManager.getInstance().findFileTypeByName(name)
