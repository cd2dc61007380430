package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.UTSObject

/**
 * The masked phone number and the operator's slogan and privacy terms.
 */
open class UniVerifyManagerPreLoginSuccess(
  open var number: String,
  open var slogan: String,
  open var privacyName: String,
  open var privacyUrl: String,
) : UTSObject()
