/*
 * The error type that vibrateShort hands to fail and complete.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.IUniError

interface IVibrateShortFail : IUniError
