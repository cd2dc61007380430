/*
 * Delivers one state change to stateListener when run. It drops the change if rtcGeneration has
 * changed since creation, so queued notices from an earlier engine never arrive.
 */
package uts.sdk.modules.utsVolcengineRtc

import io.dcloud.uts.numberEquals

open class RtcStateNotifyRunnable : Runnable {
  open lateinit var state: String
  open lateinit var message: String
  open lateinit var generation: Number
  public constructor(state: String, message: String, generation: Number) {
    this.state = state
    this.message = message
    this.generation = generation
  }
  override fun run() {
    if (numberEquals(generation, rtcGeneration)) {
      stateListener?.invoke(state, message)
    }
  }
}
