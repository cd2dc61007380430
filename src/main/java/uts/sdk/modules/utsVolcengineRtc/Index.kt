/*
 * Runs one process-wide ByteRTC voice or video call, exposed as top-level functions for a uni-app
 * script layer. The ByJs functions only forward to their counterparts. joinRoom creates the engine
 * and the room. releaseRtc tears both down, and every join, failure and leave passes through it.
 * Session state lives in top-level vars that all functions share. notify records the state and
 * hands it to the listener on the UI thread, tagged with rtcGeneration. Two SurfaceViews are
 * created once per page by bindVolcEngineRtcVideoViews, and localVideoPrimary decides which one
 * carries the local video and which carries the remote video.
 */
package uts.sdk.modules.utsVolcengineRtc

import android.view.SurfaceView
import android.view.View

import com.ss.bytertc.engine.RTCEngine
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.VideoCanvas
import com.ss.bytertc.engine.data.AudioRoute
import com.ss.bytertc.engine.data.CameraId
import com.ss.bytertc.engine.data.EngineConfig
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import com.ss.bytertc.engine.type.ChannelProfile

import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSPromise
import io.dcloud.uts._uA
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.setTimeout
import io.dcloud.uts.toDeferred

import kotlinx.coroutines.Deferred

/**
 * A null engine or room means no session; joinRoom assigns them and releaseRtc destroys and clears
 * them.
 */
var engine: RTCEngine? = null
var room: RTCRoom? = null
var engineEventHandler: IRTCEngineEventHandler? = null
var roomEventHandler: IRTCRoomEventHandler? = null
/**
 * Created only by bindVolcEngineRtcVideoViews and cleared only by releaseRtc(true); getLocalView
 * and getRemoteView map them to roles.
 */
var thumbnailView: SurfaceView? = null
var primaryView: SurfaceView? = null
/**
 * Last non-peer state given to notify, such as IDLE, JOINING, JOINED, FAILED or RECONNECTING;
 * currentMessage is its companion text.
 */
var currentState: String = "IDLE"
var currentMessage: String = ""
/**
 * While empty, bindRemoteCanvas binds nothing; releaseRtc resets it.
 */
var remoteUserId = ""
var remoteCameraEnabled = true
var videoEnabled = false
var localVideoPrimary = false
/**
 * Unlike frontCamera, releaseRtc does not reset this; joinRoom sets it from options.videoEnabled.
 */
var cameraEnabled = true
var frontCamera = true
var stateListener: ((String, String) -> Unit)? = null
/**
 * Handle of the pending join timeout; null when none is armed.
 */
var joinTimeout: Number? = null
// Bumped on every release; handlers and queued notifications carry the value they were created with
var rtcGeneration: Number = 0

/**
 * With localVideoPrimary false, the local video goes to the thumbnail and the remote video to the
 * primary view; getRemoteView is the mirror.
 */
fun getLocalView(): SurfaceView? {
    return if (localVideoPrimary) primaryView else thumbnailView
}

fun getRemoteView(): SurfaceView? {
    return if (localVideoPrimary) thumbnailView else primaryView
}

/**
 * PEER_JOINED and PEER_LEFT reach the listener but leave currentState alone, so a peer event never
 * masks the session state for getVolcEngineRtcState or a listener set later. Without an activity,
 * the listener runs synchronously on the calling thread.
 */
fun notify(state: String, message: String) {
    if (state != "PEER_JOINED" && state != "PEER_LEFT") {
        currentState = state
        currentMessage = message
    }
    val listener = stateListener
    if (listener != null) {
        val activity = UTSAndroid.getUniActivity()
        if (activity != null) {
            activity.runOnUiThread(RtcStateNotifyRunnable(state, message, rtcGeneration))
        } else {
            listener(state, message)
        }
    }
}

/**
 * The field is cleared before cancelling, so a repeated call is a no-op.
 */
fun clearJoinTimeout() {
    val timeout = joinTimeout
    joinTimeout = null
    if (timeout != null) {
        clearTimeout(timeout)
    }
}

/**
 * Acts only while JOINING or RECONNECTING, so after one call has emitted JOINED, any later call
 * returns early; source is only logged.
 */
fun confirmLocalJoinedFromRemoteEvent(source: String) {
    if (currentState != "JOINING" && currentState != "RECONNECTING") {
        return
    }
    console.info("[volc-rtc][android][joined-fallback] source=${source}")
    clearJoinTimeout()
    notify("JOINED", "")
}

fun getVolcEngineRtcSdkInfo(): VolcEngineRtcSdkInfo {
    return VolcEngineRtcSdkInfo(
        "android",
        "3.60.106.400"
    )
}

fun getVolcEngineRtcState(): String {
    return currentState
}

fun joinVolcEngineRtcRoom(options: VolcEngineRtcJoinOptions) {
    joinRoom(options)
}

