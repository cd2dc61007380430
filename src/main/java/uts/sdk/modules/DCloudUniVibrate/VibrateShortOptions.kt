/*
 * Options for a short vibration. type names the strength that VibrateNative maps to an amplitude:
 * heavy, medium, light, or otherwise the default. The success, fail and complete callbacks are
 * optional.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.UTSObject

open class VibrateShortOptions(
    open var type: String,
    open var success: ((result: VibrateShortSuccess) -> Unit)? = null,
    open var fail: ((result: IVibrateShortFail) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
