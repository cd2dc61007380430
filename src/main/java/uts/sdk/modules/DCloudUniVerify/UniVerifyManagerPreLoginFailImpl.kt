/*
 * A pre-login error whose message is errMsg, else the one for its code, else empty, with the SDK's
 * error as its cause.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uniapp.SourceError
import io.dcloud.uts.UniError

open class UniVerifyManagerPreLoginFailImpl(
  code: Number,
  errMsg: String? = null,
  cause: SourceError? = null,
) : UniError(UniVerifyErrorSubject, code, errMsg ?: UniVerifyErrors.get(code) ?: "") {
  init {
    this.cause = cause
  }
}
