/*
 * A share error with the message found for its code, or empty.
 */
package uts.sdk.modules.DCloudUniShare

import io.dcloud.uts.UniError

open class ShareFailImpl(errCode: Number) :
  UniError(ShareUniErrorSubject, errCode, ShareUniErrors.get(errCode) ?: ""), ShareFail