fun joinRoom(options: VolcEngineRtcJoinOptions) {
    try {
        console.info("[volc-rtc][android][join] begin")
        // Tears down any earlier session and bumps rtcGeneration before the new handlers take it,
        // so events from the old session carry a stale generation; it also emits IDLE ahead of
        // JOINING.
        releaseRtc(false)
        // Reject malformed credentials before creating the engine
        if (options.appId.length != 24 || options.roomId.length == 0 || options.userId.length == 0 || options.token.length == 0) {
            notify("FAILED", "通话凭证无效")
            return
        }
        notify("JOINING", "")
        val config = EngineConfig()
        // With no activity, this throws; the catch below turns that into FAILED.
        config.context = UTSAndroid.getUniActivity()!!.applicationContext
        config.appID = options.appId
        engineEventHandler = EngineEventHandler(rtcGeneration)
        engine = RTCEngine.createRTCEngine(config, engineEventHandler!!)
        if (engine == null) {
            notify("FAILED", "RTC 引擎创建失败")
            return
        }
        console.info("[volc-rtc][android][engine] created")
        engine!!.setDefaultAudioRoute(AudioRoute.AUDIO_ROUTE_SPEAKERPHONE)
        engine!!.startAudioCapture()
        console.info("[volc-rtc][android][audio] capture-started")
        videoEnabled = options.videoEnabled
        cameraEnabled = options.videoEnabled
        // If the views are not bound yet this binds nothing, and bindVolcEngineRtcVideoViews binds
        // the canvas later.
        if (options.videoEnabled) {
            engine!!.startVideoCapture()
            bindLocalCanvas()
        }
        room = engine!!.createRTCRoom(options.roomId)
        if (room == null) {
            releaseRtc(false)
            notify("FAILED", "RTC 房间创建失败")
            return
        }
        roomEventHandler = RoomEventHandler(rtcGeneration)
        // Each failure path from here releases the half-built session before reporting FAILED with
        // the SDK code.
        val eventHandlerCreateCode = room!!.setRTCRoomEventHandler(roomEventHandler!!)
        if (eventHandlerCreateCode != 0) {
            releaseRtc(false)
            notify("FAILED", "RTC 房间事件初始化失败：${eventHandlerCreateCode}")
            return
        }
        console.info("[volc-rtc][android][room] created")
        val roomConfig = RTCRoomConfig(
            ChannelProfile.CHANNEL_PROFILE_COMMUNICATION,
            true,
            options.videoEnabled,
            true,
            options.videoEnabled
        )
        // A non-zero code means the request was refused at once; success arrives later through the
        // handlers.
        val joinCode = room!!.joinRoom(options.token, UserInfo(options.userId, ""), true, roomConfig)
        console.info("[volc-rtc][android][join-request] result=${joinCode}")
        if (joinCode != 0) {
            releaseRtc(false)
            notify("FAILED", "加入语音房间失败：${joinCode}")
            return
        }
        // The timeout is armed only if nothing has moved the state past JOINING since it was
        // emitted. After 15000 ms, that is 15 s, it releases the session and fails the join.
        if (currentState == "JOINING") {
            joinTimeout = setTimeout(fun() {
                joinTimeout = null
                if (currentState == "JOINING") {
                    releaseRtc(false)
                    notify("FAILED", "进入咨询房超时，请重试")
                }
            }, 15000)
        }
    } catch (e: Throwable) {
        // Any throwable, including a null dereference above, releases the session and reports
        // FAILED with the exception text.
        val detail = "$e"
        console.error("[volc-rtc][android][exception] ${detail}")
        releaseRtc(false)
        notify("FAILED", "Android RTC 异常：${detail}")
    }
}

/**
 * Called from both joinRoom and the view binders, so whichever of engine or views arrives second
 * performs the binding.
 */
fun bindLocalCanvas() {
    val localView = getLocalView()
    if (engine == null || localView == null || !videoEnabled) {
        return
    }
    engine!!.setLocalVideoCanvas(VideoCanvas(localView, 1))
}

/**
 * Also needs a non-empty remoteUserId, otherwise the call is a no-op.
 */
fun bindRemoteCanvas() {
    val remoteView = getRemoteView()
    if (engine == null || remoteView == null || remoteUserId.length <= 0 || !videoEnabled) {
        return
    }
    engine!!.setRemoteVideoCanvas(remoteUserId, VideoCanvas(remoteView, 1))
}

/**
 * Runs once per view pair: if views already exist, the call returns and the old views stay bound.
 * localVideoPrimary is reset so the thumbnail starts as the local view.
 */
