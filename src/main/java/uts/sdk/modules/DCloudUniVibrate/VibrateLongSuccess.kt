/*
 * Success result of a long vibration, which carries only its message.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.UTSObject

open class VibrateLongSuccess(open var errMsg: String) : UTSObject()
