package com.jetbrains.thinclient.connection.termination

/** Work that runs once the client's connection has ended, under a message that tells the user what happens. */
interface BackgroundTask {
  val message: String
  suspend fun runAfterTermination()
}

/** Gives the work to do when the connection ends, if this customizer has any; it may wait for the reason. */
interface TerminationCustomizer {
  suspend fun getTerminationActionSuspending(): BackgroundTask?
}
