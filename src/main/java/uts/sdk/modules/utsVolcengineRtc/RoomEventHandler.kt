/*
 * Turns room callbacks into notify calls and drops any whose generation differs from
 * rtcGeneration. A room-state result reports JOINED or FAILED, and user join and leave events
 * report PEER_JOINED or PEER_LEFT.
 */
package uts.sdk.modules.utsVolcengineRtc

import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler

import io.dcloud.uts.numberEquals
import io.dcloud.uts.console

open class RoomEventHandler : IRTCRoomEventHandler {
  open lateinit var generation: Number
  public constructor(generation: Number) {
    this.generation = generation
  }
  override fun onRoomStateChanged(roomId: String, userId: String, state: Int, extraInfo: String) {
    if (!numberEquals(generation, rtcGeneration)) return
    console.info("[volc-rtc][android][room-state] roomId=" + roomId + ", userId=" + userId + ", state=" + state + ", extraInfo=" + extraInfo)
    // The timeout is cleared before the branch, so success and failure both stop it. Any nonzero
    // state, for example 3, gives a FAILED message ending in that code.
    clearJoinTimeout()
    if (state == 0) {
      notify("JOINED", "")
    } else {
      notify("FAILED", "进房失败：" + state)
    }
  }
  override fun onUserJoined(userInfo: UserInfo) {
    if (!numberEquals(generation, rtcGeneration)) return
    confirmLocalJoinedFromRemoteEvent("remote-user")
    remoteUserId = userInfo.uid
    bindRemoteCanvas()
    notify("PEER_JOINED", "")
  }
  override fun onUserLeave(userId: String, reason: Int) {
    if (!numberEquals(generation, rtcGeneration)) return
    notify("PEER_LEFT", "")
  }
}
