package com.jetbrains.rd.platform.codeWithMe.tests

import com.intellij.openapi.application.Application

/** Whether the host runs under distributed tests: the idea.distributed.test.mode property says so. */
fun Application.isDistributedTestMode(): Boolean = java.lang.Boolean.getBoolean("idea.distributed.test.mode")
