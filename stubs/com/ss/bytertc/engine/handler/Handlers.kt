// Stand-in for the call SDK's event handlers (com.ss.bytertc.engine.handler): not the SDK.
package com.ss.bytertc.engine.handler

import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.data.VideoFrameInfo

/**
 * This handler is an interface here, so an implementer must override every method, whereas the
 * SDK's handler is an abstract class with empty default bodies.
 */
interface IRTCEngineEventHandler {
    fun onConnectionStateChanged(state: Int, reason: Int)

    fun onUserStartVideoCapture(userId: String, streamInfo: StreamInfo)

    fun onUserStopVideoCapture(userId: String, streamInfo: StreamInfo)

    fun onFirstRemoteAudioFrame(userId: String, streamInfo: StreamInfo)

    fun onFirstRemoteVideoFrameDecoded(userId: String, streamInfo: StreamInfo, frameInfo: VideoFrameInfo)
}

interface IRTCRoomEventHandler {
    fun onRoomStateChanged(roomId: String, userId: String, state: Int, extraInfo: String)

    fun onUserJoined(userInfo: UserInfo)

    fun onUserLeave(userId: String, reason: Int)
}
