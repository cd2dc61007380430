/*
 * Runs one recording session at a time and reports each step to the single listener held for each
 * event. start checks permission, rates and format, starts MediaRecorder, then posts
 * stopOnDuration and, when frameSize is set, the readFrames poll. pause and resume keep remaining
 * in step, so only recorded time counts toward the limit. stop and MediaRecorder's error listener
 * both go through release, which cancels posted work, abandons focus and clears recorder, so a
 * non-null recorder marks a live session. A lasting focus loss ends the session; a transient one
 * pauses it, and regaining focus only reports the end, leaving it paused.
 */
package uts.sdk.modules.DCloudUniRecorder

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uO
import io.dcloud.uts.toLocaleLowerCase
import java.io.File
import java.io.RandomAccessFile

/** The encoding bit rates (bit/s) allowed at each supported sample rate (Hz). */
private val SAMPLE_RATE_BIT_RATES = mapOf(
	8000 to 16000..48000,
	11025 to 16000..48000,
	12000 to 24000..64000,
	16000 to 24000..96000,
	22050 to 32000..128000,
	24000 to 32000..128000,
	32000 to 48000..192000,
	44100 to 64000..320000,
	48000 to 64000..320000
)

/**
 * Delay in ms between reads of new file bytes for onFrameRecorded.
 */
private const val FRAME_POLL_MS = 100L

/**
 * Records from the microphone with MediaRecorder into an AAC (ADTS) file made by createFile,
 * holding audio focus while it records. Every event runs on the main Looper.
 */
open class RecorderManagerImpl : RecorderManager {
	private val handler = Handler(Looper.getMainLooper())
	private var recorder: MediaRecorder? = null
	private var audioManager: AudioManager? = null
	private var focusRequest: AudioFocusRequest? = null
	private var filePath = ""
	/**
	 * interrupted is set only when a transient focus loss did the pausing, so a focus gain reports
	 * an end just for those pauses.
	 */
	private var paused = false
	private var interrupted = false
	// Recording time left before the duration stops it, counted from resumedAt.
	private var remaining = 0L
	/**
	 * Uptime of the last start or resume; pauseRecording subtracts the time since then from
	 * remaining.
	 */
	private var resumedAt = 0L
	/**
	 * frameSize converted to bytes; 0 turns frame reading off.
	 */
	private var frameBytes = 0
	/**
	 * File offset of the first byte not yet handed to onFrameRecorded.
	 */
	private var frameOffset = 0L
	private val stopOnDuration = Runnable { stop() }
	private val readFrames = object : Runnable {
		override fun run() {
			deliverFrames(false)
			// Reposts itself, so polling goes on until release removes it.
			handler.postDelayed(this, FRAME_POLL_MS)
		}
	}
	private var startListener: ((Any) -> Unit)? = null
	private var pauseListener: ((Any) -> Unit)? = null
	private var resumeListener: ((Any) -> Unit)? = null
	private var stopListener: ((RecorderManagerOnStopResult) -> Unit)? = null
	private var frameRecordedListener: ((Any) -> Unit)? = null
	private var errorListener: ((IRecorderManagerFail) -> Unit)? = null
	private var interruptionBeginListener: ((Any) -> Unit)? = null
	private var interruptionEndListener: ((Any) -> Unit)? = null

