/*
 * Failure result for a long vibration: a UniError built from an error code, with the message
 * looked up in VibrateUniErrors, or an empty message when the code has no entry.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.UniError

open class VibrateLongFailImpl(errCode: Number) :
    UniError(VibrateUniErrorSubject, errCode, VibrateUniErrors.get(errCode) ?: ""), IVibrateLongFail
