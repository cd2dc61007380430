/*
 * Drives the RTC call module under Robolectric through its JS-facing functions and logs each state
 * report into states. attach leaves any room an earlier test joined, registers the state listener,
 * and clears whatever setup reported, so each test sees only its own states. join starts a call
 * and idles the main Looper so the room's answer arrives. Tests also read the module's top-level
 * engine, room, views and event handler directly to check canvases and teardown, and query the
 * AudioManager for mode, speaker and microphone.
 */
package uts.sdk.modules.utsVolcengineRtc

import android.Manifest
import android.app.Activity
import android.media.AudioManager
import android.view.View
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.data.StreamInfo
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler
import io.dcloud.uniappxv.runtime.UniNativeViewElement
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VolcEngineRtcTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val states = ArrayList<String>()

    @Before
    fun attach() {
        UTSAndroid.attach(activity.application, activity, "__UNI__TEST")
        // Leaving first resets top-level state that would otherwise carry over from the previous
        // test.
        leaveVolcEngineRtcRoomByJs()
        // The state and its detail are joined by a space. trim drops the trailing space when the
        // detail is empty, so a plain state logs as just its name.
        setVolcEngineRtcStateListenerByJs(UTSCallback { states.add("${it[0]} ${it[1]}".trim()) })
        states.clear()
    }

    /**
     * The default appId has 24 characters, which the module accepts; badCredentialsFail uses 23.
     */
    private fun join(appId: String = "a".repeat(24), video: Boolean = false, beforeAnswer: () -> Unit = {}) {
        joinVolcEngineRtcRoomByJs(VolcEngineRtcJoinOptionsJSONObject().apply {
            this.appId = appId
            roomId = "room1"
            userId = "user1"
            token = "token1"
            videoEnabled = video
        })
        // Runs after the join has started but before the Looper idles, so a test can change the
        // room before it answers.
        beforeAnswer()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun joinReportsJoiningThenJoined() {
        join()
        assertEquals(listOf("IDLE", "JOINING", "JOINED"), states)
        assertEquals("JOINED", getVolcEngineRtcStateByJs())
    }

    @Test
    fun badCredentialsFail() {
        join(appId = "a".repeat(23))
        // The bad appId fails straight after IDLE, without JOINING, and leaves no engine behind.
        assertEquals(listOf("IDLE", "FAILED 通话凭证无效"), states)
        assertNull(engine)
    }

    @Test
    fun unansweredJoinFailsAfter15sAndStopsTheCall() {
        // The room never confirms the join.
        join { room!!.setRTCRoomEventHandler(object : IRTCRoomEventHandler {
            override fun onRoomStateChanged(roomId: String, userId: String, state: Int, extraInfo: String) {}
            override fun onUserJoined(userInfo: UserInfo) {}
            override fun onUserLeave(userId: String, reason: Int) {}
        }) }
        // 15 seconds of Looper time reach the join timeout. The call falls back to IDLE and then
        // reports the timeout as FAILED.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertEquals(listOf("IDLE", "JOINING", "IDLE", "FAILED 进入咨询房超时，请重试"), states)
        assertNull(engine)
        assertNull(room)
        // Stopping the call also puts the audio mode back to normal.
        assertEquals(AudioManager.MODE_NORMAL, activity.getSystemService(AudioManager::class.java)!!.mode)
    }

    @Test
    fun viewsSwapAndFollowTheRemoteCamera() {
        join(video = true)
        val local = UniNativeViewElement(activity)
        val remote = UniNativeViewElement(activity)
        bindVolcEngineRtcVideoViewsByJs(local, remote)
        // Each bound element holds one render view: the local element's becomes the thumbnail and
        // the remote element's the primary.
        val thumbnail = local.container!!.getChildAt(0)
        val primary = remote.container!!.getChildAt(0)
        // At first the local camera renders into the thumbnail.
        assertSame(thumbnail, engine!!.localCanvas!!.renderView)
        // Making local video primary moves the local canvas into the primary view.
        setVolcEngineRtcLocalVideoPrimaryByJs(true)
        assertSame(primary, engine!!.localCanvas!!.renderView)

        engineEventHandler!!.onUserStartVideoCapture("peer", StreamInfo())
        // With the swap in place, a peer that turns its camera on renders into the thumbnail.
        assertSame(thumbnail, engine!!.remoteCanvases["peer"]!!.renderView)
        engineEventHandler!!.onUserStopVideoCapture("peer", StreamInfo())
        // When the camera turns off, the thumbnail is hidden with INVISIBLE, which keeps its
        // layout space.
        assertEquals(View.INVISIBLE, thumbnail.visibility)
        assertEquals(listOf("PEER_JOINED CAMERA_ON", "PEER_JOINED CAMERA_OFF"), states.takeLast(2))

        leaveVolcEngineRtcRoomByJs()
        assertEquals("IDLE", states.last())
        // Leaving releases both views.
        assertNull(thumbnailView)
        assertNull(primaryView)
    }

    @Test
    fun microphoneMuteAndSpeakerReachAudioManager() {
        join()
        val audio = activity.getSystemService(AudioManager::class.java)!!
        // Joining turns the speakerphone on.
        assertTrue(audio.isSpeakerphoneOn)
        setVolcEngineRtcMicrophoneMutedByJs(true)
        setVolcEngineRtcSpeakerEnabledByJs(false)
        assertTrue(audio.isMicrophoneMute)
        assertFalse(audio.isSpeakerphoneOn)
    }

    @Test
    fun microphonePermissionFollowsTheGrant() {
        // Holds null when the permission is granted, or the UTSError message when the await
        // throws.
        val denied = try {
            runBlocking { requestVolcEngineRtcMicrophonePermissionByJs().await() }
            null
        } catch (e: UTSError) {
            e.message
        }
        // Without the grant, the await throws with this message.
        assertEquals("麦克风权限已被拒绝，请在系统设置中开启", denied)
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // After the grant, the same call completes without throwing.
        runBlocking { requestVolcEngineRtcMicrophonePermissionByJs().await() }
    }
}
