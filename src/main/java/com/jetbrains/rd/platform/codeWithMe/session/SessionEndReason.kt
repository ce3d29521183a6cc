package com.jetbrains.rd.platform.codeWithMe.session

/** Why a collaborative session ended. */
enum class SessionEndReason { StoppedByHost, Expired, ConnectionLost }
