/*
 * What onStop receives: the path of the recorded file.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.UTSObject

open class RecorderManagerOnStopResult(
	open var tempFilePath: String,
) : UTSObject()
