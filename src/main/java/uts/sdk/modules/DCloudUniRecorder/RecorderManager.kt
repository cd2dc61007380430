/*
 * Declares a recording session's controls: start with its options, then pause, resume and stop.
 * Each event has an on/off pair; stop listeners get the result holding the file path, and error
 * listeners get an IRecorderManagerFail.
 */
package uts.sdk.modules.DCloudUniRecorder

/**
 * One listener per event: each on... replaces that event's listener, each off... removes it.
 */
interface RecorderManager {
	fun start(options: RecorderManagerStartOptions)
	fun pause()
	fun resume()
	fun stop()
	fun onStart(listener: (result: Any) -> Unit)
	fun offStart()
	fun onPause(listener: (result: Any) -> Unit)
	fun offPause()
	fun onResume(listener: (result: Any) -> Unit)
	fun offResume()
	fun onStop(listener: (result: RecorderManagerOnStopResult) -> Unit)
	fun offStop()
	fun onFrameRecorded(listener: (result: Any) -> Unit)
	fun offFrameRecorded()
	fun onError(listener: (result: IRecorderManagerFail) -> Unit)
	fun offError()
	fun onInterruptionBegin(listener: (result: Any) -> Unit)
	fun offInterruptionBegin()
	fun onInterruptionEnd(listener: (result: Any) -> Unit)
	fun offInterruptionEnd()
}
