/*
 * Adapts JavaScript-side calls to a RecorderManager. Start options arrive as a JSON-style object
 * and are copied into a RecorderManagerStartOptions. Each on* method turns the UTSCallback into a
 * Kotlin function and passes it to the matching listener registration. Each off* method and the
 * pause, resume and stop calls forward straight to the wrapped instance.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.UTSCallback

open class RecorderManagerByJsProxy {
	open lateinit var __instance: RecorderManager
	constructor(ins: RecorderManager) {
		this.__instance = ins
	}
	open fun startByJs(options: RecorderManagerStartOptionsJSONObject) {
		// The six fields are copied one for one, so any field added to the JSON options is ignored
		// until it is listed here.
		return this.__instance.start(
		RecorderManagerStartOptions(
		duration=options.duration,
		sampleRate=options.sampleRate,
		numberOfChannels=options.numberOfChannels,
		encodeBitRate=options.encodeBitRate,
		format=options.format,
		frameSize=options.frameSize)
	)
	}
	open fun pauseByJs() {
		return this.__instance.pause()
	}
	open fun resumeByJs() {
		return this.__instance.resume()
	}
	open fun stopByJs() {
		return this.__instance.stop()
	}
	open fun onStartByJs(options: UTSCallback) {
		return this.__instance.onStart(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			// The new function forwards the start result unchanged to the JavaScript callback
			// through invoke.
			options.fnJS = fun(result: Any) {
				options.invoke(result)
			}
			options.fnJS
		}) as (result: Any) -> Unit)
	}
	/**
	 * Takes no argument, so it removes whatever start listeners the wrapped manager holds, not one
	 * chosen callback.
	 */
	open fun offStartByJs() {
		return this.__instance.offStart()
	}
	open fun onPauseByJs(options: UTSCallback) {
		return this.__instance.onPause(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			options.fnJS = fun(result: Any) {
				options.invoke(result)
			}
			options.fnJS
		}) as (result: Any) -> Unit)
	}
	open fun offPauseByJs() {
		return this.__instance.offPause()
	}
	open fun onStopByJs(options: UTSCallback) {
		return this.__instance.onStop(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			// The stop listener is cast to take a RecorderManagerOnStopResult instead of Any,
			// matching what onStop expects.
			options.fnJS = fun(res: RecorderManagerOnStopResult) {
				options.invoke(res)
			}
			options.fnJS
		}) as (result: RecorderManagerOnStopResult) -> Unit)
	}
	open fun offStopByJs() {
		return this.__instance.offStop()
	}
	open fun onFrameRecordedByJs(options: UTSCallback) {
		return this.__instance.onFrameRecorded(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			// Frame data is forwarded to JavaScript as received, with no conversion here.
			options.fnJS = fun(res: Any) {
				options.invoke(res)
			}
			options.fnJS
		}) as (result: Any) -> Unit)
	}
	open fun offFrameRecordedByJs() {
		return this.__instance.offFrameRecorded()
	}
	open fun onErrorByJs(options: UTSCallback) {
		return this.__instance.onError(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			// Error listeners receive an IRecorderManagerFail, which is passed to JavaScript
			// unchanged.
			options.fnJS = fun(fail: IRecorderManagerFail) {
				options.invoke(fail)
			}
			options.fnJS
		}) as (result: IRecorderManagerFail) -> Unit)
	}
	open fun offErrorByJs() {
		return this.__instance.offError()
	}
	open fun onResumeByJs(options: UTSCallback) {
		return this.__instance.onResume(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			options.fnJS = fun(result: Any) {
				options.invoke(result)
			}
			options.fnJS
		}) as (result: Any) -> Unit)
	}
	open fun offResumeByJs() {
		return this.__instance.offResume()
	}
	open fun onInterruptionBeginByJs(options: UTSCallback) {
		return this.__instance.onInterruptionBegin(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			// Interruption begin and end listeners use the same cached-wrapper pattern as the
			// other on* methods.
			options.fnJS = fun(result: Any) {
				options.invoke(result)
			}
			options.fnJS
		}) as (result: Any) -> Unit)
	}
	open fun offInterruptionBeginByJs() {
		return this.__instance.offInterruptionBegin()
	}
	open fun onInterruptionEndByJs(options: UTSCallback) {
		return this.__instance.onInterruptionEnd(
		(if (options.fnJS != null) {
			options.fnJS
		} else {
			options.fnJS = fun(result: Any) {
				options.invoke(result)
			}
			options.fnJS
		}) as (result: Any) -> Unit)
	}
	/**
	 * Like the other off* methods, this forwards with no callback, so the wrapped manager decides
	 * what is removed.
	 */
	open fun offInterruptionEndByJs() {
		return this.__instance.offInterruptionEnd()
	}
}
