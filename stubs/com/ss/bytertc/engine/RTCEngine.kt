// Stand-in for the call SDK (com.ss.bytertc.engine), a media service and device: not the SDK. No
// media flows; an engine is created and destroyed, a room joins and reports its state to its
// handler on the main Looper, and audio route and microphone mute act on Android's AudioManager.
package com.ss.bytertc.engine

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.View
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.CameraId
import com.ss.bytertc.engine.data.EngineConfig
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.ChannelProfile

class UserInfo(val uid: String, val extraInfo: String)

class VideoCanvas(val renderView: View, val renderMode: Int)

class RTCRoomConfig(
    val channelProfile: ChannelProfile,
    val isAutoPublishAudio: Boolean,
    val isAutoPublishVideo: Boolean,
    val isAutoSubscribeAudio: Boolean,
    val isAutoSubscribeVideo: Boolean
)

class RTCEngine private constructor(context: Context) {
    private val audio = context.getSystemService(AudioManager::class.java)!!
    var videoCapturing = false
        private set
    var cameraId = CameraId.CAMERA_ID_FRONT
        private set
    var localCanvas: VideoCanvas? = null
        private set
    val remoteCanvases = HashMap<String, VideoCanvas>()

    fun setDefaultAudioRoute(route: AudioRoute): Int = setAudioRoute(route)

    fun setAudioRoute(route: AudioRoute): Int {
        audio.isSpeakerphoneOn = route == AudioRoute.AUDIO_ROUTE_SPEAKERPHONE
        return 0
    }

    fun startAudioCapture() {
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    fun stopAudioCapture() {
        audio.mode = AudioManager.MODE_NORMAL
    }

    fun muteAudioCapture(mute: Boolean) {
        audio.isMicrophoneMute = mute
    }

    fun startVideoCapture() {
        videoCapturing = true
    }

    fun stopVideoCapture() {
        videoCapturing = false
    }

    fun switchCamera(cameraId: CameraId): Int {
        this.cameraId = cameraId
        return 0
    }

    fun setLocalVideoCanvas(canvas: VideoCanvas): Int {
        localCanvas = canvas
        return 0
    }

    fun setRemoteVideoCanvas(userId: String, canvas: VideoCanvas): Int {
        remoteCanvases[userId] = canvas
        return 0
    }

    fun createRTCRoom(roomId: String): RTCRoom? = if (roomId.isEmpty()) null else RTCRoom(roomId)

    companion object {
        private var engine: RTCEngine? = null

        @JvmStatic
        fun createRTCEngine(config: EngineConfig, handler: IRTCEngineEventHandler): RTCEngine? {
            val context = config.context
            if (context == null || config.appID.isNullOrEmpty()) return null
            engine = RTCEngine(context)
            return engine
        }

        @JvmStatic
        fun destroyRTCEngine() {
            engine = null
        }
    }
}

class RTCRoom internal constructor(val roomId: String) {
    private var handler: IRTCRoomEventHandler? = null

    fun setRTCRoomEventHandler(handler: IRTCRoomEventHandler): Int {
        this.handler = handler
        return 0
    }

    /** Joins on the main Looper and reports state 0 (joined) to the room handler. */
    fun joinRoom(token: String, userInfo: UserInfo, isUserVisible: Boolean, config: RTCRoomConfig): Int {
        if (token.isEmpty() || userInfo.uid.isEmpty()) return -1
        Handler(Looper.getMainLooper()).post { handler?.onRoomStateChanged(roomId, userInfo.uid, 0, "{}") }
        return 0
    }

    /**
     * Leaving does nothing and fires no room callback, unlike the SDK, which takes the user out of
     * the room and stops publishing.
     */
    fun leaveRoom(): Int = 0

    fun destroy() {
        handler = null
    }
}
