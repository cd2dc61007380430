package uts.sdk.modules.DCloudUniVerify

import io.dcloud.uniapp.SourceError

/**
 * The operator's own answer (its metadata JSON); subject names the operator.
 */
open class UniVerifyManagerOperatorSourceError(message: String) : SourceError(message)
