// Stand-in for the call SDK's data types (com.ss.bytertc.engine.data): not the SDK.
package com.ss.bytertc.engine.data

import android.content.Context

enum class AudioRoute { AUDIO_ROUTE_EARPIECE, AUDIO_ROUTE_SPEAKERPHONE }

enum class CameraId { CAMERA_ID_FRONT, CAMERA_ID_BACK }

class EngineConfig {
    var context: Context? = null
    var appID: String? = null
}

class StreamInfo

class VideoFrameInfo
