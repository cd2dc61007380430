/*
 * A successful login's openId and accessToken, as loginSuccessOf builds it.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.UTSObject

open class UniVerifyManagerLoginSuccess(
  open var openId: String,
  open var accessToken: String,
) : UTSObject()
