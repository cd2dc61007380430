package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.UTSObject

/**
 * Unset fields take the defaults: DEFAULT_DURATION ms, 8000 Hz, 2 channels, 48000 bit/s,
 * DEFAULT_FORMAT, and no frames.
 */
open class RecorderManagerStartOptions(
	open var duration: Number? = null,
	open var sampleRate: Number? = null,
	open var numberOfChannels: Number? = null,
	open var encodeBitRate: Number? = null,
	open var format: String? = null,
	/** Frame size in KB for onFrameRecorded. */
	open var frameSize: Number? = null,
) : UTSObject()
