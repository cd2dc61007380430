package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uniapp.SourceError

/**
 * What the login SDK reported for a failure; subject is its process id.
 */
open class UniVerifyManagerSourceError(
  open var errorCode: Number?,
  open var rawCodeMessage: String,
  open var rawCode: String,
  subject: String?,
  open var errorType: Number,
  open var rawMetaData: UniVerifyManagerOperatorSourceError?,
) : SourceError(rawCodeMessage) {
  init {
    this.subject = subject
  }
}