	override fun start(options: RecorderManagerStartOptions) {
		// A second start while a session is live fails with 1107608 and leaves that session
		// running.
		if (recorder != null) return fail(1107608)
		val context = UTSAndroid.getAppContext()
		if (context == null || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			return fail(1107601)
		}
		// toInt truncates the number. With no options this is 8000 Hz at 48000 bit/s, the top of
		// the allowed 16000..48000. 44100 Hz at 48000 bit/s fails with 1107603, because it is
		// below 64000.
		val sampleRate = (options.sampleRate ?: 8000).toInt()
		val bitRates = SAMPLE_RATE_BIT_RATES[sampleRate] ?: return fail(1107602)
		val bitRate = (options.encodeBitRate ?: 48000).toInt()
		if (bitRate !in bitRates) return fail(1107603)
		val format = options.format ?: DEFAULT_FORMAT
		// Only aac passes, in any letter case.
		if (format.toLocaleLowerCase() != "aac") return fail(1107605)
		val path = createFile(format)
		val mediaRecorder = MediaRecorder(context)
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
			mediaRecorder.setAudioSamplingRate(sampleRate)
			mediaRecorder.setAudioChannels((options.numberOfChannels ?: 2).toInt())
			mediaRecorder.setAudioEncodingBitRate(bitRate)
			mediaRecorder.setOutputFile(path)
			// release runs before fail, so an error listener that calls start again finds no
			// recorder and can begin afresh.
			mediaRecorder.setOnErrorListener { _, _, _ ->
				release()
				fail(1107606)
			}
			mediaRecorder.prepare()
			mediaRecorder.start()
		} catch (e: Exception) {
			// This recorder never became the session's, so only it is released and the fields stay
			// as before.
			mediaRecorder.release()
			return fail(1107604)
		}
		// Session state is written only after MediaRecorder has started.
		recorder = mediaRecorder
		filePath = path
		paused = false
		interrupted = false
		remaining = (options.duration ?: DEFAULT_DURATION).toLong()
		resumedAt = SystemClock.uptimeMillis()
		// For example, duration 60000 stops the session 60 s from now, unless a pause removes this
		// post.
		handler.postDelayed(stopOnDuration, remaining)
		// frameSize is in KB, so 0.5 gives 512 bytes per frame.
		frameBytes = ((options.frameSize ?: 0).toDouble() * 1024).toInt()
		frameOffset = 0
		if (frameBytes > 0) handler.postDelayed(readFrames, FRAME_POLL_MS)
		val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
			.setOnAudioFocusChangeListener({ onAudioFocusChange(it) }, handler)
			.build()
		focusRequest = request
		audioManager = context.getSystemService(AudioManager::class.java)
		audioManager?.requestAudioFocus(request)
		// onStart fires last, once the session state is complete.
		startListener?.invoke(_uO())
	}

	override fun pause() {
		// Pausing with no session, or while already paused, does nothing and fires no event.
		if (recorder == null || paused) return
		pauseRecording()
		pauseListener?.invoke(_uO())
	}

	override fun resume() {
		val mediaRecorder = recorder
		// interrupted is left as it is, so a later focus gain still reports the interruption's
		// end.
		if (mediaRecorder == null || !paused) return
		mediaRecorder.resume()
		paused = false
		resumedAt = SystemClock.uptimeMillis()
		handler.postDelayed(stopOnDuration, remaining)
		resumeListener?.invoke(_uO())
	}

	override fun stop() {
		val mediaRecorder = recorder ?: return
		val stopped = try {
			// MediaRecorder.stop throws a RuntimeException when no valid audio was recorded, for
			// example right after start.
			mediaRecorder.stop()
			true
		} catch (e: RuntimeException) {
			false
		}
		// Released whether or not stop worked, so the recorder and audio focus are given up in
		// both cases.
		release()
		if (!stopped) return fail(1107606)
		// Runs after release; filePath is kept, so the final read sees the finished file.
		if (frameBytes > 0) deliverFrames(true)
		stopListener?.invoke(RecorderManagerOnStopResult(filePath))
	}

	private fun pauseRecording() {
		// Both callers check recorder first, so !! does not throw here.
		recorder!!.pause()
		paused = true
		// For example, with remaining 60000, resumed at uptime 1000 and paused at 21000, remaining
		// becomes 40000.
		remaining -= SystemClock.uptimeMillis() - resumedAt
		handler.removeCallbacks(stopOnDuration)
	}

	private fun release() {
		handler.removeCallbacks(stopOnDuration)
		handler.removeCallbacks(readFrames)
		focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
		recorder?.release()
		recorder = null
	}

	private fun fail(code: Number) {
		errorListener?.invoke(RecorderManagerFailImpl(code))
	}

	/** A transient loss pauses the recording until focus comes back; a lasting loss ends it. */
	private fun onAudioFocusChange(change: Int) {
		when (change) {
			AudioManager.AUDIOFOCUS_LOSS -> {
				// stop's own events come first, then error 1107607; with no session, only the
				// error fires.
				stop()
				fail(1107607)
			}
			// A pause the caller made is not marked interrupted.
			AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (recorder != null && !paused) {
				pauseRecording()
				interrupted = true
				interruptionBeginListener?.invoke(_uO())
			}
			AudioManager.AUDIOFOCUS_GAIN -> if (interrupted) {
				interrupted = false
				interruptionEndListener?.invoke(_uO())
			}
		}
	}

	/** Hands on the bytes written since the last frame, frameBytes at a time; at stop, the rest. */
	private fun deliverFrames(atStop: Boolean) {
		val file = File(filePath)
		// A missing file gives no bytes, so at stop the last frame is empty.
		val bytes = if (!file.isFile) ByteArray(0) else RandomAccessFile(file, "r").use {
			it.seek(frameOffset)
			ByteArray((it.length() - frameOffset).toInt()).apply { it.readFully(this) }
		}
		var start = 0
		// For example, with frameBytes 1024 and 2500 new bytes, two frames go out, frameOffset
		// grows by 2048, and 452 bytes wait for the next read.
		while (bytes.size - start >= frameBytes) {
			frameRecordedListener?.invoke(_uO("frameBuffer" to bytes.copyOfRange(start, start + frameBytes), "isLastFrame" to false))
			start += frameBytes
		}
		frameOffset += start
		if (atStop) {
			// The remainder, possibly empty, goes out with isLastFrame true.
			frameRecordedListener?.invoke(_uO("frameBuffer" to bytes.copyOfRange(start, bytes.size), "isLastFrame" to true))
		}
	}

	override fun onStart(listener: (result: Any) -> Unit) {
		startListener = listener
	}

	override fun offStart() {
		startListener = null
	}

	override fun onPause(listener: (result: Any) -> Unit) {
		pauseListener = listener
	}

	override fun offPause() {
		pauseListener = null
	}

	override fun onResume(listener: (result: Any) -> Unit) {
		resumeListener = listener
	}

	override fun offResume() {
		resumeListener = null
	}

	override fun onStop(listener: (result: RecorderManagerOnStopResult) -> Unit) {
		stopListener = listener
	}

	override fun offStop() {
		stopListener = null
	}

	override fun onFrameRecorded(listener: (result: Any) -> Unit) {
		frameRecordedListener = listener
	}

	override fun offFrameRecorded() {
		frameRecordedListener = null
	}

	override fun onError(listener: (result: IRecorderManagerFail) -> Unit) {
		errorListener = listener
	}

	override fun offError() {
		errorListener = null
	}

	override fun onInterruptionBegin(listener: (result: Any) -> Unit) {
		interruptionBeginListener = listener
	}

	override fun offInterruptionBegin() {
		interruptionBeginListener = null
	}

	override fun onInterruptionEnd(listener: (result: Any) -> Unit) {
		interruptionEndListener = listener
	}

	override fun offInterruptionEnd() {
		interruptionEndListener = null
	}
}