fun bindVolcEngineRtcVideoViews(local: UniNativeViewElement, remote: UniNativeViewElement) {
    val activity = local.getAndroidActivity()
    if (activity == null || thumbnailView != null || primaryView != null) {
        return
    }
    localVideoPrimary = false
    thumbnailView = SurfaceView(activity)
    primaryView = SurfaceView(activity)
    // Lets the thumbnail surface draw above the primary surface.
    thumbnailView!!.setZOrderMediaOverlay(true)
    local.bindAndroidView(thumbnailView!!)
    remote.bindAndroidView(primaryView!!)
    val localView = getLocalView()
    if (localView != null) {
        // INVISIBLE keeps the view's layout space while hiding a disabled camera.
        localView.setVisibility(if (cameraEnabled) View.VISIBLE else View.INVISIBLE)
    }
    val remoteView = getRemoteView()
    if (remoteView != null) {
        remoteView.setVisibility(if (remoteCameraEnabled) View.VISIBLE else View.INVISIBLE)
    }
    bindLocalCanvas()
    bindRemoteCanvas()
}

/**
 * Returns if nothing changes or no views exist. Going from false to true puts local video on
 * primaryView and remote video on thumbnailView, then rebinds both canvases onto the swapped
 * surfaces.
 */
fun setVolcEngineRtcLocalVideoPrimary(localPrimary: Boolean) {
    if (localVideoPrimary == localPrimary || thumbnailView == null || primaryView == null) {
        return
    }
    localVideoPrimary = localPrimary
    val localView = getLocalView()
    if (localView != null) {
        localView.setVisibility(if (cameraEnabled) View.VISIBLE else View.INVISIBLE)
    }
    val remoteView = getRemoteView()
    if (remoteView != null) {
        remoteView.setVisibility(if (remoteCameraEnabled) View.VISIBLE else View.INVISIBLE)
    }
    bindLocalCanvas()
    bindRemoteCanvas()
}

fun releaseRtc(clearVideoViews: Boolean) {
    // Bumped first, so notifications already queued for the UI thread and callbacks from the old
    // handlers can be told apart from the next session.
    rtcGeneration++
    clearJoinTimeout()
    // The room is left and destroyed before the engine that created it is destroyed.
    if (room != null) {
        room!!.leaveRoom()
        room!!.destroy()
        room = null
    }
    if (engine != null) {
        engine!!.stopAudioCapture()
        engine!!.stopVideoCapture()
        RTCEngine.destroyRTCEngine()
        engine = null
    }
    roomEventHandler = null
    engineEventHandler = null
    // Views are dropped only on leave; a failed or repeated join keeps the page's bound views.
    if (clearVideoViews) {
        thumbnailView = null
        primaryView = null
        localVideoPrimary = false
    }
    remoteUserId = ""
    remoteCameraEnabled = true
    videoEnabled = false
    frontCamera = true
    // Always emits IDLE, even when no session existed.
    notify("IDLE", "")
}

fun leaveVolcEngineRtcRoom() {
    releaseRtc(true)
}

/**
 * With no engine the call is ignored and not remembered for the next join; the speaker setter
 * below behaves the same.
 */
fun setVolcEngineRtcMicrophoneMuted(muted: Boolean) {
    if (engine != null) {
        engine!!.muteAudioCapture(muted)
    }
}

fun setVolcEngineRtcSpeakerEnabled(enabled: Boolean) {
    if (engine != null) {
        engine!!.setAudioRoute(if (enabled) AudioRoute.AUDIO_ROUTE_SPEAKERPHONE else AudioRoute.AUDIO_ROUTE_EARPIECE)
    }
}

/**
 * Resolves at once if RECORD_AUDIO is already granted. Otherwise the first callback handles a
 * grant result and the second a denial. With no activity, it rejects without prompting.
 */
fun requestVolcEngineRtcMicrophonePermission(): UTSPromise<Unit> {
    return UTSPromise { resolve, reject ->
        val activity = UTSAndroid.getUniActivity()
        val permissions = _uA("android.permission.RECORD_AUDIO")
        if (activity == null) {
            reject(UTSError("无法获取麦克风授权页面"))
            return@UTSPromise
        }
        if (UTSAndroid.checkSystemPermissionGranted(activity, permissions)) {
            resolve(Unit)
            return@UTSPromise
        }
        UTSAndroid.requestSystemPermission(activity, permissions, fun(allGranted, granted){
            if (allGranted) {
                resolve(Unit)
            } else {
                reject(UTSError("请允许使用麦克风后再通话"))
            }
        }, fun(doNotAskAgain, denied){
            // doNotAskAgain chooses between the "denied, open settings" message and the plain request
            // message.
            val message = if (doNotAskAgain) "麦克风权限已被拒绝，请在系统设置中开启" else "请允许使用麦克风后再通话"
            reject(UTSError(message))
        })
    }
}

/**
 * Same flow as the microphone request, for CAMERA.
 */
