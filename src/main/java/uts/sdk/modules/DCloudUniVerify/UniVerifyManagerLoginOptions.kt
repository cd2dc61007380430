/*
 * Options for a login: a page style, held in either uniVerifyStyle or univerifyStyle, and success,
 * fail and complete callbacks.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.UTSObject

open class UniVerifyManagerLoginOptions(
  open var uniVerifyStyle: UniVerifyManagerLoginStyle? = null,
  open var univerifyStyle: UniVerifyManagerLoginStyle? = null,
  open var success: ((result: UniVerifyManagerLoginSuccess) -> Unit)? = null,
  open var fail: ((result: UniVerifyManagerLoginFail) -> Unit)? = null,
  open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
