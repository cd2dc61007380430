/*
 * Script-side start options with the same fields as RecorderManagerStartOptions, each unset by
 * default.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.UTSJSONObject

open class RecorderManagerStartOptionsJSONObject : UTSJSONObject() {
	var duration: Number? = null
	var sampleRate: Number? = null
	var numberOfChannels: Number? = null
	var encodeBitRate: Number? = null
	var format: String? = null
	var frameSize: Number? = null
}
