/*
 * How the login page looks; these match the query keys that VerifyTemplatePage reads.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.UTSObject

open class UniVerifyManagerLoginStyle(
  open var loginBtnText: String? = null,
  open var fullScreen: Boolean? = null,
  open var logoPath: String? = null,
  open var backgroundColor: String? = null,
) : UTSObject()
