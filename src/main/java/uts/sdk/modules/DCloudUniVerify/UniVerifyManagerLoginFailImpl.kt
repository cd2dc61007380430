/*
 * A login error whose message is errMsg when given, else the one found for its code, else empty;
 * cause carries the SDK's error.
 */
package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uniapp.SourceError
import io.dcloud.uts.UniError

open class UniVerifyManagerLoginFailImpl(
  code: Number,
  errMsg: String? = null,
  cause: SourceError? = null,
) : UniError(UniVerifyErrorSubject, code, errMsg ?: UniVerifyErrors.get(code) ?: ""), UniVerifyManagerLoginFail {
  init {
    this.cause = cause
  }
}
