/*
 * The error type a share request hands to its fail callback.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.IUniError

interface ShareFail : IUniError
