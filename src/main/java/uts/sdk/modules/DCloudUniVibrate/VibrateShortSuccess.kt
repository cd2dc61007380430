/*
 * Success result of a short vibration, which carries only its message.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.UTSObject

open class VibrateShortSuccess(open var errMsg: String) : UTSObject()
