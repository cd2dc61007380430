/*
 * A permission check outcome: whether it is valid, plus a code and a description.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.UTSObject

open class PermissionCheckResult(
  open var valid: Boolean,
  open var code: Number,
  open var desc: String,
) : UTSObject()
