/*
 * Pre-login callbacks: success gets the number and operator terms, fail gets any IUniError, and
 * complete gets either result.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uts.IUniError
import io.dcloud.uts.UTSObject

open class UniVerifyManagerPreLoginOptions(
  open var success: ((result: UniVerifyManagerPreLoginSuccess) -> Unit)? = null,
  open var fail: ((result: IUniError) -> Unit)? = null,
  open var complete: ((result: Any) -> Unit)? = null,
) : UTSObject()
