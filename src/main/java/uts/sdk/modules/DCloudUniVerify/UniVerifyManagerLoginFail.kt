/*
 * The error type a login hands to its fail callback.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.IUniError

interface UniVerifyManagerLoginFail : IUniError
