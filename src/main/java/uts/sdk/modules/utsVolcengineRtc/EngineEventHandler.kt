/*
 * Turns ByteRTC engine callbacks into notify calls and skips any callback whose generation is no
 * longer the shared rtcGeneration. Connection-state codes map to RECONNECTING, JOINED or FAILED.
 * Remote capture and first-frame events update the shared remote user fields and view, and call
 * confirmLocalJoinedFromRemoteEvent, so remote activity can also confirm the local join.
 */
package uts.sdk.modules.utsVolcengineRtc

import android.view.View

import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.data.VideoFrameInfo
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler

import io.dcloud.uts.numberEquals
import io.dcloud.uts.console

open class EngineEventHandler : IRTCEngineEventHandler {
  // 创建时的引擎代次，与当前代次不一致的回调直接忽略
  open lateinit var generation: Number
  public constructor(generation: Number) {
    this.generation = generation
  }
  override fun onConnectionStateChanged(state: Int, reason: Int) {
    if (!numberEquals(generation, rtcGeneration)) return
    console.info("[volc-rtc][android][connection-state] state=" + state + ", reason=" + reason)
    // Codes 4 and 6 both report RECONNECTING. Code 5 reports JOINED only while currentState is
    // RECONNECTING, so a 5 in any other state notifies nothing.
    if (state == 4 || state == 6) {
      notify("RECONNECTING", "")
    }
    else if (state == 5 && currentState == "RECONNECTING") {
      notify("JOINED", "")
    }
    else if (state == 7) {
      notify("FAILED", "通话连接失败，正在重试")
    }
  }
  override fun onUserStartVideoCapture(userId: String, streamInfo: StreamInfo) {
    if (!numberEquals(generation, rtcGeneration)) return
    confirmLocalJoinedFromRemoteEvent("remote-video")
    remoteUserId = userId
    remoteCameraEnabled = true
    getRemoteView()?.visibility = View.VISIBLE
    bindRemoteCanvas()
    notify("PEER_JOINED", "CAMERA_ON")
  }
  override fun onUserStopVideoCapture(userId: String, streamInfo: StreamInfo) {
    // Stops from any user other than remoteUserId are ignored, so they leave the remote view
    // visible.
    if (!numberEquals(generation, rtcGeneration) || userId != remoteUserId) return
    remoteCameraEnabled = false
    getRemoteView()?.visibility = View.INVISIBLE
    notify("PEER_JOINED", "CAMERA_OFF")
  }
  override fun onFirstRemoteAudioFrame(userId: String, streamInfo: StreamInfo) {
    if (!numberEquals(generation, rtcGeneration)) return
    confirmLocalJoinedFromRemoteEvent("first-remote-audio")
  }
  override fun onFirstRemoteVideoFrameDecoded(
    userId: String,
    streamInfo: StreamInfo,
    frameInfo: VideoFrameInfo
  ) {
    if (!numberEquals(generation, rtcGeneration)) return
    confirmLocalJoinedFromRemoteEvent("first-remote-video")
  }
}
