/*
 * Options for a long vibration: three optional callbacks, each null by default. success receives a
 * VibrateLongSuccess, fail receives an IVibrateLongFail, and complete receives any result.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.UTSObject

open class VibrateLongOptions(
    open var success: ((result: VibrateLongSuccess) -> Unit)? = null,
    open var fail: ((result: IVibrateLongFail) -> Unit)? = null,
    open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