fun requestVolcEngineRtcCameraPermission(): UTSPromise<Unit> {
    return UTSPromise { resolve, reject ->
        val activity = UTSAndroid.getUniActivity()
        val permissions = _uA("android.permission.CAMERA")
        if (activity == null) {
            reject(UTSError("无法获取相机授权页面"))
            return@UTSPromise
        }
        if (UTSAndroid.checkSystemPermissionGranted(activity, permissions)) {
            resolve(Unit)
            return@UTSPromise
        }
        UTSAndroid.requestSystemPermission(activity, permissions, fun(allGranted, granted){
            if (allGranted) {
                resolve(Unit)
            } else {
                reject(UTSError("请允许使用摄像头后再视频通话"))
            }
        }, fun(doNotAskAgain, denied){
            val message = if (doNotAskAgain) "摄像头权限已被拒绝，请在系统设置中开启" else "请允许使用摄像头后再视频通话"
            reject(UTSError(message))
        })
    }
}

/**
 * Ignored in audio-only sessions or without an engine. Disabling both hides the local view and
 * stops capture, rather than only muting.
 */
fun setVolcEngineRtcCameraEnabled(enabled: Boolean) {
    if (!videoEnabled || engine == null) {
        return
    }
    cameraEnabled = enabled
    val localView = getLocalView()
    if (localView != null) {
        localView.setVisibility(if (enabled) View.VISIBLE else View.INVISIBLE)
    }
    if (enabled) {
        engine!!.startVideoCapture()
    } else {
        engine!!.stopVideoCapture()
    }
}

/**
 * Toggles from the last requested side; releaseRtc resets it to front.
 */
fun switchVolcEngineRtcCamera() {
    if (!videoEnabled || engine == null) {
        return
    }
    frontCamera = !frontCamera
    engine!!.switchCamera(if (frontCamera) CameraId.CAMERA_ID_FRONT else CameraId.CAMERA_ID_BACK)
}

/**
 * The new listener is called at once, synchronously, with the stored state. Passing null removes
 * the listener.
 */
fun setVolcEngineRtcStateListener(listener: ((String, String) -> Unit)?) {
    stateListener = listener
    listener?.invoke(currentState, currentMessage)
}

fun getVolcEngineRtcSdkInfoByJs(): VolcEngineRtcSdkInfo {
    return getVolcEngineRtcSdkInfo()
}

fun getVolcEngineRtcStateByJs(): String {
    return getVolcEngineRtcState()
}

fun joinVolcEngineRtcRoomByJs(options: VolcEngineRtcJoinOptionsJSONObject) {
    joinVolcEngineRtcRoom(VolcEngineRtcJoinOptions(
        appId = options.appId,
        roomId = options.roomId,
        userId = options.userId,
        token = options.token,
        videoEnabled = options.videoEnabled
    ))
}

fun bindVolcEngineRtcVideoViewsByJs(local: UniNativeViewElement, remote: UniNativeViewElement) {
    bindVolcEngineRtcVideoViews(local, remote)
}

fun setVolcEngineRtcLocalVideoPrimaryByJs(localPrimary: Boolean) {
    setVolcEngineRtcLocalVideoPrimary(localPrimary)
}

fun leaveVolcEngineRtcRoomByJs() {
    leaveVolcEngineRtcRoom()
}

fun setVolcEngineRtcMicrophoneMutedByJs(muted: Boolean) {
    setVolcEngineRtcMicrophoneMuted(muted)
}

fun setVolcEngineRtcSpeakerEnabledByJs(enabled: Boolean) {
    setVolcEngineRtcSpeakerEnabled(enabled)
}

/**
 * Bridges the UTSPromise to a coroutine Deferred for the script layer.
 */
suspend fun requestVolcEngineRtcMicrophonePermissionByJs(): Deferred<Unit> {
    return requestVolcEngineRtcMicrophonePermission().toDeferred()
}

suspend fun requestVolcEngineRtcCameraPermissionByJs(): Deferred<Unit> {
    return requestVolcEngineRtcCameraPermission().toDeferred()
}

fun setVolcEngineRtcCameraEnabledByJs(enabled: Boolean) {
    setVolcEngineRtcCameraEnabled(enabled)
}

fun switchVolcEngineRtcCameraByJs() {
    switchVolcEngineRtcCamera()
}

fun setVolcEngineRtcStateListenerByJs(listener: UTSCallback?) {
    var function: ((String, String) -> Unit)? = null
    if (listener != null) {
        // Reuse the wrapper cached on the callback so the same JS function maps to one listener
        if (listener.fnJS == null) {
            listener.fnJS = fun(state: String, message: String) {
                listener.invoke(state, message)
            }
        }
        // The cached fnJS is cast back to the listener type that setVolcEngineRtcStateListener
        // expects.
        function = listener.fnJS as (String, String) -> Unit
    }
    setVolcEngineRtcStateListener(function)
}
