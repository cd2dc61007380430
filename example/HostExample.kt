// The host's part and no more: under Robolectric it starts an Activity, hands the runtime stand-in
// its context, Activity and app id, and calls each module's entry point once, printing what comes
// back. Not a test: it asserts nothing. Run it with: mvn -B -Pexample test
package example

import android.Manifest
import android.app.Activity
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.telephony.TelephonyManager
import com.bytedance.realx.video.AndroidMediaCodecList
import com.bytedance.realx.video.RXVideoCodecStandard
import io.dcloud.uts.IUniError
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodecList
import uts.sdk.modules.DCloudUniRecorder.RecorderManagerByJsProxy
import uts.sdk.modules.DCloudUniRecorder.RecorderManagerStartOptionsJSONObject
import uts.sdk.modules.DCloudUniRecorder.getRecorderManagerByJs
import uts.sdk.modules.DCloudUniShare.ShareOptions
import uts.sdk.modules.DCloudUniShare.ShareOptionsJSONObject
import uts.sdk.modules.DCloudUniShare.UniShareProvider
import uts.sdk.modules.DCloudUniShare.shareByJs
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerByJsProxy
import uts.sdk.modules.DCloudUniVerify.UniVerifyManagerPreLoginOptionsJSONObject
import uts.sdk.modules.DCloudUniVerify.getUniVerifyManagerByJs
import uts.sdk.modules.DCloudUniVibrate.VibrateShortOptionsJSONObject
import uts.sdk.modules.DCloudUniVibrate.vibrateShortByJs
import uts.sdk.modules.utsVolcengineRtc.VolcEngineRtcJoinOptionsJSONObject
import uts.sdk.modules.utsVolcengineRtc.getVolcEngineRtcStateByJs
import uts.sdk.modules.utsVolcengineRtc.joinVolcEngineRtcRoomByJs
import uts.sdk.modules.utsVolcengineRtc.leaveVolcEngineRtcRoomByJs
import uts.sdk.modules.utsVolcengineRtc.setVolcEngineRtcStateListenerByJs

/**
 * The Robolectric runner supplies a shadowed Android framework, so the Activity, system services
 * and main Looper used below exist on a plain JVM.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /** A script callback that prints what it is given. */
    private fun show(label: String) = UTSCallback { args ->
        println("[$label] " + args.joinToString(" ") { if (it is IUniError) "fail ${it.errCode} ${it.errMsg}" else JSON.stringify(it) })
    }

    /**
     * The steps share one main Looper and run in order; the permission grant and the attach call
     * come before any module call.
     */
    @Test
    fun run() {
        // The device: one hardware H.264 encoder, a SIM card, and the user granting the microphone.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.qcom.video.encoder.avc").setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420SemiPlanar)).build()).build())
        // setup() takes the Activity through its create, start and resume steps before get()
        // returns it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Through the shadow, the run decides what TelephonyManager reports: a ready SIM with a
        // line number and an operator.
        val sim = shadowOf(activity.getSystemService(TelephonyManager::class.java))
        sim.setSimState(TelephonyManager.SIM_STATE_READY)
        sim.setLine1Number("+8613900001111")
        sim.setSimOperator("46001")
        sim.setSimOperatorName("中国联通")
        // RecorderManagerImpl.start checks RECORD_AUDIO on the app context and fails with 1107601
        // when it is missing, so this grant must come before startByJs.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

        // The host runtime: its context, Activity, app id and the app's share provider.
        UTSAndroid.attach(activity.application, activity, "__UNI__EXAMPLE")
        // This provider only ever calls success, with text built from title and href; it calls
        // neither fail nor complete.
        UTSAndroid.registerProvider("share", "weixin", object : UniShareProvider {
            override fun share(options: ShareOptions) {
                options.success?.invoke("shared \"${options.title}\" to ${options.href}")
            }
        })

        // complete is left unset, so the wrapper in vibrateShortByJs skips it; success and fail
        // share one printer with the same label.
        vibrateShortByJs(VibrateShortOptionsJSONObject().apply { type = "medium"; success = show("vibrate"); fail = show("vibrate") })

        // The cast throws ClassCastException if the bridge returns any other type.
        val recorder = UTSBridge.getJavaScriptClassInstance(getRecorderManagerByJs()) as RecorderManagerByJsProxy
        // Listeners go in before start, so the start event reaches the printer; each on... call
        // replaces any earlier listener for that event.
        recorder.onStartByJs(show("recorder start"))
        recorder.onStopByJs(show("recorder stop"))
        recorder.onErrorByJs(show("recorder error"))
        // At 16000 Hz the allowed range is 24000..96000 bit/s, so 48000 passes the check;
        // frameSize stays unset, so no frames are read.
        recorder.startByJs(RecorderManagerStartOptionsJSONObject().apply { sampleRate = 16000; encodeBitRate = 48000 })
        recorder.stopByJs()

        shareByJs(ShareOptionsJSONObject().apply { title = "Hello"; href = "https://example.com"; success = show("share"); fail = show("share") })

        val verify = UTSBridge.getJavaScriptClassInstance(getUniVerifyManagerByJs()) as UniVerifyManagerByJsProxy
        // Only complete sets this, and the pre-login callback calls complete after success and
        // after fail alike, so the wait ends either way.
        var answered = false
        verify.preLoginByJs(UniVerifyManagerPreLoginOptionsJSONObject().apply {
            success = show("verify preLogin"); fail = show("verify preLogin"); complete = UTSCallback { answered = true }
        })
        // The host's main loop: pre-login answers there once its permission check (a request) is back.
        while (!answered) {
            Thread.sleep(10)
            // Runs the tasks queued on the main Looper, where the answer is delivered; the sleep
            // gives other threads time between rounds.
            ShadowLooper.idleMainLooper()
        }
        println("[verify] isPreLoginValid " + verify.isPreLoginValidByJs())

        // Set before the join so that the state change the join causes reaches the printer.
        setVolcEngineRtcStateListenerByJs(show("call state"))
        joinVolcEngineRtcRoomByJs(VolcEngineRtcJoinOptionsJSONObject().apply {
            appId = "0123456789abcdef01234567"; roomId = "room1"; userId = "user1"; token = "token1"
        })
        // Runs what the join queued on the main Looper before the state is read.
        ShadowLooper.idleMainLooper()
        println("[call] state " + getVolcEngineRtcStateByJs())
        leaveVolcEngineRtcRoomByJs()

        // The one codec registered above offers COLOR_FormatYUV420SemiPlanar, the second entry of
        // MediaCodecUtils.ENCODER_COLOR_FORMATS, so selectColorFormat would pick it; encoder is
        // null when nothing matches, hence encoder?.name.
        val encoder = AndroidMediaCodecList.findEncoderForType(RXVideoCodecStandard.H264, 1000)
        val descs = AndroidMediaCodecList.getSupportedEncoderCodecDesc().joinToString { "${it.standard} ${it.profile}" }
        println("[codec] H.264 encoder ${encoder?.name}; encoder descriptions: $descs")
    }
}
