/*
 * The error type that vibrateLong hands to fail and complete.
 */
package uts.sdk.modules.DCloudUniVibrate

import io.dcloud.uts.IUniError

interface IVibrateLongFail : IUniError
