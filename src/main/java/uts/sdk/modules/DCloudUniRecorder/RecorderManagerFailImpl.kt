/*
 * A recorder error whose message is looked up from its code, or empty when the code is unknown.
 */
package uts.sdk.modules.DCloudUniRecorder

import io.dcloud.uts.UniError

open class RecorderManagerFailImpl(errCode: Number) :
	UniError(RecorderManagerUniErrorSubject, errCode, RecorderManagerUniErrors.get(errCode) ?: ""), IRecorderManagerFail
