/*
 * Hands out one shared recorder manager, created on first request and kept in recordManager. It
 * also holds the default duration and format, the uni-recorder error codes with their messages,
 * and the builder for output file paths. getRecorderManagerByJs wraps that shared manager in a JS
 * proxy and returns the bridge's integer handle.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts._uA
import io.dcloud.uts.toLocaleLowerCase
import io.dcloud.uts.toString
import java.io.File

/**
 * 获取录音管理器对象
 */
val getRecorderManager: () -> RecorderManager = fun(): RecorderManager {
	// The first call creates the manager, and every later call returns that same instance.
	if (recordManager == null) {
		recordManager = RecorderManagerImpl()
	}
	return recordManager!!
}

val DEFAULT_DURATION: Number = 60000

val DEFAULT_FORMAT = "aac"

val RecorderManagerUniErrorSubject = "uni-recorder"

var recordManager : RecorderManagerImpl? = null

val RecorderManagerUniErrors : Map<Number, String> = Map<Number, String>(_uA(
	_uA(
		1107601,
		"No microphone permissions."
	),
	_uA(
		1107602,
		"This sample rate is not supported."
	),
	_uA(
		1107603,
		"The sample rate does not match the encoding bitrate."
	),
	_uA(
		1107604,
		"Failed to start."
	),
	_uA(
		1107605,
		"This audio format is not supported."
	),
	_uA(
		1107606,
		"Other errors."
	),
	_uA(
		1107607,
		"Audio interrupted."
	),
	_uA(
		1107608,
		"Audio is recording."
	)))

fun createFile(format : String) : String {
	// Output files go under a "uni-recorder" folder in the app cache directory, which is created
	// on demand.
	val recordFile = File(UTSAndroid.getAppCachePath(), "uni-recorder/")
	if (!recordFile.exists()) {
		recordFile.mkdirs()
	}
	// The name is the current millisecond timestamp in base 10 plus the lowercased format, so
	// format "AAC" at time 1234 gives "1234.aac".
	val file = Date.now().toString(10) + "." + format.toLocaleLowerCase()
	return recordFile.path + "/" + file
}

fun getRecorderManagerByJs(): Int {
	// Each call registers a new proxy, but all proxies wrap the same shared manager.
	return UTSBridge.registerJavaScriptClassInstance(RecorderManagerByJsProxy(getRecorderManager()))
}
