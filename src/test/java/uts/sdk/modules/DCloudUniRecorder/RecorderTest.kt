/*
 * Drives the recorder module under Robolectric through its JavaScript proxy. Each listener call is
 * logged as a string in events, so tests can compare what was reported and in what order. attach
 * resets the shared recordManager and subscribes all seven listeners. Each test then grants or
 * withholds the microphone permission, calls start, pause, resume and stop, and advances the main
 * Looper's clock so timed work runs. Failures arrive through the error listener with a code and
 * message, and stop results carry the recorded file's path.
 */
package uts.sdk.modules.DCloudUniRecorder

import android.Manifest
import android.app.Application
import android.media.AudioManager
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    private lateinit var proxy: RecorderManagerByJsProxy

    /**
     * Formats each result by its kind: a failure as name:code message, a stop result as name:path,
     * and anything else as the bare name. This lets one list hold every listener's output in
     * arrival order.
     */
    private fun record(name: String) = UTSCallback { args ->
        val result = args[0]
        events.add(when (result) {
            is IRecorderManagerFail -> "$name:${result.errCode} ${result.errMsg}"
            is RecorderManagerOnStopResult -> "$name:${result.tempFilePath}"
            else -> name
        })
    }

    /**
     * Every field defaults to null, so options() with no arguments sets no recording choice at
     * all.
     */
    private fun options(sampleRate: Number? = null, encodeBitRate: Number? = null, format: String? = null, duration: Number? = null, frameSize: Number? = null) =
        RecorderManagerStartOptionsJSONObject().also {
            it.sampleRate = sampleRate
            it.encodeBitRate = encodeBitRate
            it.format = format
            it.duration = duration
            it.frameSize = frameSize
        }

    @Before
    fun attach() {
        UTSAndroid.attach(app, null, "__UNI__TEST")
        // recordManager is top-level state that outlives a single test, so it is cleared and each
        // test starts without the manager an earlier test created.
        recordManager = null
        proxy = UTSBridge.getJavaScriptClassInstance(getRecorderManagerByJs()) as RecorderManagerByJsProxy
        // Each listener logs under its own name; begin and end stand for the start and end of an
        // interruption.
        for ((name, on) in listOf<Pair<String, (UTSCallback) -> Unit>>(
            "start" to proxy::onStartByJs, "pause" to proxy::onPauseByJs, "resume" to proxy::onResumeByJs,
            "stop" to proxy::onStopByJs, "error" to proxy::onErrorByJs,
            "begin" to proxy::onInterruptionBeginByJs, "end" to proxy::onInterruptionEndByJs)) {
            on(record(name))
        }
    }

    @Test
    fun recordingStartsAndStopsIntoAnAacFileInTheCache() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        proxy.startByJs(options())
        proxy.stopByJs()
        assertEquals("start", events[0])
        val path = events[1].removePrefix("stop:")
        // The path must sit in the app cache under uni-recorder and end in .aac. If it doesn't,
        // the path itself becomes the assertion message.
        assertTrue(path, path.startsWith(app.cacheDir.path + "/uni-recorder/") && path.endsWith(".aac"))
        // Exactly two events: stopping reports no error alongside its result.
        assertEquals(2, events.size)
    }

    @Test
    fun pauseAndResumeAreReportedAndOffRemovesAListener() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        proxy.startByJs(options())
        proxy.pauseByJs()
        proxy.resumeByJs()
        // The stop listener is removed before stopping, so stop adds nothing and the list ends at
        // resume.
        proxy.offStopByJs()
        proxy.stopByJs()
        assertEquals(listOf("start", "pause", "resume"), events)
    }

    @Test
    fun badStartsReportTheirErrors() {
        // The permission is not granted yet, so this first start fails with 1107601.
        proxy.startByJs(options())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // From here on the permission is held, so each failure below comes from the options alone.
        // 9000 Hz is not an accepted sample rate.
        proxy.startByJs(options(sampleRate = 9000))
        // 44100 Hz is accepted, but 48000 bit/s is not a bitrate allowed with it, which gives
        // 1107603.
        proxy.startByJs(options(sampleRate = 44100, encodeBitRate = 48000))
        proxy.startByJs(options(format = "mp3"))
        // Upper-case AAC is accepted together with 44100 Hz at 64000 bit/s, so this start
        // succeeds.
        proxy.startByJs(options(sampleRate = 44100, encodeBitRate = 64000, format = "AAC"))
        proxy.startByJs(options())
        // Every error arrives through the error listener, in the order of the calls. The final
        // start, made while already recording, gives 1107608.
        assertEquals(listOf(
            "error:1107601 No microphone permissions.",
            "error:1107602 This sample rate is not supported.",
            "error:1107603 The sample rate does not match the encoding bitrate.",
            "error:1107605 This audio format is not supported.",
            "start",
            "error:1107608 Audio is recording."), events)
    }

    @Test
    fun durationStopsTheRecordingAndPausesDoNotCount() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A 1000 ms limit that is counted only while recording.
        proxy.startByJs(options(duration = 1000))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        proxy.pauseByJs()
        // 5000 ms paused is far past the limit, yet nothing stops, because paused time does not
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
        proxy.resumeByJs()
        // 400 + 599 = 999 ms of recording, one short of the limit, so nothing has stopped yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599))
        assertEquals(listOf("start", "pause", "resume"), events)
        // The last millisecond brings recording time to 1000 ms, and stop is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(events.last().startsWith("stop:"))
    }

    @Test
    fun audioFocusLossInterruptsTheRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        proxy.startByJs(options())
        // The recorder requested audio focus when it started. The test takes that request's
        // listener and drives it directly.
        val focus = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        // A transient loss reports begin, and the gain that follows reports end.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        // A permanent loss first stops the recording, then reports error 1107607.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        assertEquals(listOf("start", "begin", "end"), events.subList(0, 3))
        assertTrue(events[3].startsWith("stop:"))
        assertEquals("error:1107607 Audio interrupted.", events[4])
    }

    @Test
    fun recordedBytesArriveInFrames() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val frames = ArrayList<String>()
        // Records each frame as its byte count and its last-frame flag.
        proxy.onFrameRecordedByJs(UTSCallback { args ->
            val frame = args[0] as UTSJSONObject
            frames.add("${(frame["frameBuffer"] as ByteArray).size} ${frame["isLastFrame"]}")
        })
        // In this test, frameSize 1 gives frames of 1024 bytes.
        proxy.startByJs(options(frameSize = 1))
        // Reads the recorder's private filePath field by reflection, because the test must write
        // into the file the recording uses.
        val path = RecorderManagerImpl::class.java.getDeclaredField("filePath").apply { isAccessible = true }.get(recordManager) as String
        // The device's part: the recorder writes encoded audio into the file.
        File(path).writeBytes(ByteArray(2500))
        // 100 ms lets the module read what the file holds. 2500 bytes give two whole 1024-byte
        // frames (2048 bytes), and the rest waits because it does not fill a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("1024 false", "1024 false"), frames)
        proxy.stopByJs()
        // Stopping sends the 452 leftover bytes, 2500 minus 2048, flagged as the last frame.
        assertEquals("452 true", frames.last())
    }
}
